/*
 * Tests OrderMessageHandle by passing it push beans built by hand. On the signed-in main screen, a
 * push is saved as an unread CommonMsgEntity and raises the order count on the notices tab. Passed
 * to sendNotification with the application context, a push is saved and posts an ongoing
 * notification. A push of unknown kind is neither saved nor notified, and a user whose
 * orderPushFlag is set gets the record but no notification. Each test calls signIn or
 * signedInMain, then noReminders, before any push, and reads the first stored row as the push just
 * sent.
 */
package com.solnodor.sellersbussiness.butler.common.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMessageBean;
import com.solnodor.sellersbussiness.butler.im.bean.entity.CommonMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.butler.notification.view.NoticeTest;
import com.solnodor.sellersbussiness.support.Screens;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * An order push (chat message of type SYSTEM_PUSH_MSG whose body carries soId and the
 * reminder kind as msgType) is stored as a reminder, rings, and shows on the notices tab; in the
 * background it raises a notification instead.
 */
public class OrderPushTest extends NoticeTest {

    /**
     * msgId is soId * 10 + kind, so each soId and kind pair with a kind below 10 gets its own id;
     * push(8003, 7) gives 80037. The body is JSON text joined by hand: soId and kind go in as bare
     * numbers, and the two ids go in as quoted strings.
     */
    private static ChatMessageBean push(long soId, int kind) {
        ChatMessageBean bean = new ChatMessageBean();
        bean.messageType = MessageType.SYSTEM_PUSH_MSG;
        bean.msgId = soId * 10 + kind;
        bean.sendTime = "2024-05-20 10:30:00";
        bean.messageBody = "{\"soId\":" + soId + ",\"msgType\":" + kind + ",\"merchantId\":\"20001\",\"endUserId\":\"30001\"}";
        return bean;
    }

    private static List<CommonMsgEntity> stored() throws Exception {
        // The true flag to orderBy asks xUtils for descending order on the time column, so index 0
        // is the newest reminder.
        return DbKit.getDatabase().findAll(Selector.from(CommonMsgEntity.class).orderBy("time", true));
    }

    /** Robolectric plays no sound; it is told the reminder sound lasts 300 ms. */
    @Before
    public void soundsPlay() {
        // Each media source reports a 300 ms duration and no preparation delay, so the reminder
        // sound can be prepared and played to its end in the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @Test
    public void pushOnTheNoticesTabIsStoredAndCounted() throws Exception {
        MainActivity main = signedInMain();
        noReminders();
        main.findViewById(R.id.bar_tongzhi).performClick();
        // The test waits for the notices tab to show its rows before pushing, so the later change
        // in the count comes from the push alone.
        Screens.waitFor(() -> Screens.shown(main.findViewById(R.id.fl_content)).contains("订单提醒 | 后台通知"));

        // handleMsg gets the activity, which is the on-screen path; the expected text then has 1
        // between the two row labels.
        new OrderMessageHandle(main).handleMsg(push(8001, CommonMsgEntity.ORDER_REMIND));
        Screens.waitFor(() -> Screens.shown(main.findViewById(R.id.fl_content)).contains("订单提醒 | 1 | 后台通知"));
        assertEquals("1", ((TextView) main.findViewById(R.id.order_totalnum)).getText().toString());
        CommonMsgEntity saved = stored().get(0);
        // The stored message text is built from the soId in the push body.
        assertEquals("订单8001下单成功", saved.getMessage());
        assertEquals(CommonMsgEntity.ORDER_REMIND, saved.getSubMsgType());
        assertFalse(saved.isHasRead());
    }

    /** In the background (GetMsgService) a push raises the ongoing notification with the unread total. */
    @Test
    public void pushInTheBackgroundRaisesANotification() throws Exception {
        signIn();
        noReminders();
        MyApplication app = MyApplication.getInstance();
        // This is the background path: sendNotification is called with the application, not an
        // activity.
        new OrderMessageHandle(app).sendNotification(push(8002, CommonMsgEntity.PAY_REMIND));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The assertions read the notification posted under id 0; its content text carries the
        // unread total, which is 1 after one push.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("您有1条未读订单消息", shadowOf(n).getContentText().toString());
        // The ongoing flag bit must be set; the system uses it for notifications the user cannot
        // swipe away.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("订单8002已支付", stored().get(0).getMessage());
    }

    /** A push of an unknown kind is not stored; with order pushes switched off there is no notification. */
    @Test
    public void unknownKindsAreDroppedAndSwitchedOffPushesStaySilent() throws Exception {
        signIn();
        noReminders();
        MyApplication app = MyApplication.getInstance();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A push of kind 7 must be dropped: nothing is stored and no notification exists under id
        // 0.
        new OrderMessageHandle(app).sendNotification(push(8003, 7));
        assertTrue(stored().isEmpty());
        assertNull(shadowOf(nm).getNotification(0));

        // Sets orderPushFlag to 1 on the signed-in user's row and writes only that column; the
        // next push must still be stored but must not notify.
        User user = DbKit.getDatabase().findFirst(Selector.from(User.class).where("userId", "=", "10001"));
        user.setOrderPushFlag(1);
        DbKit.getDatabase().update(user, "orderPushFlag");
        new OrderMessageHandle(app).sendNotification(push(8004, CommonMsgEntity.NOT_PAY_CANCEL_ORDER_REMIND));
        assertEquals("订单8004被取消", stored().get(0).getMessage());
        assertNull(shadowOf(nm).getNotification(0));
    }
}
