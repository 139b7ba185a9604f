package com.solnodor.sellersbussiness.butler.notification.view;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.CommonMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.butler.notification.provider.NotificationBusinessDelegate;
import com.solnodor.sellersbussiness.support.AppTest;
import com.solnodor.sellersbussiness.support.Screens;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Base of the notice tests: the user signs in, opens the notices tab of MainActivity and picks a
 * category. The notice cache (a singleton) and the stand-in's data start afresh in each test, as
 * on a fresh start of the app; noReminders() empties the stored order reminders.
 */
public abstract class NoticeTest extends AppTest {

    /**
     * NotificationBusinessDelegate is a singleton that outlives a single test. Its cache and its
     * deleted and marked-read flags are reset so that one test's deletes and marks don't steer the
     * next. The getAndReset results are discarded because only the reset is wanted.
     */
    @Before
    public void freshNotices() throws DbException {
        resetServer();
        NotificationBusinessDelegate.getInstance().clearAllCache();
        NotificationBusinessDelegate.getInstance().getAndResetHasDeleted();
        NotificationBusinessDelegate.getInstance().getAndResetHasMarkedRead();
    }

    @After
    public void forgetEvents() {
        // Sticky events stay posted after a test and would be delivered to the next test's
        // subscribers as they register.
        EventBus.getDefault().removeAllStickyEvents();
    }

    protected static MainActivity signedInMain() {
        // Signing in comes first, so MainActivity starts with a ticket already stored.
        signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static Fragment shownIn(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    protected static void tapRow(ListView list, int position) {
        // Builds a fresh view for the row and passes the position as both the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The notices tab, then row 0 ("订单提醒") or 1 ("后台通知"); returns the screen shown. */
    protected static Fragment openCategory(MainActivity main, int row) {
        main.findViewById(R.id.bar_tongzhi).performClick();
        // Fragment transactions run later, so this waits until the top fragment is shown and its
        // view exists.
        Screens.waitFor(() -> shownIn(main) instanceof NotificationTopCateFragment && shownIn(main).getView() != null);
        Fragment top = shownIn(main);
        tapRow((ListView) top.getView().findViewById(R.id.ws_listview), row);
        // Waits for a fragment other than top, meaning the tapped category has replaced it.
        Screens.waitFor(() -> shownIn(main) != top && shownIn(main).getView() != null);
        return shownIn(main);
    }

    /** An order reminder as OrderMessageHandle stores it for a push of the signed-in user. */
    protected static CommonMsgEntity storeReminder(int subType, long soId, boolean read, long time) throws DbException {
        CommonMsgEntity e = new CommonMsgEntity();
        e.setUserId("10001");
        e.setMsgType(MessageType.SYSTEM_PUSH_MSG.getMsgType());
        e.setSubMsgType(subType);
        e.setSoId(soId);
        e.setMessage("订单" + soId + (subType == 1 ? "下单成功" : subType == 2 ? "已支付" : "被取消"));
        e.setTime(new Date(time));
        e.setDate("2024-05-20 10:00:0" + (time % 10));
        e.setHasRead(read);
        DbKit.getDatabase().saveBindingId(e);
        return e;
    }

    protected static void noReminders() throws DbException {
        // Dropping and recreating the table empties it, leaving no reminders from earlier runs.
        DbUtils db = DbKit.getDatabase();
        db.dropTable(CommonMsgEntity.class);
        db.createTableIfNotExist(CommonMsgEntity.class);
    }
}
