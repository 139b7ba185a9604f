/*
 * Logs in through the login screen, follows to MainActivity, and compares the two ways out. The
 * back key, after its confirm dialog, finishes the activity and ends the ticket on the server. It
 * also marks the app as exited, keeps the stored user's auto-login flag at 1 and leaves no alarm
 * scheduled. Logout from the 我的 tab, after its own dialog, also ends the ticket, but clears the
 * stored user id, sets the flag to 0 and opens LoginActivity. storedUser reads user 10001 from the
 * app database.
 */
package com.solnodor.sellersbussiness.butler.home.view;

import static com.solnodor.sellersbussiness.support.Screens.follow;
import static com.solnodor.sellersbussiness.support.Screens.logIn;
import static com.solnodor.sellersbussiness.support.Screens.nextStarted;
import static com.solnodor.sellersbussiness.support.Screens.standIn;
import static com.solnodor.sellersbussiness.support.Screens.waitFor;
import static com.solnodor.sellersbussiness.support.Screens.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.KeyEvent;

import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.login.view.LoginActivity;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Leaving with the back key keeps the account for auto-login; logging out in "我的" forgets it. */
public class ExitAndLogoutTest extends AppTest {

    private static SharePreferenceUtil userinfo() {
        return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "userinfo");
    }

    private static User storedUser() throws Exception {
        return DbKit.getDatabase().findFirst(Selector.from(User.class).where("userId", "=", "10001"));
    }

    private static MainActivity loggedIn() {
        // logIn gets true and false as its boolean arguments, after which the back-key test finds
        // the auto-login flag at 1.
        logIn("seller01", "seller01pass", true, false);
        return follow(MainActivity.class);
    }

    @Test
    public void theBackKeyLogsOutOnTheServerAndClosesTheAppKeepingAutoLogin() throws Exception {
        MainActivity main = loggedIn();
        // The ticket is saved before leaving so the server can be asked afterwards whether it is
        // still valid.
        String ticket = userinfo().getCommonticket();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForDialog("确定要退出1号管家吗？").findViewById(R.id.positiveButton).performClick();

        waitFor(main::isFinishing);
        // validateTicket answering "false" shows that the server ended this ticket.
        assertEquals("false", standIn("/app/common/validateTicket?ticketId=" + ticket));
        assertTrue(userinfo().isExit());
        assertEquals(1, storedUser().getAutoLoginFlg());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // No alarm is left scheduled after the exit.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void logoutInTheMeTabForgetsTheAccountAndOpensTheLoginScreen() throws Exception {
        MainActivity main = loggedIn();
        String ticket = userinfo().getCommonticket();
        main.findViewById(R.id.bar_my).performClick();
        // The 我的 tab builds its view later, so the wait holds until the logout button exists and
        // has its click listener.
        waitFor(() -> main.findViewById(R.id.logout_button) != null && main.findViewById(R.id.logout_button).hasOnClickListeners());
        main.findViewById(R.id.logout_button).performClick();
        waitForDialog("确定要退出当前账号吗？").findViewById(R.id.positiveButton).performClick();

        // The next started screen must be LoginActivity.
        nextStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("false", standIn("/app/common/validateTicket?ticketId=" + ticket));
        // After logout the stored user id reads as an empty string, not null.
        assertEquals("", userinfo().getUserId());
        assertEquals(0, storedUser().getAutoLoginFlg());
    }
}
