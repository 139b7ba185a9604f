/*
 * Tests the floating tip against buyer messages that GetMsgService delivers. The tip starts
 * hidden. It shows the buyer's remark on the first new message and adds a count from the second. A
 * tap hides it, zeroes the conversation's unread count and opens ChatActivity for that buyer. The
 * test needs chatSignIn, a saved TalkRecordsEntity for the buyer, and both services started before
 * buyerSends. The record and received helpers are package-private static, so other tests in this
 * package can use them.
 */
package com.solnodor.sellersbussiness.butler.common.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.ChatTestBase;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMessageBean;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.ChatMessageResult;
import com.solnodor.sellersbussiness.butler.im.view.ChatActivity;
import com.solnodor.sellersbussiness.platform.bean.model.TranObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The floating tip that tells of a buyer's new message outside the chat screens. */
public class FlightMsgTipServiceTest extends ChatTestBase {

    static TalkRecordsEntity record() throws Exception {
        // Looks up the conversation record for buyer 30001, which this test saves below.
        return DbKit.getDatabase().findFirst(Selector.from(TalkRecordsEntity.class).where("userId", "=", "30001"));
    }

    /** The receive service has handed the message on (its broadcast to the screens). */
    static boolean received(String body) {
        // Every broadcast sent so far is scanned, not only the latest, so a match anywhere returns
        // true.
        for (Intent i : shadowOf(MyApplication.getInstance()).getBroadcastIntents()) {
            if (!"com.solnodor.sellersbussiness.message".equals(i.getAction())) continue;
            @SuppressWarnings("unchecked")
            TranObject<ChatMessageResult> msg = (TranObject<ChatMessageResult>) i.getSerializableExtra("chatmessage");
            // Each broadcast with this action is expected to carry a chatmessage extra whose
            // object holds msgs; the match is on message body only.
            for (ChatMessageBean m : msg.object.msgs) {
                if (body.equals(m.messageBody)) return true;
            }
        }
        return false;
    }

    @Test
    public void tipCountsABuyersMessagesAndOpensHisChat() throws Exception {
        chatSignIn();
        // an earlier conversation with the buyer, with unread messages
        TalkRecordsEntity earlier = new TalkRecordsEntity();
        earlier.setCsrId("10001");
        earlier.setUserId("30001");
        earlier.setUerName("buyer_lily");
        earlier.setCsrRemark("老客户丽丽");
        // The stored unread count of 2 is not what the tip shows: after one new message the text
        // is the remark alone, and after two it ends in (2).
        earlier.setNoReadNum(2);
        DbKit.getDatabase().saveBindingId(earlier);
        // MainActivity.onStart starts the tip; the receive service runs
        FlightMsgTipService tip = Robolectric.buildService(FlightMsgTipService.class).create().startCommand(0, 1).get();
        assertEquals(View.GONE, tip.mFloatLayout.getVisibility());
        Robolectric.buildService(GetMsgService.class).create().startCommand(0, 1);

        buyerSends("30001", "在吗？", 100);
        waitUntil(() -> tip.mFloatLayout.getVisibility() == View.VISIBLE);
        assertEquals("老客户丽丽", tip.msgTipView.getText().toString());
        buyerSends("30001", "想问下尺码", 100);
        waitUntil(() -> "老客户丽丽(2)".equals(tip.msgTipView.getText().toString()));

        // The tap does three things: it hides the tip, zeroes the record's unread count, and
        // starts ChatActivity with the buyer as cusinfo.
        tip.msgTipView.performClick();
        assertEquals(View.GONE, tip.mFloatLayout.getVisibility());
        assertEquals(0, record().getNoReadNum());
        Intent chat = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        RecentContractsEntity buyer = (RecentContractsEntity) chat.getSerializableExtra("cusinfo");
        assertEquals("30001", buyer.getUserId());
        assertEquals("老客户丽丽", buyer.getCsrRemark());

        // while the chat screen is shown the tip stays hidden
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        buyerSends("30001", "好的", 100);
        // The test waits until the new message has been broadcast, so the tip has had its chance
        // to react before its visibility is checked.
        waitShown(() -> received("好的"));
        assertEquals(View.GONE, tip.mFloatLayout.getVisibility());
    }
}
