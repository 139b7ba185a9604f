/*
 * Tests GetMsgService's polling of received messages. In the foreground, a buyer's message goes
 * out as a broadcast carrying a TranObject of ChatMessageResult, and the server's queue for the
 * login is then empty. With isOnBack set, a message instead raises a system notification and is
 * counted unread on the buyer's TalkRecordsEntity. A ticket that is no longer valid comes back as
 * a broadcast message with result and errorCode set. Each test calls chatSignIn before starting
 * the service.
 */
package com.solnodor.sellersbussiness.butler.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;

import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.im.ChatTestBase;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMessageBean;
import com.solnodor.sellersbussiness.butler.im.bean.vo.ChatMessageResult;
import com.solnodor.sellersbussiness.platform.bean.model.TranObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The background service receives buyers' messages (recMsg): to the screens, or as a notification. */
public class GetMsgServiceTest extends ChatTestBase {

    /**
     * Returns the last message of the first matching broadcast, not of the newest one; returns
     * null while no broadcast with the message action has been sent.
     */
    private static ChatMessageBean lastBroadcastMessage() {
        for (Intent i : shadowOf(MyApplication.getInstance()).getBroadcastIntents()) {
            if ("com.solnodor.sellersbussiness.message".equals(i.getAction())) {
                @SuppressWarnings("unchecked")
                TranObject<ChatMessageResult> msg = (TranObject<ChatMessageResult>) i.getSerializableExtra("chatmessage");
                return msg.object.msgs.get(msg.object.msgs.size() - 1);
            }
        }
        return null;
    }

    @Test
    public void buyersMessageGoesToTheScreensOrIntoANotification() throws Exception {
        chatSignIn();
        Robolectric.buildService(GetMsgService.class).create().startCommand(0, 1);
        buyerSends("30001", "这件有现货吗？", 100);
        // The service polls on its own, so the test waits for the broadcast rather than reading it
        // at once.
        waitUntil(() -> lastBroadcastMessage() != null);
        ChatMessageBean m = lastBroadcastMessage();
        assertEquals("这件有现货吗？", m.messageBody);
        assertEquals("30001", m.customerId);
        // handed out once: the stand-in's queue for this login is empty again
        assertTrue(standIn("/csr/inshop/recMsg?sut=" + userinfo().getTicket() + "&cid=" + userinfo().getCid()).contains("\"msgs\":[]"));

        // with the app in the background: a system notification, and the conversation counts it unread
        userinfo().setIsOnBack(true);
        // Buyer 30002 did not send the first message, so the unread count of 1 below comes from
        // this message alone.
        buyerSends("30002", "我已经付款了", 100);
        NotificationManager nm = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(nm).getAllNotifications().size() > 0);
        // The ticker text is the name seller01, a colon, then the message body.
        assertEquals("seller01:我已经付款了", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
        TalkRecordsEntity tr = DbKit.getDatabase().findFirst(Selector.from(TalkRecordsEntity.class).where("userId", "=", "30002"));
        assertEquals(1, tr.getNoReadNum());
        assertEquals("我已经付款了", tr.getLastNoReadMessage());
    }

    @Test
    public void lostChatLoginIsReportedToTheScreens() {
        chatSignIn();
        // Replacing the ticket before the service starts makes its first poll fail. The failure
        // arrives as a broadcast message whose result and errorCode are set instead of a buyer's
        // text.
        userinfo().setTicket("stale-ticket");
        Robolectric.buildService(GetMsgService.class).create().startCommand(0, 1);
        waitUntil(() -> lastBroadcastMessage() != null);
        ChatMessageBean m = lastBroadcastMessage();
        assertEquals(1, m.result);
        assertEquals(11101, m.errorCode);
    }
}
