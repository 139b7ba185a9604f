/*
 * Stand-in back-end (see StandInServer): the endpoints of the app's order, shipping and return
 * screens, working on the data's "orders", "returns", "deliveryCompanies", "provinces", "cities",
 * "counties", "returnAddresses" and "holidays" (shapes and status codes: /work/tools/order-data.md).
 * Signed requests (BaseTask: ticketId + signMsg) with a stale ticket, a bad signature or another
 * merchant's merchantId are answered {"code":-999}. The app sends some order requests unsigned
 * (BulterHttpUtils to hosts other than seller.shopapp: shipping, showSoDetail(V2) from chat and
 * from OrderStatusService); those are checked against the orders' merchantId only.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class OrderRoutes {
    private final Store store;

    OrderRoutes(Store store) { this.store = store; }

    static final Map<Integer, String> ORDER_STATUS = Map.of(1, "待付款", 2, "待备货", 38, "待发货",
            20, "已发货", 24, "用户已收到货", 34, "已取消");

    void register(StandInServer s) {
        s.route("/app/order/findOrderList", this::orderList);
        s.route("/app/order/findOrderListV2", this::orderList);
        s.route("/app/order/showSoDetail", this::orderDetail);
        s.route("/app/order/showSoDetailV2", this::orderDetail);
        s.route("/app/order/cancelOrder", this::cancelOrder);
        s.route("/app/order/updateRemark", this::updateRemark);
        s.route("/app/order/findDelivery", this::deliveryCompanies);
        s.route("/app/order/shipping", this::shipping);
        s.route("/app/order/shippingV2", this::shipping);
        s.route("/app/order/findOrderTrack", this::orderTrack);
        s.route("/app/order/showOrderDsr.do", this::orderDsr);
        s.route("/app/order/showProductComments", this::productComments);
        s.route("/app/order/findFestival", this::festivals);
        s.route("/app/grf/findGrfList", this::grfList);
        s.route("/app/grf/showGrfDetail", this::grfDetail);
        s.route("/app/grf/approveAduit", this::approve);
        s.route("/app/grf/rejectGrf", this::reject);
        s.route("/app/grf/confirmRtnMoney", this::confirmRefund);
        s.route("/app/grf/grfShip", this::shipReplacement);
        s.route("/app/grf/doFinishChange", this::finishChange);
        s.route("/app/grf/updateGrfRemark", this::updateGrfRemark);
        s.route("/app/grf/updateGrfFee", this::updateGrfFee);
        s.route("/grf/grfDetail.html", this::grfPage);
        // Area lists are public: the app fetches them at start, before anyone has signed in.
        s.route("/app/grf/findProvinceList", req -> ok(store.list("provinces")));
        s.route("/app/grf/findCityList", req -> ok(store.list("cities")));
        s.route("/app/grf/findCountyList", req -> ok(filter(store.list("counties"),
                c -> String.valueOf(c.get("cityId")).equals(req.get("cityId")))));
    }

    // ---- protocol ----

    /** A signed request of the merchant it names (or of its own user's merchant when it names none). */
    private boolean allowed(StandInServer.Request req) {
        if (!store.signedAndLoggedIn(req)) return false;
        String m = req.get("merchantId");
        return m == null || m.equals(String.valueOf(store.userOf(req).get("merchantId")));
    }

    /** Unsigned requests pass (the app sends some so); signed ones must be valid. */
    private boolean allowedOrUnsigned(StandInServer.Request req) {
        return req.get("signMsg") == null || allowed(req);
    }

    private static StandInServer.Response refused() {
        return answer(-999, "登录已失效");
    }

    static StandInServer.Response answer(int code, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("codeMsg", msg);
        return StandInServer.Response.of(r);
    }

    static StandInServer.Response ok(Object result) {
        JSONObject r = new JSONObject(true);
        r.put("code", 0);
        r.put("result", result);
        return StandInServer.Response.of(r);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static List<JSONObject> filter(JSONArray list, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : list) if (p.test((JSONObject) o)) out.add((JSONObject) o);
        return out;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int intParam(StandInServer.Request req, String name, int dflt) {
        try {
            return Integer.parseInt(req.get(name));
        } catch (Exception e) {
            return dflt;
        }
    }

    /** Sorts by a time field (1 oldest first, else newest first) and cuts page pageStartNumber. */
    private static List<JSONObject> page(List<JSONObject> rows, StandInServer.Request req, String timeField, boolean ascWhenOne) {
        Comparator<JSONObject> byTime = Comparator.comparing(o -> String.valueOf(o.get(timeField)));
        rows.sort(ascWhenOne == (intParam(req, "sort", 0) == 1) ? byTime : byTime.reversed());
        int size = Math.max(1, intParam(req, "pageSize", 20));
        int from = (Math.max(1, intParam(req, "pageStartNumber", 1)) - 1) * size;
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    // ---- orders ----

    private JSONObject order(StandInServer.Request req) {
        String id = req.get("orderId");
        String merchant = req.get("merchantId");
        for (Object o : store.list("orders")) {
            JSONObject j = (JSONObject) o;
            if ((String.valueOf(j.get("orderId")).equals(id) || String.valueOf(j.get("orderCode")).equals(id))
                    && (merchant == null || String.valueOf(j.get("merchantId")).equals(merchant))) return j;
        }
        return null;
    }

    static void setStatus(JSONObject order, int status) {
        order.put("orderStatus", status);
        order.put("orderStatusStr", ORDER_STATUS.get(status));
    }

    /** The list condition of OrderListAdapter (R.id.order_list_condition_N → N; 1 all). */
    static boolean matches(JSONObject o, int condition) {
        int status = o.getIntValue("orderStatus");
        switch (condition) {
            case 2: return status == 1;
            case 3: return status == 2;
            case 4: return status == 38;
            case 5: return o.getIntValue("hasCancleInfo") == 1;
            case 6: return status == 20;
            case 7: return status == 24;
            case 8: return status == 34;
            default: return true;
        }
    }

    StandInServer.Response orderList(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        String merchant = String.valueOf(store.userOf(req).get("merchantId"));
        int condition = intParam(req, "orderStatus", 1);
        List<JSONObject> rows = filter(store.list("orders"), o -> String.valueOf(o.get("merchantId")).equals(merchant)
                && matches(o, condition));
        return ok(page(rows, req, "orderCreateTime", true));
    }

    StandInServer.Response orderDetail(StandInServer.Request req) {
        if (!allowedOrUnsigned(req)) return refused();
        JSONObject o = order(req);
        return o == null ? answer(1, "订单不存在") : ok(o);
    }

    StandInServer.Response cancelOrder(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        JSONObject o = order(req);
        if (o == null) return answer(1, "订单不存在");
        int status = o.getIntValue("orderStatus");
        if (status == 20 || status == 24 || status == 34) return answer(1, "订单已发货或已取消，不能取消");
        setStatus(o, 34);
        o.put("hasCancleInfo", 0);
        o.put("cancelReasonType", req.get("orderCancelReason"));
        return answer(0, "");
    }

    StandInServer.Response updateRemark(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        JSONObject o = order(req);
        if (o == null) return answer(1, "订单不存在");
        o.put("merchantRemark", req.get("merchantRemark"));
        return answer(0, "");
    }

    StandInServer.Response deliveryCompanies(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        return ok(store.list("deliveryCompanies"));
    }

    /** shipping / shippingV2 (unsigned GET): merchantId, orderId, expressNbr, supplierId. */
    StandInServer.Response shipping(StandInServer.Request req) {
        if (!allowedOrUnsigned(req)) return refused();
        JSONObject o = order(req);
        if (o == null || req.get("merchantId") == null) return answer(1, "订单不存在");
        if (o.getIntValue("orderStatus") != 38) return answer(1, "该订单不是待发货状态");
        JSONObject company = store.findBy("deliveryCompanies", "deliverySupplierId", req.get("supplierId"));
        if (company == null) return answer(1, "请选择快递公司");
        if (empty(req.get("expressNbr"))) return answer(1, "请填写快递单号");
        setStatus(o, 20);
        o.put("hasCancleInfo", 0);
        o.put("deliveryCompanyName", company.getString("companyCname"));
        o.put("merchantExpressNbr", req.get("expressNbr").trim());
        o.put("deliveryDate", now());
        JSONObject track = new JSONObject(true);
        track.put("time", o.get("deliveryDate"));
        track.put("info", "商家已发货，" + company.getString("companyCname") + " " + o.get("merchantExpressNbr"));
        track.put("location", "");
        List<Object> tracks = o.getJSONArray("deliveryTracks") == null ? new JSONArray() : o.getJSONArray("deliveryTracks");
        tracks.add(track);
        o.put("deliveryTracks", tracks);
        return answer(0, "");
    }

    /** findOrderTrack: {status, time, location, tracks newest first}. */
    StandInServer.Response orderTrack(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        JSONObject o = store.findBy("orders", "orderCode", req.get("orderCode"));
        JSONArray tracks = o == null ? null : o.getJSONArray("deliveryTracks");
        if (o == null || !String.valueOf(o.get("merchantId")).equals(req.get("merchantId")) || tracks == null || tracks.isEmpty()) {
            return answer(1, "暂无物流信息");
        }
        JSONArray newestFirst = new JSONArray();
        for (int i = tracks.size() - 1; i >= 0; i--) newestFirst.add(tracks.get(i));
        JSONObject last = newestFirst.getJSONObject(0);
        JSONObject r = new JSONObject(true);
        r.put("status", o.get("orderStatusStr"));
        r.put("time", last.get("time"));
        r.put("location", last.get("location"));
        r.put("tracks", newestFirst);
        return ok(r);
    }

    StandInServer.Response orderDsr(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        JSONObject o = order(req);
        return o == null || o.get("dsr") == null ? answer(1, "买家暂未评价") : ok(o.get("dsr"));
    }

    /** showProductComments: [{productId, comments: [{time, content}]}] per commented product. */
    StandInServer.Response productComments(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        JSONObject o = order(req);
        if (o == null) return answer(1, "订单不存在");
        JSONArray out = new JSONArray();
        for (Object c : o.getJSONArray("comments") == null ? new JSONArray() : o.getJSONArray("comments")) {
            JSONObject comment = (JSONObject) c;
            JSONObject product = null;
            for (Object p : out) {
                if (((JSONObject) p).get("productId").equals(comment.get("productId"))) product = (JSONObject) p;
            }
            if (product == null) {
                product = new JSONObject(true);
                product.put("productId", comment.get("productId"));
                product.put("comments", new JSONArray());
                out.add(product);
            }
            JSONObject row = new JSONObject(true);
            row.put("time", comment.get("time"));
            row.put("content", comment.get("content"));
            product.getJSONArray("comments").add(row);
        }
        return ok(out);
    }

    /** findFestival: this year's dates of the holidays (yeraNum = year - 1900, as the app keys its cache). */
    StandInServer.Response festivals(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        JSONArray out = new JSONArray();
        for (Object h : store.list("holidays")) {
            JSONObject f = new JSONObject(true);
            f.put("id", ((JSONObject) h).get("id"));
            f.put("festivalName", ((JSONObject) h).get("festivalName"));
            f.put("festivalDate", year + "-" + ((JSONObject) h).getString("monthDay") + " 00:00:00");
            f.put("yeraNum", year - 1900);
            out.add(f);
        }
        return ok(out);
    }

    // ---- returns ----

    private JSONObject grf(StandInServer.Request req) {
        JSONObject g = store.findBy("returns", "grfId", req.get("grfId"));
        return g != null && String.valueOf(g.get("merchantId")).equals(req.get("merchantId")) ? g : null;
    }

    private static boolean has(JSONObject g, String field) {
        return !empty(g.getString(field));
    }

    /** The app's status text rules (GrfDzdResultVoForApp.getGrfStatusStr) as the list filters need them. */
    static boolean matchesGrf(JSONObject g, int filter) {
        int s = g.getIntValue("grfStatus");
        boolean inProgress = s == 12 || s == 13;
        boolean toConfirm = inProgress && has(g, "expressNbr") && !has(g, "shipExpressNbr");
        switch (filter) {
            case 10: return s == 0;
            case 110: return inProgress && (!has(g, "expressNbr") || has(g, "shipExpressNbr"));
            case 120: return toConfirm && g.getIntValue("operateType") != 1;
            case 140: return toConfirm && g.getIntValue("operateType") == 1;
            case 70: return s == 4 || s == 34 || s == 40;
            case 100: return s == 27 || s == 33;
            case 30: return s == 0 || toConfirm;
            default: return true;
        }
    }

    /** A return as the app reads it: the record, the lines of its order, and (detail) the return address. */
    private JSONObject grfView(JSONObject g, boolean detail) {
        JSONObject v = new JSONObject(true);
        v.putAll(g);
        JSONObject order = store.findBy("orders", "orderId", g.get("soId"));
        v.put("soItemRpcVoList", order == null ? new JSONArray() : order.get("soItemRpcVoList"));
        if (detail) {
            JSONObject address = store.findBy("returnAddresses", "merchantId", g.get("merchantId"));
            v.put("areaFaceMode", address == null ? new JSONObject() : address);
        }
        return v;
    }

    StandInServer.Response grfList(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        String merchant = String.valueOf(store.userOf(req).get("merchantId"));
        int filter = intParam(req, "grfStatus", 1000);
        String search = req.get("condition");
        List<JSONObject> rows = filter(store.list("returns"), g -> String.valueOf(g.get("merchantId")).equals(merchant)
                && matchesGrf(g, filter) && (empty(search) || String.join(" ", g.getString("grfCode"), g.getString("soCode"),
                        g.getString("receiverName"), g.getString("endUserName")).contains(search.trim())));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : page(rows, req, "applyDate", true)) out.add(grfView(g, false));
        return ok(out);
    }

    StandInServer.Response grfDetail(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        JSONObject g = grf(req);
        return g == null ? answer(1, "退换货单不存在") : ok(grfView(g, true));
    }

    /** Still in the seller's hands: waiting for review, or approved and the replacement not yet shipped. */
    private static boolean open(JSONObject g) {
        int s = g.getIntValue("grfStatus");
        return s == 0 || ((s == 12 || s == 13) && !has(g, "shipExpressNbr"));
    }

    /** Writes the app's per-line quantities ([{grfDetailId, reOrChNum}]) onto the return's lines. */
    private static void applyQuantities(JSONObject g, String json) {
        if (empty(json)) return;
        for (Object o : JSON.parseArray(json)) {
            JSONObject q = (JSONObject) o;
            for (Object d : g.getJSONArray("grfDetailVoList")) {
                JSONObject line = (JSONObject) d;
                if (String.valueOf(line.get("id")).equals(String.valueOf(q.get("grfDetailId"))) && q.get("reOrChNum") != null) {
                    line.put("realReturnNum", q.getLong("reOrChNum"));
                    line.put("productReturnNum", q.getLong("reOrChNum"));
                }
            }
        }
    }

    private static double amount(StandInServer.Request req, String name) {
        try {
            return Double.parseDouble(req.get(name));
        } catch (Exception e) {
            return 0d;
        }
    }

    StandInServer.Response approve(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        JSONObject g = grf(req);
        if (g == null) return answer(1, "退换货单不存在");
        if (g.getIntValue("grfStatus") != 0) return answer(1, "该退换货单不是待审核状态");
        boolean exchange = g.getIntValue("operateType") == 1;
        boolean noReturn = "1".equals(req.get("isNeedReturn"));
        if (!noReturn && (empty(req.get("contactName")) || empty(req.get("contactPhone")) || empty(req.get("sendBackAddress")))) {
            return answer(1, "请填写回寄联系人、电话和地址");
        }
        double refund = amount(req, "productAmount") + amount(req, "deliveryFee");
        if (!exchange && refund > g.getDoubleValue("productAmount") + g.getDoubleValue("deliveryFee")) {
            return answer(1, "退款金额不能大于顾客实付金额");
        }
        applyQuantities(g, req.get("approveDetails"));
        g.put("approveDate", now());
        if (!noReturn) {
            g.put("contactName", req.get("contactName"));
            g.put("contactPhone", req.get("contactPhone"));
            g.put("sendBackAddress", req.get("sendBackAddress"));
        }
        if (!exchange) g.put("orderAmount", refund);
        if (exchange) {
            g.put("grfStatus", 13);
            if (noReturn && !empty(req.get("shipExpressNbr"))) {
                g.put("shipExpressName", req.get("shipExpressName"));
                g.put("shipExpressNbr", req.get("shipExpressNbr"));
                g.put("shipExpressTime", now());
            }
        } else if (noReturn) {
            g.put("grfStatus", 27);
            g.put("returnMoneyTime", now());
        } else {
            g.put("grfStatus", 12);
        }
        return answer(0, "");
    }

    StandInServer.Response reject(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        JSONObject g = grf(req);
        if (g == null) return answer(1, "退换货单不存在");
        if (!open(g)) return answer(1, "该退换货单当前不能拒绝");
        if (empty(req.get("merchantRemark"))) return answer(1, "请输入拒绝原因");
        g.put("grfStatus", 4);
        g.put("rejectDate", now());
        g.put("merchantRemark", req.get("merchantRemark"));
        return answer(0, "");
    }

    StandInServer.Response confirmRefund(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        JSONObject g = grf(req);
        if (g == null) return answer(1, "退换货单不存在");
        if (g.getIntValue("grfStatus") != 12) return answer(1, "该退换货单当前不能确认退款");
        g.put("grfStatus", 27);
        g.put("returnMoneyTime", now());
        return answer(0, "");
    }

    StandInServer.Response shipReplacement(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        JSONObject g = grf(req);
        if (g == null) return answer(1, "退换货单不存在");
        if (g.getIntValue("grfStatus") != 13 || has(g, "shipExpressNbr")) return answer(1, "该换货单当前不能发货");
        String company = req.get("shipExpressName");
        if (empty(company) || store.findBy("deliveryCompanies", "companyCname", company) == null) return answer(1, "请选择快递公司");
        if (empty(req.get("shipExpressNbr"))) return answer(1, "请填写快递单号");
        g.put("shipExpressName", company);
        g.put("shipExpressNbr", req.get("shipExpressNbr").trim());
        g.put("shipExpressTime", now());
        return answer(0, "");
    }

    StandInServer.Response finishChange(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        JSONObject g = grf(req);
        if (g == null) return answer(1, "退换货单不存在");
        if (g.getIntValue("grfStatus") != 13 || !has(g, "shipExpressNbr")) return answer(1, "换货商品尚未发出，不能完成换货");
        g.put("grfStatus", 33);
        return answer(0, "");
    }

    StandInServer.Response updateGrfRemark(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        JSONObject g = grf(req);
        if (g == null) return answer(1, "退换货单不存在");
        g.put("merchantRemark", req.get("merchantRemark"));
        return answer(0, "");
    }

    /** updateGrfFee: productAmount + deliveryFee = the refund now offered, grfUpdateFee = the lines' quantities. */
    StandInServer.Response updateGrfFee(StandInServer.Request req) {
        if (!allowed(req)) return refused();
        JSONObject g = grf(req);
        if (g == null) return answer(1, "退换货单不存在");
        int s = g.getIntValue("grfStatus");
        if (s != 0 && s != 12) return answer(1, "该退换货单当前不能修改退款");
        double refund = amount(req, "productAmount") + amount(req, "deliveryFee");
        if (refund <= 0 || refund > g.getDoubleValue("productAmount") + g.getDoubleValue("deliveryFee")) {
            return answer(1, "退款金额不能大于顾客实付金额");
        }
        applyQuantities(g, req.get("grfUpdateFee"));
        g.put("orderAmount", refund);
        return answer(0, "");
    }

    /** The text the app shows for a return's state (GrfDzdResultVoForApp.getGrfStatusStr). */
    static String grfStatusText(JSONObject g) {
        int s = g.getIntValue("grfStatus");
        if (s == 12 || s == 13) {
            if (has(g, "shipExpressNbr")) return "待顾客完成换货";
            if (has(g, "expressNbr")) return g.getIntValue("operateType") == 1 ? "待确认换货" : "待确认退款";
            return "待顾客寄回";
        }
        if (s == 4) return g.getIntValue("appealFlag") == 2 ? "仲裁中" : "已拒绝";
        return Map.of(0, "待审核", 27, "退款完成", 33, "换货完成", 34, "已撤销", 40, "已关闭").getOrDefault(s, "错误状态");
    }

    private static String html(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** The return as a web page (H5Grf); it greets the operator by getUserName. No seller check: the app sends this host no cookie and seals paramStrs with a key the stand-in lacks. */
    StandInServer.Response grfPage(StandInServer.Request req) {
        JSONObject g = store.findBy("returns", "grfId", req.get("grfId"));
        StringBuilder body = new StringBuilder();
        if (g == null) {
            body.append("<p>退换货单不存在</p>");
        } else {
            body.append("<p>操作人：<span id=\"operator\"></span></p>")
                    .append("<p>").append(html(g.get("grfCode"))).append(" ").append(grfStatusText(g)).append("</p>")
                    .append("<p>订单 ").append(html(g.get("soCode"))).append(" 买家 ").append(html(g.get("endUserName"))).append("</p>")
                    .append("<p>原因：").append(html(g.get("reasonMsg"))).append("</p>");
            for (Object d : g.getJSONArray("grfDetailVoList")) {
                JSONObject line = (JSONObject) d;
                body.append("<p>").append(html(line.get("productCname"))).append(" x").append(html(line.get("productReturnNum"))).append("</p>");
            }
            body.append("<p>实退金额 ￥").append(html(g.get("orderAmount"))).append("</p>")
                    .append("<script>document.addEventListener('WebViewJavascriptBridgeReady', function() {"
                            + " WebViewJavascriptBridge.callHandler('getUserName', null, function(name) {"
                            + " document.getElementById('operator').textContent = name; }); });</script>");
        }
        StandInServer.Response r = StandInServer.Response.of("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>退换货详情</title></head><body>"
                + "<p><button onclick=\"WebViewJavascriptBridge.callHandler('popThisView')\">返回</button> 退换货详情</p>" + body + "</body></html>");
        r.headers.put("Content-Type", "text/html;charset=UTF-8");
        return r;
    }
}
