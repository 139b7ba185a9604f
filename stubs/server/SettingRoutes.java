/*
 * Stand-in back-end (see StandInServer): the endpoints of the app's "我的" (settings) area and of the
 * pages reached from it or opened by intent: feedback, usage tracking, the sales report, and the web
 * pages the app shows in a WebView (FAQ, ad market and its notices, reviews, return-shipping
 * insurance). The pages are small HTML documents that call the app's JavaScript bridge
 * (WebViewJavascriptBridge.callHandler) the way the app's handlers expect.
 *
 * Data (keys of the data file):
 *   feedback: {"faq":[{question, answer}], "advice":[what sellers sent]}
 *   reports:  {"merchantId":N, "daily":[{daysAgo, uv, pv, orderNum, saleAmount}],
 *     "insurance":{merchantId, status, insuredOrders, claims, premium}}
 *     A day is given as "daysAgo" (1 = yesterday) so the report always covers the days before today.
 * Read: the orders' "comments" and "dsr" (jobs-11's "orders", /work/tools/order-data.md) for the reviews.
 * Added as requests come (not in the data file): "trackerHits", the page views the app's Tracker sent.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

public class SettingRoutes {
    private final Store store;

    SettingRoutes(Store store) { this.store = store; }

    void register(StandInServer s) {
        s.route("/inshop_portal/portal/fromAdvice.action", this::advice);
        s.route("/tracker/newInfo.do", this::track);
        s.route("/app/crystal/getMerchantDataPresentationSum", req -> report(req, true));
        s.route("/app/crystal/getMerchantDataPresentationDetail", req -> report(req, false));
        s.route("/inshop_portal/app/commonQA.html", this::faqPage);
        s.route("/h5/index.action", this::adMarketPage);
        s.route("/h5/message.action", this::adMarketNoticePage);
        s.route("/commentH5/viewComment.do", this::commentPage);
        s.route("/yfx/m/index.do", this::insurancePage);
    }

    private JSONObject feedback() {
        JSONObject f = store.data.getJSONObject("feedback");
        return f == null ? new JSONObject() : f;
    }

    private JSONObject reports() {
        JSONObject r = store.data.getJSONObject("reports");
        return r == null ? new JSONObject() : r;
    }

    /** The user of a page request: its "sut" cookie is the ticket the app got at login. */
    private JSONObject cookieUser(StandInServer.Request req) {
        String sut = req.cookie("sut");
        return sut == null ? null : store.tickets.get(sut);
    }

    /**
     * fromAdvice.action (FeedBackActivity): adviceContent and merchantId, the login ticket in the
     * "sut" cookie. A stale ticket or another merchant is refused with 403, which the app shows as
     * a failed request.
     */
    StandInServer.Response advice(StandInServer.Request req) {
        JSONObject user = cookieUser(req);
        String content = req.get("adviceContent");
        if (user == null || !String.valueOf(user.get("merchantId")).equals(req.get("merchantId"))) {
            StandInServer.Response r = StandInServer.Response.of("登录已失效，请重新登录");
            r.status = 403;
            return r;
        }
        if (content == null || content.trim().isEmpty()) {
            StandInServer.Response r = StandInServer.Response.of("adviceContent is empty");
            r.status = 400;
            return r;
        }
        JSONObject f = feedback();
        store.data.put("feedback", f);
        JSONArray advice = f.getJSONArray("advice");
        if (advice == null) { advice = new JSONArray(); f.put("advice", advice); }
        JSONObject a = new JSONObject(true);
        a.put("merchantId", user.get("merchantId"));
        a.put("userId", user.get("id"));
        a.put("adviceContent", content);
        a.put("time", System.currentTimeMillis());
        advice.add(a);
        JSONObject r = new JSONObject();
        r.put("code", 0);
        return StandInServer.Response.of(r);
    }

    /**
     * tracker/newInfo.do (common.tracker.Tracker): one page view. bd is "{name=value|...}"; the user
     * id also comes in the u_uid cookie. Kept in "trackerHits".
     */
    StandInServer.Response track(StandInServer.Request req) {
        String bd = req.get("bd");
        if (bd == null || !bd.startsWith("{") || !bd.endsWith("}")) {
            StandInServer.Response r = StandInServer.Response.of("bad bd");
            r.status = 400;
            return r;
        }
        JSONObject hit = new JSONObject(true);
        for (String pair : bd.substring(1, bd.length() - 1).split("\\|")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) hit.put(kv[0], kv[1]);
        }
        hit.put("cookieUid", req.cookie("u_uid"));
        hit.put("s_plt", req.get("s_plt"));
        store.list("trackerHits").add(hit);
        return StandInServer.Response.of("ok");
    }

    /**
     * getMerchantDataPresentationSum / Detail (CrystalActivity): the report of the days from
     * startDate to endDate (yyyy-MM-dd). Sum: the totals (saleRate = orderNum / uv in percent,
     * cusAvgPrice = saleAmount / orderNum), a figure left out when there is nothing to count.
     * Detail: one element per day with countDateStr, and the figures of the days that have any.
     * The request carries no ticket or merchant: it acts for the seller signed in last, and no one
     * signed in is answered code -999 (which the app handles as an access failure).
     */
    StandInServer.Response report(StandInServer.Request req, boolean sum) {
        JSONObject r = new JSONObject();
        JSONObject user = store.lastSignedIn();
        if (user == null) {
            r.put("code", -999);
            r.put("codeMsg", "登录已失效");
            return StandInServer.Response.of(r);
        }
        LocalDate start, end;
        try {
            start = LocalDate.parse(req.get("startDate"));
            end = LocalDate.parse(req.get("endDate"));
        } catch (DateTimeParseException | NullPointerException e) {
            r.put("code", 1);
            r.put("codeMsg", "日期格式错误");
            return StandInServer.Response.of(r);
        }
        LocalDate today = LocalDate.now();
        boolean own = String.valueOf(user.get("merchantId")).equals(String.valueOf(reports().get("merchantId")));
        JSONArray daily = own ? reports().getJSONArray("daily") : null;
        JSONArray days = new JSONArray();
        JSONObject total = new JSONObject(true);
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            JSONObject day = new JSONObject(true);
            day.put("countDateStr", d.toString());
            long ago = ChronoUnit.DAYS.between(d, today);
            for (Object o : daily == null ? new JSONArray() : daily) {
                JSONObject row = (JSONObject) o;
                if (row.getLongValue("daysAgo") == ago) {
                    figures(day, row.getLongValue("uv"), row.getLongValue("pv"), row.getLongValue("orderNum"), row.getBigDecimal("saleAmount"));
                    figures(total, total.getLongValue("uv") + row.getLongValue("uv"), total.getLongValue("pv") + row.getLongValue("pv"),
                            total.getLongValue("orderNum") + row.getLongValue("orderNum"),
                            row.getBigDecimal("saleAmount").add(total.containsKey("saleAmount") ? total.getBigDecimal("saleAmount") : BigDecimal.ZERO));
                }
            }
            days.add(day);
        }
        r.put("code", 0);
        r.put("data", sum ? total : days);
        return StandInServer.Response.of(r);
    }

    private static void figures(JSONObject into, long uv, long pv, long orderNum, BigDecimal saleAmount) {
        into.put("uv", uv);
        into.put("pv", pv);
        into.put("orderNum", orderNum);
        into.put("saleAmount", saleAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        if (uv > 0) {
            into.put("saleRate", BigDecimal.valueOf(orderNum * 100).divide(BigDecimal.valueOf(uv), 2, RoundingMode.HALF_UP).toPlainString());
        }
        if (orderNum > 0) {
            into.put("cusAvgPrice", saleAmount.divide(BigDecimal.valueOf(orderNum), 2, RoundingMode.HALF_UP).toPlainString());
        }
    }

    /** commonQA.html (H5FAQ): the questions and answers, and a button that asks the app for the feedback screen. */
    StandInServer.Response faqPage(StandInServer.Request req) {
        StringBuilder body = new StringBuilder("<h3>常见问题</h3>");
        JSONArray faq = feedback().getJSONArray("faq");
        for (Object o : faq == null ? new JSONArray() : faq) {
            JSONObject q = (JSONObject) o;
            body.append("<p><b>").append(html(q.getString("question"))).append("</b><br>").append(html(q.getString("answer"))).append("</p>");
        }
        body.append("<button onclick=\"bridge('needFeedBack', null)\">意见反馈</button>");
        return page("常见问题", body.toString(), "");
    }

    /** h5/index.action (H5AdMarket): the ad market of the signed-in seller, with its logo from the app. */
    StandInServer.Response adMarketPage(StandInServer.Request req) {
        JSONObject user = cookieUser(req);
        if (user == null) return expiredPage();
        String body = "<h3>广告市场</h3><p>商家：" + html(user.getString("userName")) + "</p><img id=\"logo\" width=\"64\" height=\"64\">"
                + "<p><a href=\"/h5/message.action\">广告消息</a></p>";
        String script = "bridge('getMerchantLogoUrl', null, function(r) { var o = typeof r == 'string' ? JSON.parse(r) : r;"
                + " document.getElementById('logo').src = o.ACTION_INFO.storeLogoURL; });";
        return page("广告市场", body, script);
    }

    /** h5/message.action (H5AdMarketNotice): the ad market's messages to the signed-in seller. */
    StandInServer.Response adMarketNoticePage(StandInServer.Request req) {
        JSONObject user = cookieUser(req);
        if (user == null) return expiredPage();
        return page("广告消息", "<h3>广告消息</h3><p>" + html(user.getString("userName")) + "，暂无新的广告消息。</p>", "");
    }

    /**
     * commentH5/viewComment.do (H5Comment): the buyers' reviews of the signed-in seller's orders (the
     * "comments" and "dsr" of the orders in the data), newest first, each with buttons that ask the
     * app to show the order, call the buyer, or chat with the buyer.
     */
    StandInServer.Response commentPage(StandInServer.Request req) {
        JSONObject user = cookieUser(req);
        if (user == null) return expiredPage();
        JSONArray reviews = new JSONArray();
        for (Object o : store.list("orders")) {
            JSONObject order = (JSONObject) o;
            if (!String.valueOf(order.get("merchantId")).equals(String.valueOf(user.get("merchantId")))) continue;
            JSONArray comments = order.getJSONArray("comments");
            for (Object c : comments == null ? new JSONArray() : comments) {
                JSONObject review = new JSONObject();
                review.put("order", order);
                review.put("comment", c);
                reviews.add(review);
            }
        }
        reviews.sort((a, b) -> ((JSONObject) b).getJSONObject("comment").getString("time")
                .compareTo(((JSONObject) a).getJSONObject("comment").getString("time")));
        StringBuilder body = new StringBuilder("<h3>评价管理</h3>");
        for (Object o : reviews) {
            JSONObject order = ((JSONObject) o).getJSONObject("order");
            JSONObject c = ((JSONObject) o).getJSONObject("comment");
            JSONObject dsr = order.getJSONObject("dsr");
            body.append("<div class=\"review\"><p>").append(html(order.getString("endUserName"))).append(" · ")
                    .append(html(c.getString("time"))).append(dsr == null ? "" : " · 描述相符 " + html(dsr.getString("productMatch")))
                    .append("</p><p>").append(html(c.getString("content"))).append("</p>")
                    .append("<button onclick='bridge(\"showOrderInfoWithSoId\", {orderId: \"").append(order.get("orderId")).append("\"})'>查看订单</button>")
                    .append("<button onclick='bridge(\"callPhoneNum\", {phone: \"").append(html(order.getString("goodReceiverMobile"))).append("\"})'>联系电话</button>")
                    .append("<button onclick='bridge(\"contactCustomer\", {endUserId: \"").append(order.get("endUserId")).append("\"})'>联系买家</button></div>");
        }
        if (reviews.isEmpty()) body.append("<p>暂无评价</p>");
        return page("评价管理", body.toString(), "");
    }

    /** yfx/m/index.do?ticket= (H5RefundInsuraceFragment): the seller's return-shipping insurance. */
    StandInServer.Response insurancePage(StandInServer.Request req) {
        String ticket = req.get("ticket");
        JSONObject user = ticket == null ? null : store.tickets.get(ticket);
        if (user == null) return expiredPage();
        JSONObject ins = reports().getJSONObject("insurance");
        String body;
        if (ins == null || !String.valueOf(ins.get("merchantId")).equals(String.valueOf(user.get("merchantId")))) {
            body = "<h3>退货运费险</h3><p>尚未开通退货运费险。</p>";
        } else {
            body = "<h3>退货运费险</h3><p>状态：" + html(ins.getString("status")) + "</p><p>投保订单：" + ins.get("insuredOrders")
                    + "</p><p>理赔次数：" + ins.get("claims") + "</p><p>累计保费：￥" + html(ins.getString("premium")) + "</p>";
        }
        return page("退货运费险", body, "");
    }

    private static StandInServer.Response expiredPage() {
        return page("登录已失效", "<p>登录已失效，请重新登录。</p><button onclick=\"bridge('popThisView', null)\">返回</button>", "");
    }

    /** An HTML page whose script runs once the app's bridge is there; bridge(name, data, fn) calls a handler. */
    private static StandInServer.Response page(String title, String body, String onReady) {
        StandInServer.Response r = StandInServer.Response.of("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title><script>"
                + "function bridge(name, data, fn) { window.WebViewJavascriptBridge.callHandler(name, data, fn); }"
                + "document.addEventListener('WebViewJavascriptBridgeReady', function() {" + onReady + "});"
                + "</script></head><body>" + body + "</body></html>");
        r.headers.put("Content-Type", "text/html;charset=UTF-8");
        return r;
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
