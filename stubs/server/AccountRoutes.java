/*
 * Stand-in back-end (see StandInServer): the key exchange, sign-in and session endpoints the app
 * calls, the opening-screen ads and the app's version answer. Sign-in is a plain stand-in: the users
 * of the data file ("users": userName, password, id, merchantId, isMainMerchant, merchantStatus,
 * groupLevel, businessMode, regionIdList, mobile; "smsCheck": true makes the login ask for an SMS
 * code). Its data keys: users, ads ({"splash": [...], "home": [...]}, served as sellerAppAD.json),
 * appVersion (one record per build, in the server's own column names: BUILD_VER, APP_VER,
 * DOWNLOAD_URL, VER_INFO, and IS_DELETE / APP_STATUS, where "0" marks a build withdrawn, so the app
 * forces the update). Kept in the data as they change: loginLogs (what getLogin records),
 * smsChecks (random -> the code "sent" by SMS and the tries left), and on each user failedLogins /
 * lockedUntil and a changed password.
 *
 * Answers the app handles: loginV3 errorCode 18 (wrong password), 19 (no such user), 15 (six wrong
 * passwords in a row: locked for a minute), 24 (SMS check needed), 3 (bad signature);
 * checkMobileValidate 27 / 29 (wrong code, tries left) and 30 (no tries left); getMerchantInfo and
 * getStoreInfo code -999 for a ticket this server did not issue (or has dropped) or a bad signature.
 *
 * validateTicket answers "true" or "false" for the ticketId it is given; the app sends none, so it
 * answers for the newest signed-in seller (Store.lastSignedIn), as the other calls without a ticket.
 *
 * FOR TESTS ONLY (no app calls them): /standin/appVersion?list=JSON replaces the appVersion records
 * (publishing a build, or withdrawing one); /standin/expireTickets drops every ticket (all sessions
 * expire, as when the back office restarts).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountRoutes {
    private final Store store;
    private final Random random = new Random();

    AccountRoutes(Store store) { this.store = store; }

    void register(StandInServer s) {
        s.route("/app/common/getInfo", this::getInfo);
        s.route("/mobile/loginV3.do", this::login);
        s.route("/mobile/checkMobileValidate.do", this::checkMobile);
        s.route("/app/home/getMerchantInfo.do", this::merchantInfo);
        s.route("/app/home/getLogin", this::loginLog);
        s.route("/mobile/logoutV2.do", this::logout);
        s.route("/mobile/changePasswordV2.do", this::changePassword);
        s.route("/app/home/versionInfo", this::versionInfo);
        s.route("/app/download/seller-butler.apk", req -> StandInServer.Response.of("stand-in apk " + latest().getString("APP_VER")));
        s.route("/app/ad/sellerAppAD.json", this::ads);
        s.route("/app/home/getStoreInfo.do", this::storeInfo);
        s.route("/app/common/validateTicket", req -> StandInServer.Response.of(
                (req.get("ticketId") == null ? store.lastSignedIn() != null : store.tickets.containsKey(req.get("ticketId"))) ? "true" : "false"));
        s.route("/standin/appVersion", req -> {
            store.data.put("appVersion", JSON.parseArray(req.get("list")));
            return StandInServer.Response.of("ok");
        });
        s.route("/standin/expireTickets", req -> {
            store.tickets.clear();
            return StandInServer.Response.of("ok");
        });
    }

    /**
     * getInfo: data is the reversed text of ucKey, visitorServiceSalt and salt, each behind its
     * marker word and joined by ':' (what KeyUtils.loadKey undoes).
     */
    StandInServer.Response getInfo(StandInServer.Request req) {
        JSONObject r = new JSONObject();
        if (!Store.md5("getInfo").equalsIgnoreCase(req.get("signMsg"))) {
            r.put("code", -1);
            return StandInServer.Response.of(r);
        }
        String plain = "BDS5RT" + store.publicKeyBase64() + ":LCV2HC" + store.visitorServiceSalt + ":SRU0XJ" + store.salt;
        r.put("code", 0);
        r.put("data", new StringBuilder(plain).reverse().toString());
        return StandInServer.Response.of(r);
    }

    /** loginV3: name, password and time RSA-encrypted with ucKey; signMsg = MD5(name + time + salt). */
    StandInServer.Response login(StandInServer.Request req) throws Exception {
        String name = store.rsaDecrypt(req.get("businessUserDto.userName"));
        String time = store.rsaDecrypt(req.get("signCode"));
        if (!Store.md5(name + time + store.salt).equalsIgnoreCase(req.get("signMsg"))) {
            return error(3, "签名错误");
        }
        JSONObject user = store.findBy("users", "userName", name);
        if (user == null) {
            return error(19, "用户不存在");
        }
        if (user.getLongValue("lockedUntil") > System.currentTimeMillis()) {
            return error(15, "账号已冻结");
        }
        String password = req.get("password") == null ? null : store.rsaDecrypt(req.get("password"));
        if (!user.getString("password").equals(password)) {
            int failed = user.getIntValue("failedLogins") + 1;
            user.put("failedLogins", failed % 6);
            if (failed == 6) {
                user.put("lockedUntil", System.currentTimeMillis() + 60 * 1000);
                return error(15, "账号已冻结");
            }
            return error(18, "用户名和密码不匹配");
        }
        user.put("failedLogins", 0);
        if (user.getBooleanValue("smsCheck")) {
            String rnd = UUID.randomUUID().toString();
            JSONObject check = new JSONObject();
            check.put("userName", name);
            check.put("mobile", user.getString("mobile"));
            check.put("code", String.format("%06d", random.nextInt(1000000)));
            check.put("triesLeft", 3);
            smsChecks().put(rnd, check);
            JSONObject r = new JSONObject();
            r.put("errorCode", 24);
            r.put("errorMsg", "需要短信验证");
            r.put("mobile", user.getString("mobile"));
            r.put("random", rnd);
            return StandInServer.Response.of(r);
        }
        return StandInServer.Response.of(signedIn(user));
    }

    /** checkMobileValidate: the code sent for the pending login `random`; three tries. */
    StandInServer.Response checkMobile(StandInServer.Request req) {
        JSONObject check = smsChecks().getJSONObject(String.valueOf(req.get("random")));
        if (check == null) {
            return error(30, "验证已失效");
        }
        if (!check.getString("code").equals(req.get("validatePhoneCode"))) {
            int left = check.getIntValue("triesLeft") - 1;
            check.put("triesLeft", left);
            if (left <= 0) {
                smsChecks().remove(req.get("random"));
                return error(30, "短信验证码错误次数过多");
            }
            return error(left == 1 ? 29 : 27, "短信验证码错误");
        }
        smsChecks().remove(req.get("random"));
        return StandInServer.Response.of(signedIn(store.findBy("users", "userName", check.getString("userName"))));
    }

    /** A new ticket for the user, in the shape of a successful loginV3 answer. */
    private JSONObject signedIn(JSONObject user) {
        String ticket = UUID.randomUUID().toString();
        store.tickets.put(ticket, user);
        JSONObject u = new JSONObject();
        u.put("id", user.getLong("id"));
        u.put("merchantId", user.getLong("merchantId"));
        u.put("userName", user.getString("userName"));
        u.put("isMainMerchant", user.getString("isMainMerchant"));
        JSONObject r = new JSONObject();
        r.put("errorCode", 0);
        r.put("errorMsg", "");
        r.put("ticketId", ticket);
        r.put("saut", UUID.randomUUID().toString());
        r.put("signDif", signDif(user));
        r.put("user", u.toJSONString());
        return r;
    }

    private static String signDif(JSONObject user) {
        return String.valueOf(user.getLong("id") * 7);
    }

    private JSONObject smsChecks() {
        JSONObject o = store.data.getJSONObject("smsChecks");
        if (o == null) { o = new JSONObject(); store.data.put("smsChecks", o); }
        return o;
    }

    /** getMerchantInfo: the merchant of the ticket's user; merchantStatus "0" lets the app in. */
    StandInServer.Response merchantInfo(StandInServer.Request req) {
        JSONObject r = new JSONObject();
        r.put("tdif", 0);
        JSONObject user = store.userOf(req);
        if (user == null || !String.valueOf(user.get("merchantId")).equals(req.get("merchantId"))) {
            r.put("code", -999);
            r.put("codeMsg", "登录已失效");
            return StandInServer.Response.of(r);
        }
        JSONObject d = new JSONObject();
        d.put("merchantStatus", user.getString("merchantStatus"));
        d.put("groupLevel", user.getLongValue("groupLevel"));
        d.put("businessMode", user.getLongValue("businessMode"));
        d.put("regionIdList", user.getJSONArray("regionIdList"));
        r.put("code", 0);
        r.put("data", d.toJSONString());
        return StandInServer.Response.of(r);
    }

    /** getLogin: the app's login log (user, result 1/0, app and device) is kept in loginLogs. */
    StandInServer.Response loginLog(StandInServer.Request req) {
        JSONObject entry = new JSONObject(true);
        for (String k : new String[] {"userName", "userId", "userMerchantId", "loginResult", "appVer", "osVer", "deviceName"}) {
            entry.put(k, req.get(k));
        }
        entry.put("time", System.currentTimeMillis());
        store.list("loginLogs").add(entry);
        return actionReturn("000000", "", "ok");
    }

    /**
     * The query string inside an RSA-encrypted signMsg (logoutV2, changePasswordV2), if its ticket is
     * one this server issued to its userId, hash = MD5(userId + time + salt) and signDif is the
     * user's; else null.
     */
    private Map<String, String> signedSession(StandInServer.Request req) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (String pair : store.rsaDecrypt(req.get("signMsg")).split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        JSONObject user = store.tickets.get(m.get("ticketId"));
        boolean ok = user != null && String.valueOf(user.get("id")).equals(m.get("userId"))
                && Store.md5(m.get("userId") + m.get("time") + store.salt).equalsIgnoreCase(m.get("hash"))
                && signDif(user).equals(m.get("signDif"));
        return ok ? m : null;
    }

    /** logoutV2: the ticket is dropped. */
    StandInServer.Response logout(StandInServer.Request req) throws Exception {
        Map<String, String> m = signedSession(req);
        if (m == null) {
            return error(6, "登录已失效");
        }
        store.tickets.remove(m.get("ticketId"));
        return error(0, "");
    }

    /** changePasswordV2: the old password must match; the new one is kept for the next login. */
    StandInServer.Response changePassword(StandInServer.Request req) throws Exception {
        Map<String, String> m = signedSession(req);
        if (m == null) {
            return error(6, "登录已失效，请重新登录");
        }
        JSONObject user = store.tickets.get(m.get("ticketId"));
        if (!user.getString("password").equals(m.get("oldPassword"))) {
            return error(11, "原始密码错误");
        }
        if (m.get("newPassword").length() < 6) {
            return error(12, "新密码至少6位");
        }
        // the ticket's user may be a copy from before a data reset: change the current record
        JSONObject current = store.findBy("users", "userName", user.getString("userName"));
        current.put("password", m.get("newPassword"));
        user.put("password", m.get("newPassword"));
        return error(0, "");
    }

    private JSONObject latest() {
        JSONObject best = null;
        for (Object o : store.list("appVersion")) {
            JSONObject v = (JSONObject) o;
            if (best == null || v.getIntValue("BUILD_VER") > best.getIntValue("BUILD_VER")) best = v;
        }
        return best;
    }

    /**
     * versionInfo: CURRENT_VER_INFO is the record of the caller's build (buildVer; one it does not
     * know counts as withdrawn), NEW_VER_INFO the newest build, only when it is newer.
     */
    StandInServer.Response versionInfo(StandInServer.Request req) {
        JSONObject current = store.findBy("appVersion", "BUILD_VER", req.get("buildVer"));
        if (current == null) {
            current = new JSONObject();
            current.put("BUILD_VER", req.get("buildVer"));
            current.put("IS_DELETE", "0");
            current.put("APP_STATUS", "0");
        }
        JSONObject info = new JSONObject();
        info.put("CURRENT_VER_INFO", current.toJSONString());
        JSONObject newest = latest();
        if (newest != null && newest.getIntValue("BUILD_VER") > current.getIntValue("BUILD_VER")) {
            info.put("NEW_VER_INFO", newest.toJSONString());
        }
        return actionReturn("000000", info.toJSONString(), "");
    }

    /** sellerAppAD.json: the splash and home ads. */
    StandInServer.Response ads(StandInServer.Request req) {
        JSONObject ads = store.data.getJSONObject("ads");
        JSONObject r = new JSONObject(true);
        r.put("splash", ads == null || ads.get("splash") == null ? new JSONArray() : ads.get("splash"));
        r.put("home", ads == null || ads.get("home") == null ? new JSONArray() : ads.get("home"));
        return StandInServer.Response.of(r);
    }

    /**
     * getStoreInfo (a signed request): data is the store of the caller's merchant ("store" of the
     * data file: one object, or a list with merchantId), as a JSON string.
     */
    StandInServer.Response storeInfo(StandInServer.Request req) {
        JSONObject r = new JSONObject();
        JSONObject user = store.userOf(req);
        if (!store.signedAndLoggedIn(req) || !String.valueOf(user.get("merchantId")).equals(req.get("merchantId"))) {
            r.put("code", -999);
            r.put("codeMsg", "登录已失效");
            return StandInServer.Response.of(r);
        }
        Object s = store.data.get("store");
        JSONObject shop = s instanceof JSONArray ? store.findBy("store", "merchantId", user.get("merchantId"))
                : (JSONObject) s;
        r.put("code", 0);
        r.put("data", shop == null ? "{}" : shop.toJSONString());
        return StandInServer.Response.of(r);
    }

    private static StandInServer.Response error(int code, String msg) {
        JSONObject r = new JSONObject();
        r.put("errorCode", code);
        r.put("errorMsg", msg);
        return StandInServer.Response.of(r);
    }

    static StandInServer.Response actionReturn(String code, Object info, String tips) {
        JSONObject r = new JSONObject();
        r.put("ACTION_RETURN_CODE", code);
        r.put("ACTION_INFO", info);
        r.put("ACTION_RETURN_TIPS", tips);
        return StandInServer.Response.of(r);
    }
}
