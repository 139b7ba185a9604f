/*
 * Stand-in back-end (see StandInServer): the endpoints of the app's chat screens for pictures, orders,
 * products, transfer, quick replies, buyers and groups. The chat data is jobs-12's (chatAgents,
 * chatQuickReplies, chatBuyers, chatContactGroups, chatContacts, chatBlacklist, chatSessions,
 * chatMessages; see ChatRoutes). Chat requests act for the agent of their chat ticket `sut`
 * (ChatRoutes.agentOf); a stale one is refused with the fields both of the app's readers check:
 * {"code":-1,"result":1,"errorCode":11101}.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class ChatBuyerRoutes {
    private final Store store;
    /** The uploaded pictures by file name, served back at the address their messages give. */
    private final java.util.Map<String, byte[]> pictures = new java.util.HashMap<>();

    ChatBuyerRoutes(Store store) { this.store = store; }

    void register(StandInServer s) {
        s.route("/csr/inshop/uploadFile.action", this::upload);
        s.route("/im/", this::picture);
        s.route("/csr/inshop/searchCsrStatus.action", this::agents);
        s.route("/csr/inshop/redirectCSR.action", this::transfer);
        s.route("/csr/inshop/saveQuickReply.action", this::saveReply);
        s.route("/csr/inshop/updateQuickReply.action", this::updateReply);
        s.route("/csr/inshop/delQuickReply.action", this::deleteReply);
        s.route("/app/home/getEndUserInfo.do", this::buyerInfo);
        s.route("/app/order/findOrderListWithEndUserId", this::buyerOrders);
        s.route("/csr/inshop/customerGroup/addGroup.action", this::addGroup);
        s.route("/csr/inshop/customerGroup/updateGroup.action", this::renameGroup);
        s.route("/csr/inshop/customerGroup/delGroup.action", this::deleteGroup);
        s.route("/csr/inshop/customerGroup/addMember.action", this::addMember);
        s.route("/csr/inshop/customerGroup/updateMember.action", this::remark);
        s.route("/csr/inshop/customerGroup/moveMember.action", this::moveMember);
        s.route("/csr/inshop/customerGroup/delMember.action", this::deleteMember);
        s.route("/csr/inshop/blacklist/add.action", this::blacklist);
        s.route("/csr/inshop/blacklist/remove.action", this::unblacklist);
    }

    /**
     * A picture for the buyer of session sid (multipart xFile): kept as the agent's picture message,
     * its body the picture's tag as the app's history reads it; success is an empty body.
     */
    StandInServer.Response upload(StandInServer.Request req) {
        JSONObject agent = ChatRoutes.agentOf(store, req);
        byte[] file = req.files.get("xFile");
        JSONObject session = store.findBy("chatSessions", "sid", req.get("sid"));
        if (agent == null) return stale();
        if (file == null || file.length == 0 || session == null || !csr(agent).equals(session.getString("csrId"))) {
            return StandInServer.Response.of(result(1, "upload failed"));
        }
        long msgId = new ChatRoutes(store).nextMsgId() - 1;
        String name = "im" + (msgId + 1) + ".png";
        JSONObject m = new JSONObject(true);
        m.put("msgId", msgId + 1);
        m.put("sessionId", session.getString("sid"));
        m.put("csrId", csr(agent));
        m.put("customerId", session.getString("customerId"));
        m.put("messageBody", "<img title=\"" + name + "\" data-url=\"http://image.mallimg.example/im/" + name + "\">");
        m.put("messageType", 100);
        m.put("sendType", 2);
        m.put("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.put("read", false);
        m.put("offline", false);
        m.put("fileType", 1);
        m.put("fileName", name);
        m.put("fileSize", file.length);
        store.list("chatMessages").add(m);
        pictures.put(name, file);
        return StandInServer.Response.of("");
    }

    /** An uploaded picture, by its file name. */
    StandInServer.Response picture(StandInServer.Request req) {
        StandInServer.Response r = new StandInServer.Response();
        r.bytes = pictures.get(req.path.substring(req.path.lastIndexOf('/') + 1));
        if (r.bytes == null) r.status = 404;
        else r.headers.put("Content-Type", "image/png");
        return r;
    }

    /** searchCsrStatus: the agents of the caller's merchant, in JSONP (the parser strips the outer pair). */
    StandInServer.Response agents(StandInServer.Request req) {
        JSONObject agent = ChatRoutes.agentOf(store, req);
        if (agent == null) return jsonp(req, staleBody());
        JSONArray statuses = new JSONArray();
        for (Object o : store.list("chatAgents")) {
            JSONObject a = (JSONObject) o;
            if (!String.valueOf(a.get("merchantId")).equals(String.valueOf(agent.get("merchantId")))) continue;
            JSONObject st = new JSONObject(true);
            st.put("uid", a.getString("userId"));
            st.put("uname", a.getString("userName"));
            st.put("headUrl", a.getString("userLogo"));
            st.put("onlineStatus", String.valueOf(a.get("onlineStatus")));
            statuses.add(st);
        }
        JSONObject r = result(0, null);
        r.put("statuses", statuses);
        return jsonp(req, r);
    }

    /** redirectCSR: the open session of the caller and customerId goes to agent csrId, who must be online (103). */
    StandInServer.Response transfer(StandInServer.Request req) {
        JSONObject agent = ChatRoutes.agentOf(store, req);
        if (agent == null) return stale();
        JSONObject to = store.findBy("chatAgents", "userId", req.get("csrId"));
        JSONObject session = null;
        for (Object o : store.list("chatSessions")) {
            JSONObject s = (JSONObject) o;
            if (csr(agent).equals(s.getString("csrId")) && s.getString("customerId").equals(req.get("customerId")) && !s.getBooleanValue("closed")) session = s;
        }
        if (to == null || to == agent || !"103".equals(String.valueOf(to.get("onlineStatus")))
                || !String.valueOf(to.get("merchantId")).equals(String.valueOf(agent.get("merchantId")))) {
            return StandInServer.Response.of(result(1, "该客服不在线"));
        }
        if (session == null) return StandInServer.Response.of(result(1, "没有与该顾客的会话"));
        session.put("csrId", to.getString("userId"));
        return StandInServer.Response.of(result(0, null));
    }

    /** saveQuickReply: a new phrase of the caller; answers its id. */
    StandInServer.Response saveReply(StandInServer.Request req) {
        JSONObject agent = ChatRoutes.agentOf(store, req);
        if (agent == null) return jsonp(req, staleBody());
        String content = req.get("content");
        if (content == null || content.trim().isEmpty()) return jsonp(req, result(1, "内容为空"));
        long id = 0;
        for (Object o : store.list("chatQuickReplies")) id = Math.max(id, ((JSONObject) o).getLongValue("id"));
        JSONObject q = new JSONObject(true);
        q.put("id", id + 1);
        q.put("csrId", csr(agent));
        q.put("content", content);
        store.list("chatQuickReplies").add(q);
        JSONObject r = result(0, null);
        r.put("id", id + 1);
        return jsonp(req, r);
    }

    StandInServer.Response updateReply(StandInServer.Request req) {
        JSONObject agent = ChatRoutes.agentOf(store, req);
        if (agent == null) return jsonp(req, staleBody());
        JSONObject q = reply(agent, req.get("id"));
        String content = req.get("content");
        if (q == null || content == null || content.trim().isEmpty()) return jsonp(req, result(1, "快捷短语不存在"));
        q.put("content", content);
        return jsonp(req, result(0, null));
    }

    StandInServer.Response deleteReply(StandInServer.Request req) {
        JSONObject agent = ChatRoutes.agentOf(store, req);
        if (agent == null) return jsonp(req, staleBody());
        JSONObject q = reply(agent, req.get("id"));
        if (q == null) return jsonp(req, result(1, "快捷短语不存在"));
        store.list("chatQuickReplies").remove(q);
        return jsonp(req, result(0, null));
    }

    private JSONObject reply(JSONObject agent, String id) {
        JSONObject q = store.findBy("chatQuickReplies", "id", id);
        return q != null && csr(agent).equals(q.getString("csrId")) ? q : null;
    }

    /**
     * getEndUserInfo.do: the buyer's profile (the app sends endUserId only, so it acts for whoever signed in
     * last). Read by ChatUserDetailFragment (endUser* fields, endUserPic) and ContactBuyerUtil (endUserName,
     * logoUrl; it would prefer an "endUserRealName", which the profile reads as "endUserRealRealName").
     */
    StandInServer.Response buyerInfo(StandInServer.Request req) {
        JSONObject b = store.findBy("chatBuyers", "customerId", req.get("endUserId"));
        JSONObject r = new JSONObject(true);
        if (store.lastSignedIn() == null) {
            r.put("code", -999);
            r.put("codeMsg", "登录已失效");
            return StandInServer.Response.of(r);
        }
        if (b == null) {
            r.put("code", 1);
            r.put("codeMsg", "顾客不存在");
            return StandInServer.Response.of(r);
        }
        JSONObject d = new JSONObject(true);
        d.put("endUserId", Long.valueOf(b.getString("customerId")));
        d.put("endUserName", b.getString("customerName"));
        d.put("logoUrl", b.getString("logoURL"));
        for (String k : new String[]{"endUserEmail", "phone", "endUserRealRealName", "endUserSexStr", "endUserBirthday", "endUserPic"}) {
            if (b.get(k) != null) d.put(k, b.get(k));
        }
        r.put("code", 0);
        r.put("data", d);
        return StandInServer.Response.of(r);
    }

    /** findOrderListWithEndUserId (signed): a page of the merchant's orders of buyer endUserId, newest first. */
    StandInServer.Response buyerOrders(StandInServer.Request req) {
        JSONObject r = new JSONObject(true);
        JSONObject user = store.userOf(req);
        if (!store.signedAndLoggedIn(req) || !String.valueOf(user.get("merchantId")).equals(req.get("merchantId"))) {
            r.put("code", -999);
            r.put("codeMsg", "登录已失效");
            return StandInServer.Response.of(r);
        }
        JSONArray mine = new JSONArray();
        for (Object o : store.list("orders")) {
            JSONObject order = (JSONObject) o;
            if (String.valueOf(order.get("endUserId")).equals(req.get("endUserId"))
                    && String.valueOf(order.get("merchantId")).equals(req.get("merchantId"))
                    && OrderRoutes.matches(order, Integer.parseInt(req.params.getOrDefault("orderStatus", "1")))) {
                mine.add(order);
            }
        }
        mine.sort((a, b) -> String.valueOf(((JSONObject) b).get("orderCreateTime")).compareTo(String.valueOf(((JSONObject) a).get("orderCreateTime"))));
        int size = Integer.parseInt(req.params.getOrDefault("pageSize", "20"));
        int from = (Integer.parseInt(req.params.getOrDefault("pageStartNumber", "1")) - 1) * size;
        r.put("code", 0);
        r.put("result", new JSONArray(mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()))));
        return StandInServer.Response.of(r);
    }

    /** addGroup: a new own group (groupType 1) of the caller. */
    StandInServer.Response addGroup(StandInServer.Request req) {
        JSONObject agent = ChatRoutes.agentOf(store, req);
        if (agent == null) return stale();
        String name = req.get("groupName");
        if (name == null || name.trim().isEmpty()) return StandInServer.Response.of(result(1, "组名为空"));
        long id = 0;
        for (Object o : store.list("chatContactGroups")) id = Math.max(id, ((JSONObject) o).getLongValue("id"));
        JSONObject g = new JSONObject(true);
        g.put("id", id + 1);
        g.put("csrId", csr(agent));
        g.put("groupName", name);
        g.put("groupType", 1);
        g.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        store.list("chatContactGroups").add(g);
        JSONObject r = result(0, null);
        r.put("data", g);
        return StandInServer.Response.of(r);
    }

    StandInServer.Response renameGroup(StandInServer.Request req) {
        JSONObject agent = ChatRoutes.agentOf(store, req);
        if (agent == null) return stale();
        JSONObject g = group(agent, req.get("groupId"));
        String name = req.get("groupName");
        if (g == null || name == null || name.trim().isEmpty()) return StandInServer.Response.of(result(1, "分组不存在"));
        g.put("groupName", name);
        return StandInServer.Response.of(result(0, null));
    }

    /** delGroup: an own group goes; its members move to the caller's default group. */
    StandInServer.Response deleteGroup(StandInServer.Request req) {
        JSONObject agent = ChatRoutes.agentOf(store, req);
        if (agent == null) return stale();
        JSONObject g = group(agent, req.get("groupId"));
        if (g == null || g.getIntValue("groupType") != 1) return StandInServer.Response.of(result(1, "该分组不能删除"));
        long def = defaultGroup(agent).getLongValue("id");
        for (Object o : store.list("chatContacts")) {
            JSONObject c = (JSONObject) o;
            if (csr(agent).equals(c.getString("csrId")) && c.getLongValue("groupId") == g.getLongValue("id")) c.put("groupId", def);
        }
        store.list("chatContactGroups").remove(g);
        return StandInServer.Response.of(result(0, null));
    }

    /** addMember: the buyer customerId joins group groupId (or changes to it) with a remark; data carries "mermberId". */
    StandInServer.Response addMember(StandInServer.Request req) {
        JSONObject agent = ChatRoutes.agentOf(store, req);
        if (agent == null) return stale();
        JSONObject buyer = store.findBy("chatBuyers", "customerId", req.get("customerId"));
        JSONObject g = group(agent, req.get("groupId"));
        if (buyer == null || g == null) return StandInServer.Response.of(result(1, buyer == null ? "顾客不存在" : "分组不存在"));
        blacklisted(agent, buyer, true);
        JSONObject c = contact(agent, buyer);
        if (c == null) {
            c = new JSONObject(true);
            c.put("csrId", csr(agent));
            c.put("customerId", buyer.getString("customerId"));
            store.list("chatContacts").add(c);
        }
        c.put("groupId", g.getLongValue("id"));
        c.put("customerNickname", req.params.getOrDefault("customerNickname", ""));
        JSONObject d = new JSONObject();
        d.put("mermberId", Long.valueOf(buyer.getString("memberId")));
        JSONObject r = result(0, null);
        r.put("data", d);
        return StandInServer.Response.of(r);
    }

    /** updateMember: the remark (customerNickname) of contact memberId. */
    StandInServer.Response remark(StandInServer.Request req) {
        JSONObject agent = ChatRoutes.agentOf(store, req);
        if (agent == null) return stale();
        JSONObject c = member(agent, req.get("memberId"));
        if (c == null) return StandInServer.Response.of(result(1, "该顾客不是联系人"));
        c.put("customerNickname", req.params.getOrDefault("customerNickname", ""));
        return StandInServer.Response.of(result(0, null));
    }

    StandInServer.Response moveMember(StandInServer.Request req) {
        JSONObject agent = ChatRoutes.agentOf(store, req);
        if (agent == null) return stale();
        JSONObject c = member(agent, req.get("memberId"));
        JSONObject g = group(agent, req.get("groupId"));
        if (c == null || g == null) return StandInServer.Response.of(result(1, c == null ? "该顾客不是联系人" : "分组不存在"));
        c.put("groupId", g.getLongValue("id"));
        return StandInServer.Response.of(result(0, null));
    }

    StandInServer.Response deleteMember(StandInServer.Request req) {
        JSONObject agent = ChatRoutes.agentOf(store, req);
        if (agent == null) return stale();
        JSONObject c = member(agent, req.get("memberId"));
        if (c == null) return StandInServer.Response.of(result(1, "该顾客不是联系人"));
        store.list("chatContacts").remove(c);
        return StandInServer.Response.of(result(0, null));
    }

    /** blacklist/add: the buyer leaves the caller's groups and goes on the blacklist. */
    StandInServer.Response blacklist(StandInServer.Request req) {
        JSONObject agent = ChatRoutes.agentOf(store, req);
        if (agent == null) return stale();
        JSONObject buyer = store.findBy("chatBuyers", "customerId", req.get("customerId"));
        if (buyer == null) return StandInServer.Response.of(result(1, "顾客不存在"));
        if (blacklisted(agent, buyer, false)) return StandInServer.Response.of(result(1, "该顾客已在黑名单中"));
        store.list("chatContacts").remove(contact(agent, buyer));
        JSONObject b = new JSONObject(true);
        b.put("csrId", csr(agent));
        b.put("customerId", buyer.getString("customerId"));
        store.list("chatBlacklist").add(b);
        return StandInServer.Response.of(result(0, null));
    }

    /** blacklist/remove: the buyer leaves the blacklist for the caller's default group; data is the new contact. */
    StandInServer.Response unblacklist(StandInServer.Request req) {
        JSONObject agent = ChatRoutes.agentOf(store, req);
        if (agent == null) return stale();
        JSONObject buyer = store.findBy("chatBuyers", "customerId", req.get("customerId"));
        if (buyer == null || !blacklisted(agent, buyer, true)) return StandInServer.Response.of(result(1, "该顾客不在黑名单中"));
        JSONObject c = new JSONObject(true);
        c.put("csrId", csr(agent));
        c.put("customerId", buyer.getString("customerId"));
        c.put("groupId", defaultGroup(agent).getLongValue("id"));
        c.put("customerNickname", "");
        store.list("chatContacts").add(c);
        JSONObject d = new JSONObject(true);
        for (String k : new String[]{"customerId", "memberId", "customerName", "logoURL", "online", "customerType"}) d.put(k, buyer.get(k));
        d.put("customerNickname", "");
        d.put("groupId", c.get("groupId"));
        JSONObject r = result(0, null);
        r.put("data", d);
        return StandInServer.Response.of(r);
    }

    /** Whether the buyer is on the caller's blacklist; with remove, takes him off it. */
    private boolean blacklisted(JSONObject agent, JSONObject buyer, boolean remove) {
        for (Iterator<Object> it = store.list("chatBlacklist").iterator(); it.hasNext(); ) {
            JSONObject b = (JSONObject) it.next();
            if (csr(agent).equals(b.getString("csrId")) && buyer.getString("customerId").equals(b.getString("customerId"))) {
                if (remove) it.remove();
                return true;
            }
        }
        return false;
    }

    private JSONObject contact(JSONObject agent, JSONObject buyer) {
        for (Object o : store.list("chatContacts")) {
            JSONObject c = (JSONObject) o;
            if (csr(agent).equals(c.getString("csrId")) && buyer.getString("customerId").equals(c.getString("customerId"))) return c;
        }
        return null;
    }

    private JSONObject member(JSONObject agent, String memberId) {
        JSONObject buyer = store.findBy("chatBuyers", "memberId", memberId);
        return buyer == null ? null : contact(agent, buyer);
    }

    private JSONObject group(JSONObject agent, String id) {
        JSONObject g = store.findBy("chatContactGroups", "id", id);
        return g != null && csr(agent).equals(g.getString("csrId")) ? g : null;
    }

    private JSONObject defaultGroup(JSONObject agent) {
        for (Object o : store.list("chatContactGroups")) {
            JSONObject g = (JSONObject) o;
            if (csr(agent).equals(g.getString("csrId")) && g.getIntValue("groupType") == 0) return g;
        }
        throw new IllegalStateException("agent " + csr(agent) + " has no default group");
    }

    private static String csr(JSONObject agent) {
        return agent.getString("userId");
    }

    /** The answer both readers understand: "code" (CommonParse) and "result" (the chat parsers). */
    private static JSONObject result(int code, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("result", code);
        if (msg != null) {
            r.put("codeMsg", msg);
            r.put("errorCode", msg);
        }
        return r;
    }

    private static JSONObject staleBody() {
        JSONObject r = new JSONObject(true);
        r.put("code", -1);
        r.put("codeMsg", "在线客服登录已失效");
        r.put("result", 1);
        r.put("errorCode", 11101);
        return r;
    }

    private static StandInServer.Response stale() {
        return StandInServer.Response.of(staleBody());
    }

    /** JSON wrapped as the app's jsonpCallback parameter asks (an empty name still gives the parentheses). */
    private static StandInServer.Response jsonp(StandInServer.Request req, JSONObject body) {
        String cb = req.get("jsonpCallback");
        String json = JSON.toJSONString(body);
        return StandInServer.Response.of(cb == null ? json : cb + "(" + json + ")");
    }
}
