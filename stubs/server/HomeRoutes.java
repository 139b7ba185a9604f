/*
 * Stand-in back-end (see StandInServer): the endpoints of the app's main screen, home dashboard and
 * tools centre, the QR sign-in of the web back office, and the two web pages those screens open.
 *
 * Data keys: "store" (per merchantId: storeName, storeLogo), "dsr" (per merchantId and day "date"
 * yyyy-MM-dd: the ratings of CrystalDsr — descriptPoint/attitudePoint/logisticsPoint as text,
 * *Status 1 up / 2 down / 3 level, *Differ), "liveSales" (per merchantId: payMoney paid today and
 * lastPayMoney paid yesterday by this hour), "menu" (per userId: orderMenu, whether the account may
 * use orders and returns), "tools" (the tools-centre items in the app's Item_* fields, plus
 * merchantTypes: which merchant types, 0 = 1.0 shop / 1 = 2.0 O2O, see the item; none = all),
 * "qrLogins" (the web back office's sign-in QR codes: p, status waiting / scanned / confirmed /
 * expired; scanning sets code, confirming sets userId). The order counters are counted from
 * jobs-11's orders and returns (shapes in /work/tools/order-data.md).
 *
 * The app sends the home calls through BulterHttpUtils without ticket or signature; they act for the
 * newest signed-in seller (Store.lastSignedIn). With nobody signed in: initHomeInfo answers the
 * header bulter_error_code 101102 (the app signs in again), the others code -999. QR sign-in answers
 * the QrErrorCode numbers. The web tool page knows the seller by the cookie sut (the app's ticket).
 *
 * FOR TESTS ONLY (no app calls it): /standin/home?key=K&json=J replaces one of this file's data keys.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class HomeRoutes {
    private static final Set<String> KEYS = new HashSet<>(Arrays.asList("store", "dsr", "liveSales", "menu", "tools", "qrLogins"));
    private final Store store;

    HomeRoutes(Store store) { this.store = store; }

    void register(StandInServer s) {
        s.route("/app/home/initHomeInfo", this::homeInfo);
        s.route("/app/crystal/getMerchantLiveData", this::liveData);
        s.route("/app/order/findOrderCount", this::orderCount);
        s.route("/app/order/findOrderCountV2", this::orderCount);
        s.route("/app/home/validateMenuByUserId", this::validateMenu);
        s.route("/app/home/toolsCenterInfo", this::tools);
        s.route("/scan/scanImg.do", this::scan);
        s.route("/scan/confirmLogin.do", this::confirmLogin);
        s.route("/mobileLiveData/initMobileLiveDataPage.action", this::livePage);
        s.route("/app/tool/buyerCare.html", this::buyerCarePage);
        s.route("/standin/home", req -> {
            if (!KEYS.contains(req.get("key"))) return StandInServer.Response.of("not a home key");
            store.data.put(req.get("key"), JSON.parse(req.get("json")));
            return StandInServer.Response.of("ok");
        });
    }

    private static JSONObject code(int code, String codeMsg) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("codeMsg", codeMsg);
        return r;
    }

    /** The merchants a request asks about: those of merchantIdList that are the seller's, else the seller's own. */
    private static List<Long> merchants(JSONObject seller, String merchantIdList) {
        List<Long> own = new ArrayList<>();
        own.add(seller.getLong("merchantId"));
        JSONArray regions = seller.getJSONArray("regionIdList");
        if (regions != null) for (Object o : regions) own.add(Long.valueOf(String.valueOf(o)));
        List<Long> asked = new ArrayList<>();
        for (String id : Objects.toString(merchantIdList, "").split(",")) {
            if (id.trim().matches("\\d+") && own.contains(Long.valueOf(id.trim()))) asked.add(Long.valueOf(id.trim()));
        }
        return asked.isEmpty() ? own.subList(0, 1) : asked;
    }

    /** initHomeInfo: the shop's name and logo, and its ratings of the newest day up to endDate. */
    StandInServer.Response homeInfo(StandInServer.Request req) {
        JSONObject seller = store.lastSignedIn();
        if (seller == null) {
            StandInServer.Response r = StandInServer.Response.of(code(101102, "sso ticket失效"));
            r.headers.put("bulter_error_code", "101102");
            return r;
        }
        long merchantId = seller.getLongValue("merchantId");
        JSONObject shop = store.findBy("store", "merchantId", merchantId);
        JSONObject dsr = null;
        String endDate = Objects.toString(req.get("endDate"), "9999-12-31");
        for (Object o : store.list("dsr")) {
            JSONObject d = (JSONObject) o;
            if (d.getLongValue("merchantId") == merchantId && d.getString("date").compareTo(endDate) <= 0
                    && (dsr == null || d.getString("date").compareTo(dsr.getString("date")) > 0)) dsr = d;
        }
        JSONObject storeResult = new JSONObject();
        if (shop != null) {
            JSONObject data = new JSONObject(true);
            data.put("storeName", shop.get("storeName"));
            data.put("storeLogo", shop.get("storeLogo"));
            storeResult.put("data", data);
        }
        JSONObject dsrResult = new JSONObject();
        if (dsr != null) {
            JSONObject data = (JSONObject) dsr.clone();
            data.remove("merchantId");
            data.remove("date");
            dsrResult.put("data", data);
        }
        JSONObject r = new JSONObject(true);
        r.put("storeResult", storeResult);
        r.put("dsrResult", dsrResult);
        return StandInServer.Response.of(r);
    }

    /** getMerchantLiveData: today's payments of the merchants asked, and their change on yesterday by this hour. */
    StandInServer.Response liveData(StandInServer.Request req) {
        JSONObject seller = store.lastSignedIn();
        if (seller == null) return StandInServer.Response.of(code(-999, "登录已失效"));
        double pay = 0, last = 0;
        for (long merchantId : merchants(seller, req.get("merchantIdList"))) {
            JSONObject sales = store.findBy("liveSales", "merchantId", merchantId);
            if (sales == null) continue;
            pay += sales.getDoubleValue("payMoney");
            last += sales.getDoubleValue("lastPayMoney");
        }
        JSONObject data = new JSONObject(true);
        data.put("payMoney", String.format(Locale.ROOT, "%.2f", pay));
        data.put("pmhRate", String.format(Locale.ROOT, "%.4f", last == 0 ? 0 : (pay - last) / last));
        JSONObject liveResult = new JSONObject();
        liveResult.put("data", data);
        JSONObject r = code(0, "");
        r.put("liveResult", liveResult);
        return StandInServer.Response.of(r);
    }

    /** findOrderCount(V2): the seven home counters, from the orders and returns (order-data.md). */
    StandInServer.Response orderCount(StandInServer.Request req) {
        JSONObject seller = store.lastSignedIn();
        if (seller == null) return StandInServer.Response.of(code(-999, "登录已失效"));
        List<Long> merchants = merchants(seller, req.get("merchantIdList"));
        int[] n = new int[7];
        for (Object o : store.list("orders")) {
            JSONObject order = (JSONObject) o;
            if (!merchants.contains(order.getLong("merchantId"))) continue;
            switch (order.getIntValue("orderStatus")) {
                case 1: n[0]++; break;
                case 2: n[1]++; break;
                case 38: n[2]++; break;
                case 20: n[3]++; break;
                case 34: n[4]++; break;
                default: break;
            }
            if (order.getIntValue("hasCancleInfo") == 1) n[5]++;
        }
        for (Object o : store.list("returns")) {
            JSONObject grf = (JSONObject) o;
            if (!merchants.contains(grf.getLong("merchantId"))) continue;
            int status = grf.getIntValue("grfStatus");
            // to handle: waiting for review, or sent back by the buyer and waiting for the refund / exchange
            if (status == 0 || (status == 12 || status == 13) && grf.getString("expressNbr") != null && grf.getString("shipExpressNbr") == null) n[6]++;
        }
        JSONObject result = new JSONObject(true);
        result.put("noPaymentCount", n[0]);
        result.put("toBePreparedCount", n[1]);
        result.put("toBeShippedCount", n[2]);
        result.put("shippedCount", n[3]);
        result.put("canceledCount", n[4]);
        result.put("needToCancel", n[5]);
        result.put("needToGrf", n[6]);
        JSONObject r = code(0, "");
        r.put("result", result);
        return StandInServer.Response.of(r);
    }

    /** validateMenuByUserId: 0 when the account (signed in) may use orders and returns, 1 when not. */
    StandInServer.Response validateMenu(StandInServer.Request req) {
        boolean signedIn = false;
        for (JSONObject u : store.tickets.values()) signedIn |= String.valueOf(u.get("id")).equals(req.get("endUserId"));
        if (!signedIn) return StandInServer.Response.of(code(-999, "登录已失效"));
        JSONObject menu = store.findBy("menu", "userId", req.get("endUserId"));
        return StandInServer.Response.of(menu != null && menu.getBooleanValue("orderMenu") ? code(0, "") : code(1, "没有订单交易的权限"));
    }

    /** toolsCenterInfo: the items for the merchant type asked (merchantTypes absent = every type). */
    StandInServer.Response tools(StandInServer.Request req) {
        if (req.get("merchantType") == null) return AccountRoutes.actionReturn("000002", "", "参数错误");
        JSONArray items = new JSONArray();
        for (Object o : store.list("tools")) {
            JSONObject item = (JSONObject) ((JSONObject) o).clone();
            JSONArray types = (JSONArray) item.remove("merchantTypes");
            if (types == null || types.contains(Integer.valueOf(req.get("merchantType")))) items.add(item);
        }
        JSONObject info = new JSONObject();
        info.put("ITEMS", items);
        return AccountRoutes.actionReturn("000000", info, "");
    }

    private static JSONObject error(int errorCode) {
        JSONObject r = new JSONObject();
        r.put("errorCode", errorCode);
        return r;
    }

    /** scanImg: a waiting QR code is marked scanned and gets the one-time code the confirmation must show. */
    StandInServer.Response scan(StandInServer.Request req) {
        if (req.get("p") == null || req.get("p").isEmpty()) return StandInServer.Response.of(error(9));
        JSONObject qr = store.findBy("qrLogins", "p", req.get("p"));
        if (qr == null || "expired".equals(qr.getString("status"))) return StandInServer.Response.of(error(1));
        if (!"waiting".equals(qr.getString("status"))) return StandInServer.Response.of(error(2));
        qr.put("status", "scanned");
        qr.put("code", UUID.randomUUID().toString().replace("-", ""));
        JSONObject r = error(0);
        r.put("code", qr.getString("code"));
        return StandInServer.Response.of(r);
    }

    /**
     * confirmLogin: ticket and signCode (the app's time) RSA-encrypted with ucKey; signMsg =
     * MD5(code + ticket + deviceCode + time + the app's sign salt). The QR code's sign-in is then
     * the ticket user's.
     */
    StandInServer.Response confirmLogin(StandInServer.Request req) throws Exception {
        if (req.get("p") == null || req.get("p").isEmpty()) return StandInServer.Response.of(error(9));
        if (req.get("ticket") == null) return StandInServer.Response.of(error(10));
        if (req.get("code") == null || req.get("code").isEmpty()) return StandInServer.Response.of(error(11));
        String ticket = store.rsaDecrypt(req.get("ticket"));
        String time = store.rsaDecrypt(req.get("signCode"));
        String sign = Store.md5(req.get("code") + ticket + Objects.toString(req.get("deviceCode"), "") + time + "SIGN_SALT_PLACEHOLDER");
        if (!sign.equalsIgnoreCase(req.get("signMsg"))) return StandInServer.Response.of(error(13));
        JSONObject user = store.tickets.get(ticket);
        if (user == null) return StandInServer.Response.of(error(7));
        JSONObject qr = store.findBy("qrLogins", "p", req.get("p"));
        if (qr == null) return StandInServer.Response.of(error(6));
        switch (qr.getString("status")) {
            case "expired": return StandInServer.Response.of(error(4));
            case "confirmed": return StandInServer.Response.of(error(5));
            case "waiting": return StandInServer.Response.of(error(3));
            default: break;
        }
        if (!req.get("code").equals(qr.getString("code"))) return StandInServer.Response.of(error(8));
        qr.put("status", "confirmed");
        qr.put("userId", user.get("id"));
        return StandInServer.Response.of(error(0));
    }

    private static StandInServer.Response html(String title, String body) {
        StandInServer.Response r = StandInServer.Response.of("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title><script>function call(n, d, cb) { if (window.WebViewJavascriptBridge) WebViewJavascriptBridge.callHandler(n, d, cb); }</script>"
                + "</head><body><p><button onclick=\"call('popThisView')\">返回</button> " + title + "</p>" + body + "</body></html>");
        r.headers.put("Content-Type", "text/html;charset=UTF-8");
        return r;
    }

    private static String text(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** The live sales page (H5Crystal): today's payments of the newest signed-in seller. */
    StandInServer.Response livePage(StandInServer.Request req) {
        JSONObject seller = store.lastSignedIn();
        JSONObject sales = seller == null ? null : store.findBy("liveSales", "merchantId", seller.get("merchantId"));
        if (sales == null) return html("无线水晶", "<p>暂无数据</p>");
        return html("无线水晶", "<p>今日支付金额 ￥" + String.format(Locale.ROOT, "%.2f", sales.getDoubleValue("payMoney"))
                + "</p><p>昨日同时段 ￥" + String.format(Locale.ROOT, "%.2f", sales.getDoubleValue("lastPayMoney")) + "</p>");
    }

    /** The "客户关怀" web tool: the seller's newest orders, to call, open or chat with the buyer. */
    StandInServer.Response buyerCarePage(StandInServer.Request req) {
        JSONObject seller = req.cookie("sut") == null ? null : store.tickets.get(req.cookie("sut"));
        if (seller == null) return html("客户关怀", "<p>登录已失效，请重新登录</p>");
        StringBuilder rows = new StringBuilder("<p><img id=\"logo\" width=\"48\"></p><script>document.addEventListener("
                + "'WebViewJavascriptBridgeReady', function() { call('getMerchantLogoUrl', null, function(r) {"
                + " document.getElementById('logo').src = r.ACTION_INFO.storeLogoURL; }); });</script>");
        List<JSONObject> orders = new ArrayList<>();
        for (Object o : store.list("orders")) {
            if (((JSONObject) o).getLongValue("merchantId") == seller.getLongValue("merchantId")) orders.add((JSONObject) o);
        }
        orders.sort((a, b) -> b.getString("orderCreateTime").compareTo(a.getString("orderCreateTime")));
        for (JSONObject o : orders.subList(0, Math.min(10, orders.size()))) {
            rows.append("<p>").append(text(o.get("orderCode"))).append(' ').append(text(o.get("endUserName")))
                    .append(" <button onclick=\"call('callPhoneNum', {phone: '").append(text(o.get("goodReceiverMobile"))).append("'})\">电话</button>")
                    .append(" <button onclick=\"call('showOrderInfoWithSoId', {orderId: '").append(text(o.get("orderId"))).append("'})\">订单</button>")
                    .append(" <button onclick=\"call('contactCustomer', {endUserId: '").append(text(o.get("endUserId"))).append("'})\">联系</button></p>");
        }
        return html("客户关怀", rows.toString());
    }
}
