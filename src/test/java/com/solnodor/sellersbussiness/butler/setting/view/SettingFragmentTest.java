/*
 * Checks the Me tab of the main screen. openMeTab signs in, builds MainActivity and taps the tab,
 * and content returns whichever fragment then fills the content frame. The first test walks the
 * tab's items: the version text, the logout confirmation, and the help, reminder and account
 * pages. The second test puts a file into the cache directory, cancels and then confirms the
 * clear-cache dialog, and toggles the push switch twice, reading the flags back from the stored
 * user row. Both helpers are package-level and are reused by the reminder test.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.h5.faq.H5FAQ;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.support.AppTest;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The "我的" tab, its items and what they open; the cache and push rules behind two of them. */
public class SettingFragmentTest extends AppTest {

    /** Signs in, opens the main screen and taps its "我的" tab. */
    static MainActivity openMeTab() {
        // Signing in first means the user row and the preferences exist before the screen is
        // built.
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bar_my).performClick();
        // The main looper is paused in these tests, so the tab's posted work runs only once the
        // looper is advanced by 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return main;
    }

    static Fragment content(MainActivity main) {
        // Fragment transactions are posted to the main looper. Idling it first makes the lookup
        // see the latest switch.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    private static User user() throws Exception {
        // Reads the row afresh from the database on each call, so each assertion sees the flags as
        // they were last written.
        return DbKit.getDatabase().findFirst(Selector.from(User.class).where("userId", "=", "10001"));
    }

    @Test
    public void meTabItemsOpenTheirPages() {
        MainActivity main = openMeTab();
        assertTrue(content(main) instanceof SettingFragment);
        // The version label must show the application's version name.
        assertEquals(MyApplication.appVersionName, ((TextView) main.findViewById(R.id.version_text)).getText().toString());

        main.findViewById(R.id.logout_button).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.alert_confirm_quit_message),
                ((TextView) ask.findViewById(com.solnodor.sellersbussiness.platform.R.id.message)).getText().toString());
        // Declining the quit prompt only closes the dialog.
        ask.findViewById(com.solnodor.sellersbussiness.platform.R.id.negativeButton).performClick();
        assertFalse(ask.isShowing());

        main.findViewById(R.id.help_layout).performClick();
        // Help starts the H5FAQ activity, and only the intent's target class is checked.
        assertEquals(H5FAQ.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.message_layout).performClick();
        assertTrue(content(main) instanceof SettingRemindFragment);
        // The reminder page's back icon returns to the settings fragment in the same frame.
        main.findViewById(R.id.about_return_icon).performClick();
        assertTrue(content(main) instanceof SettingFragment);

        main.findViewById(R.id.account_layout).performClick();
        assertTrue(content(main) instanceof SettingUserInfoFragment);
    }

    @Test
    public void clearCacheAsksFirstAndPushSwitchIsStored() throws Exception {
        MainActivity main = openMeTab();
        // The file sits in a subfolder, so clearing the cache must also remove nested files.
        File cached = new File(main.getCacheDir(), "img/logo.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        main.findViewById(R.id.cache_layout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling must leave the file in place.
        ask.getWindow().findViewById(R.id.cancelBt_dialog).performClick();
        assertTrue(cached.exists());
        main.findViewById(R.id.cache_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.confirm_dialog).performClick();
        assertFalse(cached.exists());
        // After the clear is confirmed, a further dialog reports the result.
        assertEquals("缓存已清除", ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow()
                .findViewById(R.id.netAboutMsg_dialog2)).getText().toString());

        main.findViewById(R.id.push_layout).performClick();
        // One tap turns push off. Both the general and the order flag are stored as 1, and the
        // order row is hidden.
        assertEquals(1, user().getPushFlag());
        assertEquals(1, user().getOrderPushFlag());
        assertEquals(android.view.View.GONE, main.findViewById(R.id.order_push_layout).getVisibility());
        // A second tap turns both back on, stored as 0.
        main.findViewById(R.id.push_layout).performClick();
        assertEquals(0, user().getPushFlag());
        assertEquals(0, user().getOrderPushFlag());
    }
}
