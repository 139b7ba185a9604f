/*
 * Stand-in back-end (see StandInServer): the endpoints of the app's chat screens: chat access check,
 * chat login/logout and presence, receiving messages (recMsg), sessions, sending, history, offline
 * messages, read notices, the contact lists (recent contacts, groups, members, blacklist), and the
 * product a buyer looks at or links (getProductInfo, from the "products" and "promotions" data).
 * Its data: the chat* keys of the data file (shapes in /work/tools/chat-data.md). Chat logins
 * (cid, chat ticket "sut", the queue of messages not yet handed out by recMsg) live in memory.
 *
 * FOR TESTS ONLY (no app calls them):
 *   /standin/chat/send?customerId=C&messageBody=B[&messageType=T] — buyer C sends B to agent 10001
 *     (the agent of C's open session, else 10001): stored in chatMessages and queued for every chat
 *     login of the agent, or kept as an offline message while the agent is offline. Type 13 ("buyer
 *     is viewing an order/product", body {"orderCode","pmInfoId","customerId"}) is only queued.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatRoutes {
    /** MessageType / UserStatus codes the app knows. */
    static final int USER_INVAIL = 11101, SESSION_INVAIL = 11202, NOT_AUTORITY = 11302, BLACKLISTED = 11304;
    static final int OFFLINE = 100, ONLINE = 103;

    /** One chat login: the agent, its cid, and the messages waiting for its next recMsg. */
    static class Login {
        String csrId, cid;
        List<JSONObject> queue = new ArrayList<>();
        int recTicket;
    }

    /** sut (chat ticket) -> login; kept across data resets, like Store.tickets. */
    static final Map<String, Login> logins = new HashMap<>();

    private final Store store;

    ChatRoutes(Store store) { this.store = store; }

    void register(StandInServer s) {
        s.route("/csr/checkIMAccess.action", this::checkAccess);
        s.route("/client/csr/loginV4.action", this::login);
        s.route("/csr/inshop/logout.action", this::logout);
        s.route("/csr/inshop/heartBeat.action", this::heartBeat);
        s.route("/csr/inshop/recMsg", this::receive);
        s.route("/csr/inshop/createSession.action", this::createSession);
        s.route("/csr/inshop/getSession.action", this::getSession);
        s.route("/csr/inshop/sendMsg.action", this::send);
        s.route("/csr/inshop/hisMsg.action", this::history);
        s.route("/csr/inshop/offlineMsg.action", this::offline);
        s.route("/csr/inshop/readedNotice.action", this::readNotice);
        s.route("/csr/inshop/history.action", this::recentContacts);
        s.route("/csr/inshop/customerGroup/groups.action", this::groups);
        s.route("/csr/inshop/customerGroup/members.action", this::members);
        s.route("/csr/inshop/blacklist/getlist.action", this::blacklist);
        s.route("/app/product/getProductInfo", this::productInfo);
        s.route("/standin/chat/send", this::buyerSends);
    }

    /** The agent (chatAgents entry) of a chat request's "sut", or null for an unknown ticket. */
    static JSONObject agentOf(Store store, StandInServer.Request req) {
        Login l = logins.get(req.get("sut"));
        return l == null ? null : store.findBy("chatAgents", "userId", l.csrId);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** JSONP answer with the empty callback the app asks for: "(" + json + ")". */
    static StandInServer.Response jsonp(Object body) {
        return StandInServer.Response.of("(" + StandInServer.Response.of(body).body + ")");
    }

    static JSONObject result(int result, int errorCode) {
        JSONObject r = new JSONObject(true);
        r.put("result", result);
        r.put("errorCode", errorCode);
        return r;
    }

    /**
     * The messages; a sample message may give "minutesAgo" instead of "sendTime" (so the sample
     * conversation stays inside the 90 days the app keeps): its time is fixed on first use.
     */
    JSONArray messages() {
        JSONArray all = store.list("chatMessages");
        for (Object o : all) {
            JSONObject m = (JSONObject) o;
            if (m.get("sendTime") == null) {
                long at = System.currentTimeMillis() - m.getLongValue("minutesAgo") * 60000L;
                m.put("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(at)));
            }
        }
        return all;
    }

    /** Message ids handed out so far (also those of messages not kept: read notes, type 13). */
    static long issuedMsgId;

    long nextMsgId() {
        long max = Math.max(7000, issuedMsgId);
        for (Object o : messages()) max = Math.max(max, ((JSONObject) o).getLongValue("msgId"));
        return issuedMsgId = max + 1;
    }

    boolean blacklisted(String csrId, String customerId) {
        for (Object o : store.list("chatBlacklist")) {
            JSONObject b = (JSONObject) o;
            if (csrId.equals(b.getString("csrId")) && customerId.equals(b.getString("customerId"))) return true;
        }
        return false;
    }

    /** The open session of agent and buyer, or a new one. */
    JSONObject session(String csrId, String customerId, String positionId) {
        long max = 5000;
        for (Object o : store.list("chatSessions")) {
            JSONObject s = (JSONObject) o;
            if (csrId.equals(s.getString("csrId")) && customerId.equals(s.getString("customerId"))
                    && !s.getBooleanValue("closed")) return s;
            max = Math.max(max, s.getLongValue("sid"));
        }
        JSONObject s = new JSONObject(true);
        s.put("sid", String.valueOf(max + 1));
        s.put("csrId", csrId);
        s.put("customerId", customerId);
        s.put("positionId", positionId);
        s.put("createTime", now());
        s.put("closed", false);
        store.list("chatSessions").add(s);
        return s;
    }

    /** The message as recMsg hands it out (MsgEntry fields). */
    static JSONObject entry(JSONObject m, String cid) {
        JSONObject e = new JSONObject(true);
        boolean fromBuyer = m.getIntValue("sendType") == 1;
        e.put("msgId", String.valueOf(m.get("msgId")));
        e.put("sessionId", m.getString("sessionId"));
        e.put("cid", cid);
        e.put("csrId", m.getString("csrId"));
        e.put("customerId", m.getString("customerId"));
        e.put("fromId", fromBuyer ? m.getString("customerId") : m.getString("csrId"));
        e.put("toId", fromBuyer ? m.getString("csrId") : m.getString("customerId"));
        e.put("messageBody", m.getString("messageBody"));
        e.put("messageType", m.getIntValue("messageType"));
        e.put("sendType", m.getIntValue("sendType"));
        e.put("sendTime", m.getString("sendTime"));
        e.put("result", 0);
        e.put("errorCode", 0);
        e.put("positionId", 1);
        return e;
    }

    void queue(String csrId, JSONObject entry, Login except) {
        for (Login l : logins.values()) {
            if (l.csrId.equals(csrId) && l != except) l.queue.add(entry);
        }
    }

    /** checkIMAccess: "2" when the user is a chat agent of that merchant allowed to chat. */
    StandInServer.Response checkAccess(StandInServer.Request req) {
        // the app's HTTP layer adds userId (and merchantId) again: the server reads the first one
        JSONObject agent = store.findBy("chatAgents", "userId", req.get("userId").split(",")[0]);
        boolean ok = agent != null && String.valueOf(agent.get("merchantId")).equals(req.get("merchantId").split(",")[0]);
        return StandInServer.Response.of("\"" + (ok ? agent.getString("imAccess") : "0") + "\"");
    }

    /** loginV4: userToken is the back office ticket (loginV3's ticketId); hands out cid and chat ticket. */
    StandInServer.Response login(StandInServer.Request req) {
        JSONObject user = store.tickets.get(req.get("userToken"));
        if (user == null) {
            JSONObject r = result(1, 101);
            r.put("desc", "用户未登录");
            return StandInServer.Response.of(r);
        }
        JSONObject agent = store.findBy("chatAgents", "userId", String.valueOf(user.get("id")));
        if (agent == null || !"2".equals(agent.getString("imAccess"))) {
            JSONObject r = result(1, NOT_AUTORITY);
            r.put("desc", "没有客服权限");
            return StandInServer.Response.of(r);
        }
        Login l = new Login();
        l.csrId = agent.getString("userId");
        l.cid = UUID.randomUUID().toString().replace("-", "");
        String sut = UUID.randomUUID().toString();
        logins.put(sut, l);
        agent.put("onlineStatus", ONLINE);
        JSONArray quick = new JSONArray();
        for (Object o : store.list("chatQuickReplies")) {
            JSONObject q = (JSONObject) o;
            if (l.csrId.equals(q.getString("csrId"))) {
                JSONObject item = new JSONObject(true);
                item.put("id", q.get("id"));
                item.put("content", q.get("content"));
                quick.add(item);
            }
        }
        JSONObject r = result(0, 0);
        r.put("userId", l.csrId);
        r.put("userName", agent.getString("userName"));
        r.put("userLogo", agent.getString("userLogo"));
        r.put("config", "{}");
        r.put("cid", l.cid);
        r.put("supplier", agent.getBooleanValue("supplier"));
        r.put("ticket", sut);
        r.put("lQuickReplyDto", quick.toJSONString());
        return StandInServer.Response.of(r);
    }

    StandInServer.Response logout(StandInServer.Request req) {
        JSONObject agent = agentOf(store, req);
        if (agent == null) return StandInServer.Response.of(result(1, USER_INVAIL));
        logins.remove(req.get("sut"));
        agent.put("onlineStatus", OFFLINE);
        return StandInServer.Response.of(result(0, 0));
    }

    /** heartBeat: keeps the agent's presence (status = UserStatus code). */
    StandInServer.Response heartBeat(StandInServer.Request req) {
        JSONObject agent = agentOf(store, req);
        if (agent == null) return StandInServer.Response.of(result(1, USER_INVAIL));
        if (req.get("status") != null) agent.put("onlineStatus", Integer.parseInt(req.get("status")));
        return StandInServer.Response.of(result(0, 0));
    }

    /** recMsg: hands out (and forgets) the messages queued for this login. */
    StandInServer.Response receive(StandInServer.Request req) {
        Login l = logins.get(req.get("sut"));
        if (l == null || !l.cid.equals(req.get("cid"))) return jsonp(result(1, USER_INVAIL));
        JSONObject r = result(0, 0);
        r.put("recTicket", String.valueOf(++l.recTicket));
        r.put("msgs", new JSONArray(new ArrayList<Object>(l.queue)));
        l.queue.clear();
        return jsonp(r);
    }

    /** createSession: the open session of the agent and buyer toId, or a new one. */
    StandInServer.Response createSession(StandInServer.Request req) {
        JSONObject agent = agentOf(store, req);
        String customerId = req.get("toId");
        if (agent == null) return jsonp(result(1, USER_INVAIL));
        if (store.findBy("chatBuyers", "customerId", customerId) == null) return jsonp(result(1, SESSION_INVAIL));
        JSONObject s = session(agent.getString("userId"), customerId, req.params.getOrDefault("positionId", "1"));
        JSONObject r = result(0, 0);
        r.put("sid", s.getString("sid"));
        r.put("customerId", customerId);
        return jsonp(r);
    }

    StandInServer.Response getSession(StandInServer.Request req) {
        JSONObject agent = agentOf(store, req);
        if (agent == null) return jsonp(result(1, USER_INVAIL));
        JSONObject s = store.findBy("chatSessions", "sid", req.get("sid"));
        if (s == null || !agent.getString("userId").equals(s.getString("csrId"))) return jsonp(result(1, SESSION_INVAIL));
        JSONObject r = result(0, 0);
        r.put("sid", s.getString("sid"));
        r.put("customerId", s.getString("customerId"));
        return jsonp(r);
    }

    /** sendMsg: the agent writes to the buyer of session sid (refused for a blacklisted buyer). */
    StandInServer.Response send(StandInServer.Request req) {
        Login l = logins.get(req.get("sut"));
        if (l == null) return jsonp(result(1, USER_INVAIL));
        JSONObject s = store.findBy("chatSessions", "sid", req.get("sid"));
        if (s == null || s.getBooleanValue("closed") || !l.csrId.equals(s.getString("csrId"))) {
            return jsonp(result(1, SESSION_INVAIL));
        }
        if (blacklisted(l.csrId, s.getString("customerId"))) return jsonp(result(1, BLACKLISTED));
        JSONObject m = new JSONObject(true);
        m.put("msgId", nextMsgId());
        m.put("sessionId", s.getString("sid"));
        m.put("csrId", l.csrId);
        m.put("customerId", s.getString("customerId"));
        // the app escapes "%" as "%25" for the server to decode
        m.put("messageBody", req.get("messageBody").replace("%25", "%"));
        m.put("messageType", req.get("type") == null ? 100 : Integer.parseInt(req.get("type")));
        m.put("sendType", 2);
        m.put("sendTime", now());
        m.put("read", false);
        m.put("offline", false);
        messages().add(m);
        queue(l.csrId, entry(m, l.cid), null);
        JSONObject r = result(0, 0);
        r.put("msgId", String.valueOf(m.get("msgId")));
        r.put("sendTime", m.getString("sendTime"));
        r.put("messageType", String.valueOf(m.get("messageType")));
        r.put("csrId", l.csrId);
        return jsonp(r);
    }

    /** The messages of agent csrId (with buyer customerId, if given), newest first. */
    List<JSONObject> conversation(String csrId, String customerId) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : messages()) {
            JSONObject m = (JSONObject) o;
            if (csrId.equals(m.getString("csrId"))
                    && (customerId == null || customerId.equals(m.getString("customerId")))) list.add(m);
        }
        list.sort((a, b) -> b.getString("sendTime").compareTo(a.getString("sendTime")) != 0
                ? b.getString("sendTime").compareTo(a.getString("sendTime"))
                : Long.compare(b.getLongValue("msgId"), a.getLongValue("msgId")));
        return list;
    }

    static String text(JSONObject m) {
        JSONObject t = new JSONObject(true);
        for (String k : new String[]{"msgId", "sessionId", "csrId", "customerId", "messageBody", "messageType", "sendType", "sendTime", "fileType"}) {
            t.put(k, m.get(k));
        }
        return t.toJSONString();
    }

    /** hisMsg: page curPage (from 1) of rows messages, newest first, each as JSON text. */
    StandInServer.Response history(StandInServer.Request req) {
        JSONObject agent = agentOf(store, req);
        if (agent == null) return jsonp(result(1, USER_INVAIL));
        int page = Integer.parseInt(req.params.getOrDefault("curPage", "1"));
        int rows = Integer.parseInt(req.params.getOrDefault("rows", "10"));
        List<JSONObject> all = conversation(agent.getString("userId"), req.get("customerId"));
        JSONArray msg = new JSONArray();
        for (int i = (page - 1) * rows; i < Math.min(all.size(), page * rows); i++) msg.add(text(all.get(i)));
        JSONObject r = result(0, 0);
        r.put("total", all.size());
        r.put("msg", msg);
        return jsonp(r);
    }

    /** offlineMsg: the buyers' messages kept while the agent was offline (then no longer offline). */
    StandInServer.Response offline(StandInServer.Request req) {
        JSONObject agent = agentOf(store, req);
        if (agent == null) return jsonp(result(1, USER_INVAIL));
        JSONArray list = new JSONArray();
        for (JSONObject m : conversation(agent.getString("userId"), req.get("customerId"))) {
            if (m.getBooleanValue("offline")) {
                list.add(text(m));
                m.put("offline", false);
            }
        }
        JSONObject r = result(0, 0);
        r.put("resultList", list);
        return jsonp(r);
    }

    /** readedNotice: the agent has read buyer customerId's messages; his other logins are told. */
    StandInServer.Response readNotice(StandInServer.Request req) {
        Login l = logins.get(req.get("sut"));
        if (l == null) return jsonp(result(1, USER_INVAIL));
        String customerId = req.get("customerId");
        for (JSONObject m : conversation(l.csrId, customerId)) {
            if (m.getIntValue("sendType") == 1) m.put("read", true);
        }
        JSONObject body = new JSONObject(true);
        body.put("customerId", customerId);
        body.put("readTime", now());
        JSONObject note = new JSONObject(true);
        note.put("msgId", nextMsgId());
        note.put("csrId", l.csrId);
        note.put("customerId", customerId);
        note.put("messageBody", body.toJSONString());
        note.put("messageType", 15);
        note.put("sendType", 3);
        note.put("sendTime", body.getString("readTime"));
        queue(l.csrId, entry(note, l.cid), l);
        return jsonp(result(0, 0));
    }

    /**
     * A buyer as the contact lists give it (ContractsParse fields): groupId is his group of this
     * agent (the blacklist group if blacklisted, 0 if in none), customerNickname the agent's remark.
     */
    JSONObject contact(String csrId, String customerId) {
        JSONObject b = store.findBy("chatBuyers", "customerId", customerId);
        if (b == null) return null;
        JSONObject c = new JSONObject(true);
        for (String k : new String[]{"customerId", "memberId", "customerName", "logoURL", "online", "customerType"}) {
            c.put(k, b.get(k));
        }
        c.put("groupId", 0);
        c.put("customerNickname", "");
        for (Object o : store.list("chatContacts")) {
            JSONObject m = (JSONObject) o;
            if (csrId.equals(m.getString("csrId")) && customerId.equals(m.getString("customerId"))) {
                c.put("groupId", m.get("groupId"));
                c.put("customerNickname", m.getString("customerNickname"));
            }
        }
        if (blacklisted(csrId, customerId)) {
            for (Object o : store.list("chatContactGroups")) {
                JSONObject g = (JSONObject) o;
                if (csrId.equals(g.getString("csrId")) && g.getIntValue("groupType") == 2) c.put("groupId", g.get("id"));
            }
        }
        return c;
    }

    /** A contact list asked with a stale chat ticket: refused, with an empty list for the parsers. */
    static StandInServer.Response staleList() {
        JSONObject r = result(1, USER_INVAIL);
        r.put("data", new JSONArray());
        return StandInServer.Response.of(r);
    }

    static StandInServer.Response data(Object list) {
        JSONObject r = new JSONObject(true);
        r.put("data", list);
        return StandInServer.Response.of(r);
    }

    /** history.action: the buyers the agent has had sessions with; num = their offline messages. */
    StandInServer.Response recentContacts(StandInServer.Request req) {
        JSONObject agent = agentOf(store, req);
        if (agent == null) return staleList();
        String csrId = agent.getString("userId");
        JSONArray list = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (Object o : store.list("chatSessions")) {
            String customerId = ((JSONObject) o).getString("customerId");
            if (!csrId.equals(((JSONObject) o).getString("csrId")) || seen.contains(customerId)) continue;
            seen.add(customerId);
            JSONObject c = contact(csrId, customerId);
            if (c == null) continue;
            int num = 0;
            for (JSONObject m : conversation(csrId, customerId)) num += m.getBooleanValue("offline") ? 1 : 0;
            c.put("num", num);
            list.add(c);
        }
        return data(list);
    }

    /** groups.action: the agent's groups with their member counts. */
    StandInServer.Response groups(StandInServer.Request req) {
        JSONObject agent = agentOf(store, req);
        if (agent == null) return staleList();
        String csrId = agent.getString("userId");
        JSONArray list = new JSONArray();
        for (Object o : store.list("chatContactGroups")) {
            JSONObject g = (JSONObject) o;
            if (!csrId.equals(g.getString("csrId"))) continue;
            int total = 0, online = 0;
            boolean black = g.getIntValue("groupType") == 2;
            for (Object p : store.list(black ? "chatBlacklist" : "chatContacts")) {
                JSONObject m = (JSONObject) p;
                if (!csrId.equals(m.getString("csrId")) || !black && g.getIntValue("id") != m.getIntValue("groupId")) continue;
                total++;
                JSONObject b = store.findBy("chatBuyers", "customerId", m.getString("customerId"));
                if (b != null && b.getBooleanValue("online")) online++;
            }
            JSONObject out = new JSONObject(true);
            out.put("id", g.get("id"));
            out.put("groupName", g.get("groupName"));
            out.put("groupType", g.get("groupType"));
            out.put("onlineNum", online);
            out.put("totalNum", total);
            out.put("createTime", g.get("createTime"));
            list.add(out);
        }
        return data(list);
    }

    /** members.action?groupId=N: the buyers in that group of the agent. */
    StandInServer.Response members(StandInServer.Request req) {
        JSONObject agent = agentOf(store, req);
        if (agent == null) return staleList();
        String csrId = agent.getString("userId");
        JSONArray list = new JSONArray();
        for (Object o : store.list("chatContacts")) {
            JSONObject m = (JSONObject) o;
            if (csrId.equals(m.getString("csrId")) && String.valueOf(m.get("groupId")).equals(req.get("groupId"))) {
                JSONObject c = contact(csrId, m.getString("customerId"));
                if (c != null) list.add(c);
            }
        }
        return data(list);
    }

    /** blacklist/getlist.action: the buyers the agent has blacklisted. */
    StandInServer.Response blacklist(StandInServer.Request req) {
        JSONObject agent = agentOf(store, req);
        if (agent == null) return staleList();
        String csrId = agent.getString("userId");
        JSONArray list = new JSONArray();
        for (Object o : store.list("chatBlacklist")) {
            JSONObject b = (JSONObject) o;
            if (csrId.equals(b.getString("csrId"))) {
                JSONObject c = contact(csrId, b.getString("customerId"));
                if (c != null) list.add(c);
            }
        }
        return data(list);
    }

    /**
     * getProductInfo?pmInfoId=: a product as the chat shows it (ProductForIm): yhdPrice the shop's
     * price, promPrice the running discount's price if any. The chat screen asks without a ticket
     * (its URL is not one the app signs); a request with a ticket must carry a valid one and gets
     * only its merchant's products.
     */
    StandInServer.Response productInfo(StandInServer.Request req) {
        JSONObject user = store.userOf(req);
        JSONObject r = new JSONObject(true);
        if (user == null && req.get("ticketId") != null) {
            r.put("code", -999);
            return StandInServer.Response.of(r);
        }
        JSONObject p = store.findBy("products", "pmInfoId", req.get("pmInfoId"));
        if (p == null || user != null && !String.valueOf(p.get("merchantId")).equals(String.valueOf(user.get("merchantId")))) {
            r.put("code", 1);
            r.put("codeMsg", "商品不存在");
            return StandInServer.Response.of(r);
        }
        String price = String.valueOf(p.get("productNonMemberPrice"));
        JSONObject d = new JSONObject(true);
        d.put("productId", String.valueOf(p.get("productId")));
        d.put("title", p.getString("productName"));
        d.put("yhdPrice", price);
        d.put("promPrice", price);
        JSONObject promotions = store.data.getJSONObject("promotions");
        for (Object o : promotions == null ? new JSONArray() : promotions.getJSONArray("discounts")) {
            JSONObject prom = (JSONObject) o;
            if (prom.getIntValue("status") == 1 && String.valueOf(prom.get("pmInfoId")).equals(req.get("pmInfoId"))) {
                d.put("promPrice", String.valueOf(prom.get("productPromPrice")));
            }
        }
        d.put("imgUrl", p.getString("productImgUrl"));
        r.put("code", 0);
        r.put("data", d.toJSONString());
        return StandInServer.Response.of(r);
    }

    /** For tests: a buyer's message (see the top of this file). */
    StandInServer.Response buyerSends(StandInServer.Request req) {
        String customerId = req.get("customerId");
        if (store.findBy("chatBuyers", "customerId", customerId) == null) return StandInServer.Response.of(result(1, 0));
        String csrId = "10001";
        for (Object o : store.list("chatSessions")) {
            JSONObject s = (JSONObject) o;
            if (customerId.equals(s.getString("customerId")) && !s.getBooleanValue("closed")) csrId = s.getString("csrId");
        }
        JSONObject s = session(csrId, customerId, "1");
        JSONObject agent = store.findBy("chatAgents", "userId", csrId);
        boolean agentOffline = agent == null || agent.getIntValue("onlineStatus") == OFFLINE;
        JSONObject m = new JSONObject(true);
        m.put("msgId", nextMsgId());
        m.put("sessionId", s.getString("sid"));
        m.put("csrId", csrId);
        m.put("customerId", customerId);
        m.put("messageBody", req.get("messageBody"));
        m.put("messageType", req.get("messageType") == null ? 100 : Integer.parseInt(req.get("messageType")));
        m.put("sendType", 1);
        m.put("sendTime", now());
        m.put("read", false);
        m.put("offline", agentOffline);
        if (m.getIntValue("messageType") == 100) messages().add(m);
        if (!agentOffline) queue(csrId, entry(m, null), null);
        return StandInServer.Response.of(m);
    }
}
