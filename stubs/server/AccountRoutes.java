/*
 * Stand-in back-end (see StandInServer): the key exchange, sign-in and session endpoints the app
 * calls. Sign-in is a plain stand-in: the users of the data file ("users": userName, password, id,
 * merchantId, isMainMerchant, merchantStatus, groupLevel, businessMode).
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class AccountRoutes {
    private final Store store;

    AccountRoutes(Store store) { this.store = store; }

    void register(StandInServer s) {
        s.route("/app/common/getInfo", this::getInfo);
        s.route("/mobile/loginV3.do", this::login);
        s.route("/app/home/getMerchantInfo.do", this::merchantInfo);
        s.route("/app/home/getLogin", req -> actionReturn("000000", "", "ok"));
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
        JSONObject r = new JSONObject();
        String name = store.rsaDecrypt(req.get("businessUserDto.userName"));
        String time = store.rsaDecrypt(req.get("signCode"));
        if (!Store.md5(name + time + store.salt).equalsIgnoreCase(req.get("signMsg"))) {
            r.put("errorCode", 3);
            r.put("errorMsg", "签名错误");
            return StandInServer.Response.of(r);
        }
        JSONObject user = store.findBy("users", "userName", name);
        String password = req.get("password") == null ? null : store.rsaDecrypt(req.get("password"));
        if (user == null || password == null || !password.equals(user.getString("password"))) {
            r.put("errorCode", 1);
            r.put("errorMsg", "用户名或密码错误");
            return StandInServer.Response.of(r);
        }
        String ticket = UUID.randomUUID().toString();
        store.tickets.put(ticket, user);
        JSONObject u = new JSONObject();
        u.put("id", user.getLong("id"));
        u.put("merchantId", user.getLong("merchantId"));
        u.put("userName", name);
        u.put("isMainMerchant", user.getString("isMainMerchant"));
        r.put("errorCode", 0);
        r.put("errorMsg", "");
        r.put("ticketId", ticket);
        r.put("saut", UUID.randomUUID().toString());
        r.put("signDif", String.valueOf(user.getLong("id") * 7));
        r.put("user", u.toJSONString());
        return StandInServer.Response.of(r);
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

    static StandInServer.Response actionReturn(String code, Object info, String tips) {
        JSONObject r = new JSONObject();
        r.put("ACTION_RETURN_CODE", code);
        r.put("ACTION_INFO", info);
        r.put("ACTION_RETURN_TIPS", tips);
        return StandInServer.Response.of(r);
    }
}
