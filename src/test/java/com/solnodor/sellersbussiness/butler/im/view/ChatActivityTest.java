/*
 * Drives ChatActivity against the chat test server after a chat sign-in. The static helpers open
 * the screen for a buyer through a cusinfo extra, scan the message list's adapter for a text,
 * press send with a raw touch pair, and look up what the server recorded in its chatMessages list.
 * ChatCheckOrderActivityTest reuses open and serverMessage. The tests cover history loading and
 * read reports, quick phrases, emoji and sending, a send answer that lands after a reload, the
 * refusals for a blacklisted buyer and for empty or too-long input, and the product or order
 * header pushed while the buyer browses.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.ChatTestBase;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Chatting with a buyer in ChatActivity. */
public class ChatActivityTest extends ChatTestBase {

    /**
     * Builds the buyer as a RecentContractsEntity and passes it in the cusinfo extra. setup() runs
     * the activity to resumed, and the controller is returned so callers can get() the activity.
     */
    static ActivityController<ChatActivity> open(String customerId, String name) {
        RecentContractsEntity buyer = new RecentContractsEntity();
        buyer.setUserId(customerId);
        buyer.setUerName(name);
        Intent intent = new Intent(MyApplication.getInstance(), ChatActivity.class).putExtra("cusinfo", buyer);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    static ListView messages(ChatActivity a) {
        return (ListView) a.findViewById(R.id.chatrecords);
    }

    static boolean shows(ChatActivity a, String text) {
        ListView list = messages(a);
        // Walks the adapter rather than the child views, so rows that are not laid out yet still
        // count. Items that are not ChatMsgEntity, null included, are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatMsgEntity && ((ChatMsgEntity) item).getMessage().contains(text)) return true;
        }
        return false;
    }

    /**
     * Sends a down touch and then an up touch at (0,0) with one timestamp, the pair a tap
     * produces, instead of calling performClick.
     */
    static void touchSend(ChatActivity a) {
        View send = a.findViewById(R.id.chat_send);
        long t = SystemClock.uptimeMillis();
        send.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Returns the first server record whose messageBody contains the text, or null, so tests can
     * poll it until a send arrives.
     */
    static JSONObject serverMessage(String text) {
        for (Object o : serverData().getJSONArray("chatMessages")) {
            JSONObject m = (JSONObject) o;
            if (m.getString("messageBody").contains(text)) return m;
        }
        return null;
    }

    @Test
    public void chatShowsHistorySendsTextEmojiAndPhrasesAndReportsRead() {
        chatSignIn();
        // This is sent before the screen opens, so the message is still unread when the chat
        // loads, and the screen has to report it read.
        buyerSends("30001", "在吗？", 100);
        ChatActivity a = open("30001", "buyer_lily").get();
        assertEquals("buyer_lily", ((TextView) a.findViewById(R.id.chat_cusname)).getText().toString());
        // history from the stand-in, and the unread message is reported read
        waitShown(() -> shows(a, "这件衣服有L码吗") && shows(a, "有的，L码有货"));
        // The server sets read only after the screen reports the message read.
        waitUntil(() -> serverMessage("在吗？").getBooleanValue("read"));
        // the session is kept where the chat screen looks for it
        assertEquals("5001", new SharePreferenceUtil(a, "sessionmap").get("10001_30001"));

        EditText input = (EditText) a.findViewById(R.id.chat_editmessage);
        // a quick phrase, then an emoji, go into the input
        a.findViewById(R.id.quick_response).performClick();
        waitShown(() -> a.findViewById(R.id.quick_reponse_container).getVisibility() == View.VISIBLE);
        ListView phrases = (ListView) a.findViewById(R.id.quickResponseList);
        // Position 1 picks the second row of the phrase list; no view is passed.
        phrases.performItemClick(null, 1, 1);
        assertEquals("亲，今天下单明天发货哦", input.getText().toString());
        a.findViewById(R.id.faces).performClick();
        waitShown(() -> a.findViewById(R.id.chat_face_container).getVisibility() == View.VISIBLE);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.face_viewpager);
        // The first face page is the pager's child 0. Its first cell's view is built from the
        // adapter and clicked, which appends a token whose path starts with Constants.FACE_PATH,
        // set in the base setup.
        GridView page = (GridView) pager.getChildAt(0);
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        assertTrue(input.getText().toString().endsWith("#[face/gif/01.gif]#"));

        touchSend(a);
        // The send is asynchronous, so the server's list is polled until the message appears.
        waitUntil(() -> serverMessage("今天下单明天发货") != null);
        JSONObject sent = serverMessage("今天下单明天发货");
        assertEquals(2, sent.getIntValue("sendType"));
        assertEquals("30001", sent.getString("customerId"));
        // The face token typed into the input is turned into a path before sending, so the stored
        // body holds im/face/gif/01.gif.
        assertTrue(sent.getString("messageBody").contains("im/face/gif/01.gif"));
        assertTrue(shows(a, "今天下单明天发货"));
        // A successful send clears the input.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void aSendsAnswerIsKeptForItsMessageWhenTheChatReloadsMeanwhile() throws Exception {
        chatSignIn();
        ChatActivity a = open("30001", "buyer_lily").get();
        waitShown(() -> shows(a, "有的，L码有货"));
        ((EditText) a.findViewById(R.id.chat_editmessage)).setText("好的，马上发货");
        touchSend(a);
        // the message goes into the list on a worker thread; the main thread has not drawn it yet
        while (!shows(a, "马上发货")) Thread.sleep(10);
        // the list draws the new row, which sends it; the chat reloads before the answer
        ListView list = messages(a);
        // The list wraps its rows adapter in a HeaderViewListAdapter, so the wrapped adapter is
        // used to reach the last message row without the header offset.
        Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        rows.getView(rows.getCount() - 1, null, list);
        // refreshDate reloads the chat after the row was drawn and before the send's answer
        // arrives.
        a.refreshDate();
        waitShown(() -> serverMessage("马上发货") != null);
        // The msgId the server gave the message is looked up locally; finding a stored row with
        // the right text shows the answer was matched to its message and not lost in the reload.
        long msgId = serverMessage("马上发货").getLongValue("msgId");
        waitShown(() -> stored(msgId) != null);
        assertTrue(stored(msgId).getMessage().contains("马上发货"));
    }

    /**
     * Returns the locally stored message with this msgId, or null while it is not stored yet. A
     * DbException is rethrown unchecked so it fails the test.
     */
    private static ChatMsgEntity stored(long msgId) {
        try {
            return DbKit.getDatabase().findFirst(Selector.from(ChatMsgEntity.class).where("msgId", "=", msgId));
        } catch (DbException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void refusedForBlacklistedBuyerAndNothingSentWhenEmptyOrTooLong() {
        chatSignIn();
        ChatActivity a = open("30003", "buyer_zhao").get();
        // Waiting for the session stored under 10001_30003 makes sure the screen is ready before
        // the sends are tried.
        waitUntil(() -> new SharePreferenceUtil(a, "sessionmap").get("10001_30003") != null);
        EditText input = (EditText) a.findViewById(R.id.chat_editmessage);
        // Counting the server's messages first lets the end of the test prove that none of the
        // three attempts reached it.
        int before = serverData().getJSONArray("chatMessages").size();

        // The first press is with an empty input and must send nothing.
        touchSend(a);
        StringBuilder longText = new StringBuilder();
        // 801 characters exceed the 500-character limit named in the toast, which triggers the
        // too-long refusal.
        for (int i = 0; i < 801; i++) longText.append('x');
        input.setText(longText);
        touchSend(a);
        assertEquals("您输入的内容过长,请重新输入,必须少于500个字!", ShadowToast.getTextOfLatestToast());

        input.setText("你好");
        touchSend(a);
        // This third send passes the local checks and is refused by the server for a blacklisted
        // buyer; the refused row then shows its failure mark.
        waitShown(() -> "抱歉，该顾客已被列入黑名单分组中，无法发送消息".equals(ShadowToast.getTextOfLatestToast()));
        waitShown(() -> {
            // Child views are searched here because the failure mark exists only on rows that are
            // drawn.
            for (int i = 0; i < messages(a).getChildCount(); i++) {
                View fail = messages(a).getChildAt(i).findViewById(R.id.send_fail_text);
                if (fail != null && fail.getVisibility() == View.VISIBLE) return true;
            }
            return false;
        });
        assertEquals(before, serverData().getJSONArray("chatMessages").size());
        assertFalse(shows(a, "x"));
        // The buyer's earlier message is still on the server; only the new send was refused.
        assertNotNull(serverMessage("请问什么时候发货"));
    }

    /**
     * Reads the text of view id inside the given container view.
     */
    static String text(ChatActivity a, int container, int id) {
        return ((TextView) a.findViewById(container).findViewById(id)).getText().toString();
    }

    /** The order or product the buyer is looking at, pushed by the chat server, heads the chat. */
    @Test
    public void productAndOrderTheBuyerLooksAtHeadTheChat() {
        chatSignIn();
        // Starts GetMsgService so that pushes from the chat server reach the app. Messages of type
        // 13 carry, as JSON, the order or product the buyer is viewing.
        Robolectric.buildService(com.solnodor.sellersbussiness.butler.common.service.GetMsgService.class).create().startCommand(0, 1);
        ChatActivity a = open("30001", "buyer_lily").get();

        // With pmInfoId 99999999 the product lookup fails; the network toast shows and the header
        // stays hidden.
        buyerSends("30001", "{\"orderCode\":\"0\",\"pmInfoId\":\"99999999\",\"customerId\":\"30001\"}", 13);
        waitShown(() -> "网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.seeing_product_or_order).getVisibility());

        // A pmInfoId with orderCode "0" shows the product card with its name, price 59.0 and
        // discount price 49.0.
        buyerSends("30001", "{\"orderCode\":\"0\",\"pmInfoId\":\"80030001\",\"customerId\":\"30001\"}", 13);
        waitShown(() -> a.findViewById(R.id.seeing_product).getVisibility() == View.VISIBLE
                && "纯棉短袖T恤 男款 白色".equals(text(a, R.id.seeing_product, R.id.product_name)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.seeing_product_or_order).getVisibility());
        assertEquals("59.0", text(a, R.id.seeing_product, R.id.product_price));
        assertEquals("49.0", text(a, R.id.seeing_product, R.id.discount_price));

        // An orderCode with pmInfoId "0" switches to the order card and hides the product card.
        buyerSends("30001", "{\"orderCode\":\"SO202405200001\",\"pmInfoId\":\"0\",\"customerId\":\"30001\"}", 13);
        waitShown(() -> a.findViewById(R.id.seeing_order).getVisibility() == View.VISIBLE
                && "SO202405200001".equals(text(a, R.id.seeing_order, R.id.order_id)));
        assertEquals(View.GONE, a.findViewById(R.id.seeing_product).getVisibility());
        assertEquals("待发货", text(a, R.id.seeing_order, R.id.order_status));
        assertEquals("李丽,13800000001,上海市浦东新区世纪大道100号", text(a, R.id.seeing_order, R.id.order_message));
        // folded to one line with the pull handle, and the order code can be copied
        a.findViewById(R.id.pull_align).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.seeing_order_align).getVisibility());
        assertEquals("SO202405200001", text(a, R.id.seeing_order_align, R.id.order_id));
        // Unfolding the line again and pressing copy leaves the order code on the clipboard.
        a.findViewById(R.id.seeing_order_align).performClick();
        a.findViewById(R.id.seeing_order).findViewById(R.id.order_id_copy).performClick();
        assertEquals("SO202405200001", ((android.content.ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
    }
}
