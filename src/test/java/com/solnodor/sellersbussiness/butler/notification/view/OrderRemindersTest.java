/*
 * Tests the order reminders kept in the local CommonMsgEntity table as the notices tab shows and
 * changes them: unread counts per kind, one kind's list newest first, opening an order from a row,
 * marking everything read, and deleting checked reminders on the edit screen. Each test empties
 * the table with noReminders, stores its own rows with storeReminder, and then drives the screens
 * through openCategory and openKind. At the end it reads the table back through stored() to check
 * what the screens wrote.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.CommonMsgEntity;
import com.solnodor.sellersbussiness.butler.order.view.OrderDetailActivity;
import com.solnodor.sellersbussiness.support.Screens;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The order reminders stored from pushes, by kind; mark all read; bulk delete. */
public class OrderRemindersTest extends NoticeTest {

    /**
     * Selector.orderBy with true sorts by time descending, so index 0 is the newest row; the
     * get(2) and get(0)/get(1) assertions depend on this order.
     */
    private static List<CommonMsgEntity> stored() throws Exception {
        return DbKit.getDatabase().findAll(Selector.from(CommonMsgEntity.class).orderBy("time", true));
    }

    /**
     * The category screen from openCategory must be passed in; tapping a row of its
     * notification_listview replaces it with a NotificationOrderListFragment, which is waited for
     * until its view exists.
     */
    private static Fragment openKind(MainActivity main, Fragment cate, int row) {
        tapRow((ListView) cate.getView().findViewById(R.id.notification_listview), row);
        Screens.waitFor(() -> shownIn(main) instanceof NotificationOrderListFragment && shownIn(main).getView() != null);
        return shownIn(main);
    }

    /** Counts per kind, the reminders of one kind newest first, and "一键已读". */
    @Test
    public void remindersByKindAndMarkAllRead() throws Exception {
        signIn();
        // The rows are stored before MainActivity is built, so the unread counter it fills during
        // setup already covers them.
        noReminders();
        storeReminder(CommonMsgEntity.ORDER_REMIND, 7001, false, 1000);
        storeReminder(CommonMsgEntity.ORDER_REMIND, 7002, false, 2000);
        storeReminder(CommonMsgEntity.PAY_REMIND, 7001, false, 3000);
        storeReminder(CommonMsgEntity.PAY_CANCEL_ORDER_REMIND, 7003, true, 4000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three of the four rows are stored unread (the cancel reminder is stored read), so the
        // counter reads 3.
        assertEquals("3", ((TextView) main.findViewById(R.id.order_totalnum)).getText().toString());

        Fragment cate = openCategory(main, 0);
        // Only kinds with unread rows show a number: two unread placed-order reminders and one
        // unread payment reminder; the cancel kind shows none.
        assertEquals("订单提醒 | 一键已读 | 下单提醒 | 2 | 取消订单提醒 | 付款提醒 | 1", Screens.shown(cate.getView()));

        Fragment placed = openKind(main, cate, 0);
        View list = placed.getView().findViewById(R.id.dialog_set_close);
        // The rows sit in the view with id dialog_set_close, which becomes visible once the kind's
        // reminders have loaded.
        Screens.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertTrue(Screens.shown(placed.getView()).startsWith("下单提醒 | 编辑 | "));
        assertTrue(Screens.shown(list).contains("订单7002下单成功 | 2024-05-20 10:00:00 | 订单7001下单成功"));
        // Position 1 opens 7002, the newest placed-order reminder, which the shown text lists
        // first.
        tapRow((ListView) list, 1);
        assertEquals(7002L, Screens.nextStarted(OrderDetailActivity.class).getLongExtra("orderId", 0));
        // Sorted newest first, the rows are 7003 (4000), 7001 payment (3000), 7002 (2000) and 7001
        // placed (1000), so index 2 is the row that was just tapped.
        assertTrue(stored().get(2).isHasRead());

        // action_image returns to the category screen; a new fragment is shown, so cate is looked
        // up again instead of reusing the old reference.
        placed.getView().findViewById(R.id.action_image).performClick();
        Screens.waitFor(() -> shownIn(main) instanceof NotificationOrderCateFragment && shownIn(main).getView() != null);
        cate = shownIn(main);
        cate.getView().findViewById(R.id.bar_right_text).performClick();
        // After "一键已读" the counts and the button itself drop out of the shown text, which marks
        // the end of the update.
        Screens.waitFor(() -> Screens.shown(shownIn(main).getView()).equals("订单提醒 | 下单提醒 | 取消订单提醒 | 付款提醒"));
        for (CommonMsgEntity e : stored()) assertTrue(e.isHasRead());
        // With nothing unread, the tab counter is hidden instead of showing 0.
        assertEquals(View.GONE, main.findViewById(R.id.order_totalnum).getVisibility());
    }

    /** "编辑" on a kind's list; the checked reminders are deleted after confirming. */
    @Test
    public void checkedRemindersAreDeleted() throws Exception {
        MainActivity main = signedInMain();
        noReminders();
        // Both cancel sub-kinds are listed under the cancel kind (row 1); the placed-order
        // reminder 7006 stays out of that list and survives the delete.
        storeReminder(CommonMsgEntity.NOT_PAY_CANCEL_ORDER_REMIND, 7004, false, 1000);
        storeReminder(CommonMsgEntity.PAY_CANCEL_ORDER_REMIND, 7005, false, 2000);
        storeReminder(CommonMsgEntity.ORDER_REMIND, 7006, false, 3000);

        Fragment cancelled = openKind(main, openCategory(main, 0), 1);
        cancelled.getView().findViewById(R.id.header_title_text).performClick();
        Intent edit = Screens.nextStarted(NotificationOrderEditListActivity.class);
        // For the cancel kind, the edit screen receives subMsgType "-1" as a string extra.
        assertEquals("-1", edit.getStringExtra("subMsgType"));
        NotificationOrderEditListActivity screen = Screens.open(edit);
        ListView rows = screen.findViewById(R.id.noti_order_edit_list);
        // the screen loads its list on resume and once more 100 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Screens.waitFor(() -> rows.getVisibility() == View.VISIBLE);
        assertTrue(Screens.shown(rows).contains("订单7005被取消 | 2024-05-20 10:00:00 | 订单7004被取消"));

        screen.findViewById(R.id.deleteBtn).performClick();
        // Deleting with nothing checked only shows this prompt; the prompt is dismissed before a
        // row is checked.
        assertTrue(Screens.dialogShown().startsWith("您还未勾选任何消息!"));
        ShadowDialog.getLatestDialog().dismiss();

        // Checks row 1, which is 7005, the newer of the two cancel reminders.
        tapRow(rows, 1);
        screen.findViewById(R.id.deleteBtn).performClick();
        Screens.waitForDialog("确认删除吗?").findViewById(R.id.positiveButton).performClick();
        Screens.waitFor(() -> Screens.shown(rows).contains("订单7004被取消") && !Screens.shown(rows).contains("订单7005"));
        // 7005 is gone; the two remaining rows, newest first, are 7006 and 7004.
        List<CommonMsgEntity> left = stored();
        assertEquals(2, left.size());
        assertEquals(Long.valueOf(7006), left.get(0).getSoId());
        assertEquals(Long.valueOf(7004), left.get(1).getSoId());
    }
}
