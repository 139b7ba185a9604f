/*
 * Stand-in back-end (see StandInServer): the endpoints of the app's notice screens, the shop back
 * office's notices (merchant.example/inshop_portal/notice/...). The app sends its ticket as the
 * cookie "sut"; a missing or stale one is redirected to the sign-in page, which the app reads as
 * "session expired". Answers are {"code": 0 | error, "codeMsg": "...", "data": ...}
 * (butler.notification.parser.*).
 *
 * Data ("notices"): "types" [{code, name}] and "items", one per notice and merchant:
 * {id (the notice), inshopNoticeMerchantId (the merchant's copy: read state, deletion), merchantId,
 * noticeTypeCode, emergencyLevel (1 = important), title, effectTime "yyyy-MM-dd HH:mm:ss",
 * hasRead 0/1, isHref (1: noticeContent is a URL), noticeContent (HTML), attachName, attachPath,
 * attachType}. Unread counts are counted from the items.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class NoticeRoutes {
    private static final String BASE = "/inshop_portal/notice/";
    private final Store store;

    NoticeRoutes(Store store) { this.store = store; }

    void register(StandInServer s) {
        s.route(BASE + "noticeListWithJsonResult.action", this::list);
        s.route(BASE + "showNoticeWithJsonResult.action", this::detail);
        s.route(BASE + "showNoticeNum.action", this::unreadCounts);
        s.route(BASE + "chengeNoticeStatusToReadWithJsonResult.action", req -> change(req, false));
        s.route(BASE + "deleteNoticeWithJsonResult.action", req -> change(req, true));
        // What the sample notices link to: a picture (loaded when the user taps it) and two pages.
        s.route(BASE + "img/promo618.bmp", req -> StandInServer.Response.of(bitmap()));
        s.route(BASE + "page/promo618.html", req -> page("618大促活动规则"));
        s.route(BASE + "page/new-orders.html", req -> page("新版订单管理"));
    }

    /** A page of the merchant's notices, newest first (or as sort/dir ask), filtered by type or importance. */
    StandInServer.Response list(StandInServer.Request req) {
        JSONObject user = user(req);
        if (user == null) return relogin();
        String type = req.get("noticeTypeCode");
        if (blank(type)) type = req.get("inshopNoticeParamDto.noticeTypeCode");
        String level = req.get("inshopNoticeParamDto.emergencyLevel");
        int start = number(req.get("inshopNoticeParamDto.start"), 0);
        int limit = number(req.get("inshopNoticeParamDto.limit"), 10);
        String dir = "asc".equalsIgnoreCase(req.get("inshopNoticeParamDto.dir")) ? "asc" : "desc";

        List<JSONObject> found = new ArrayList<>();
        for (JSONObject n : mine(user)) {
            if (!blank(type) && !type.equals(n.getString("noticeTypeCode"))) continue;
            if (!blank(level) && !level.equals(n.getString("emergencyLevel"))) continue;
            found.add(n);
        }
        Comparator<JSONObject> byTime = Comparator.comparingLong(n -> time(n));
        found.sort("asc".equals(dir) ? byTime : byTime.reversed());

        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(found.size(), start + limit); i++) page.add(listItem(found.get(i)));
        JSONObject types = new JSONObject(true);
        for (Object t : notices().getJSONArray("types")) {
            types.put(((JSONObject) t).getString("code"), ((JSONObject) t).getString("name"));
        }
        JSONObject data = new JSONObject(true);
        data.put("limit", limit);
        data.put("start", start);
        data.put("end", start + page.size());
        data.put("totalCount", found.size());
        data.put("notficeType", blank(type) ? "" : type);
        data.put("sort", "effectTime");
        data.put("dir", dir);
        data.put("needCount", true);
        data.put("pgNumber", limit > 0 ? start / limit + 1 : 1);
        data.put("noticeList", page);
        data.put("noticeTypes", types);
        return ok(data);
    }

    /** One notice of the merchant; reading it marks it read. */
    StandInServer.Response detail(StandInServer.Request req) {
        JSONObject user = user(req);
        if (user == null) return relogin();
        List<JSONObject> all = mine(user);
        all.sort(Comparator.comparingLong((JSONObject n) -> time(n)).reversed());
        for (int i = 0; i < all.size(); i++) {
            JSONObject n = all.get(i);
            if (!n.getString("id").equals(req.get("id"))) continue;
            n.put("hasRead", 1);
            JSONObject data = listItem(n);
            for (String f : new String[]{"noticeContent", "isHref", "attachName", "attachPath", "attachType"}) {
                data.put(f, n.get(f));
            }
            data.put("previousId", i > 0 ? all.get(i - 1).getLong("id") : null);
            data.put("nextId", i + 1 < all.size() ? all.get(i + 1).getLong("id") : null);
            return ok(data);
        }
        return fail(1, "该通知不存在或已被删除");
    }

    /** Unread notices of the merchant: "-1" all, "-2" important, then each type. */
    StandInServer.Response unreadCounts(StandInServer.Request req) {
        JSONObject user = user(req);
        if (user == null) return relogin();
        JSONObject data = new JSONObject(true);
        data.put("-1", 0);
        data.put("-2", 0);
        for (Object t : notices().getJSONArray("types")) data.put(((JSONObject) t).getString("code"), 0);
        for (JSONObject n : mine(user)) {
            if (n.getIntValue("hasRead") == 1) continue;
            data.put("-1", data.getIntValue("-1") + 1);
            if (n.getIntValue("emergencyLevel") == 1) data.put("-2", data.getIntValue("-2") + 1);
            String code = n.getString("noticeTypeCode");
            data.put(code, data.getIntValue(code) + 1);
        }
        return ok(data);
    }

    /**
     * Marks read, or deletes, the merchant's copies named by noticeIds (inshopNoticeMerchantId; the
     * app sends one noticeIds field per notice, read here also as a comma-separated list). Nothing
     * changes when one of them is not the merchant's.
     */
    StandInServer.Response change(StandInServer.Request req, boolean delete) {
        JSONObject user = user(req);
        if (user == null) return relogin();
        String ids = req.get("noticeIds");
        if (blank(ids)) return fail(1, "请选择通知");
        List<JSONObject> chosen = new ArrayList<>();
        for (String id : ids.split(",")) {
            JSONObject found = null;
            for (JSONObject n : mine(user)) {
                if (n.getString("inshopNoticeMerchantId").equals(id.trim())) found = n;
            }
            if (found == null) return fail(1, "该通知不存在或已被删除");
            chosen.add(found);
        }
        for (JSONObject n : chosen) {
            if (delete) notices().getJSONArray("items").remove(n);
            else n.put("hasRead", 1);
        }
        return ok(null);
    }

    private JSONObject notices() {
        return store.data.getJSONObject("notices");
    }

    /** The user of the "sut" cookie (the ticket handed out at sign-in), or null. */
    private JSONObject user(StandInServer.Request req) {
        String sut = req.cookie("sut");
        return sut == null ? null : store.tickets.get(sut);
    }

    private List<JSONObject> mine(JSONObject user) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : notices().getJSONArray("items")) {
            JSONObject n = (JSONObject) o;
            if (n.getLongValue("merchantId") == user.getLongValue("merchantId")) l.add(n);
        }
        return l;
    }

    private static JSONObject listItem(JSONObject n) {
        JSONObject j = new JSONObject(true);
        j.put("id", n.getLong("id"));
        j.put("title", n.getString("title"));
        j.put("effectTime", time(n));
        j.put("hasRead", n.getIntValue("hasRead"));
        j.put("inshopNoticeMerchantId", n.getLong("inshopNoticeMerchantId"));
        return j;
    }

    private static long time(JSONObject n) {
        return LocalDateTime.parse(n.getString("effectTime"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static StandInServer.Response ok(Object data) {
        JSONObject r = new JSONObject(true);
        r.put("code", 0);
        r.put("codeMsg", "操作成功");
        r.put("data", data);
        return StandInServer.Response.of(r);
    }

    private static StandInServer.Response fail(int code, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("codeMsg", msg);
        return StandInServer.Response.of(r);
    }

    /** The back office sends a request without a valid ticket to its sign-in page. */
    private static StandInServer.Response relogin() {
        StandInServer.Response r = StandInServer.Response.of("");
        r.status = 302;
        r.headers.put("Location", "http://account.example/login?returnUrl=http%3A%2F%2Fmerchant.example%2Finshop_portal%2F");
        return r;
    }

    private static StandInServer.Response page(String title) {
        return StandInServer.Response.of("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3></body></html>");
    }

    /**
     * A small 4x2 24-bit BMP picture. The plumbing writes bodies as UTF-8 text, so every byte of it
     * (header and pixels) is kept below 0x80.
     */
    private static String bitmap() {
        int[] header = {'B', 'M', 78, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0,
                40, 0, 0, 0, 4, 0, 0, 0, 2, 0, 0, 0, 1, 0, 24, 0, 0, 0, 0, 0, 24, 0, 0, 0,
                0x13, 0x0B, 0, 0, 0x13, 0x0B, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        StringBuilder sb = new StringBuilder();
        for (int b : header) sb.append((char) b);
        for (int p = 0; p < 8; p++) sb.append((char) 0x30).append((char) 0x60).append((char) 0x7F);
        return sb.toString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int number(String s, int otherwise) {
        try {
            return blank(s) ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
