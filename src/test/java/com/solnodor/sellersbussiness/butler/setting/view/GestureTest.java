/*
 * Exercises gesture-pattern unlocking and setup under Robolectric, using the Screens helpers to
 * log in and follow started activities. loggedInWithGesture writes settingGesture 1 and a gesture
 * string straight into the stored User row. Tests pass it either a raw pattern or its MD5, and the
 * start-up test shows a raw one reads back as its MD5 by the time the advertisement screen is up.
 * draw turns a digit string into touch events on a pattern pad. Each test then checks the next
 * started activity, hint texts, and the fields storedUser re-reads.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import static com.solnodor.sellersbussiness.support.Screens.follow;
import static com.solnodor.sellersbussiness.support.Screens.logIn;
import static com.solnodor.sellersbussiness.support.Screens.nextStarted;
import static com.solnodor.sellersbussiness.support.Screens.waitFor;
import static com.solnodor.sellersbussiness.support.Screens.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.home.view.AdvertisementActivity;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.home.view.StartActivity;
import com.solnodor.sellersbussiness.butler.login.view.LoginActivity;
import com.solnodor.sellersbussiness.platform.util.Encode;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Unlocking with the gesture pattern (at the start and after the background timeout), and setting it. */
public class GestureTest extends AppTest {

    private static User storedUser() throws Exception {
        // This returns the first User row with userId 10001, the row these tests change after
        // seller01 logs in.
        return DbKit.getDatabase().findFirst(Selector.from(User.class).where("userId", "=", "10001"));
    }

    /** seller01 has logged in before (auto-login on) and set the pattern `gesture` (as stored). */
    private static Intent loggedInWithGesture(String gesture) throws Exception {
        logIn("seller01", "seller01pass", true, false);
        // The intent the login started is returned so callers can build MainActivity from it.
        Intent main = nextStarted(MainActivity.class);
        User user = storedUser();
        user.setSettingGesture(1);
        user.setGesture(gesture);
        // Only the two changed columns are written back.
        DbKit.getDatabase().update(user, "settingGesture", "gesture");
        return main;
    }

    /** Draws a pattern (nodes 1-9, row by row) on a pattern pad with the finger. */
    private static void draw(View pad, String pattern) {
        // Node positions come from the pad's size, so drawing waits until layout has given it a
        // width.
        waitFor(() -> pad.getWidth() > 0);
        // A cell is a third of the smaller side, making the grid a centred square. On a 900x1200
        // pad the cell is 300 and the vertical offset is (1200 - 900) / 2 = 150.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            // Each digit maps to node 1 to 9.
            int node = pattern.charAt(i) - '0';
            // The column is (node-1)%3 and the row is (node-1)/3. Node 6 on that pad has column 2
            // and row 1, giving x = 0 + 2.5*300 = 750 and y = 150 + 1.5*300 = 600.
            float x = (pad.getWidth() - 3 * cell) / 2 + ((node - 1) % 3 + 0.5f) * cell;
            float y = (pad.getHeight() - 3 * cell) / 2 + ((node - 1) / 3 + 0.5f) * cell;
            // The first node gets a down event and the others get moves, all with the same
            // timestamp t.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // The up event at the last node ends the stroke; a one-node pattern gets a down and
            // then an up.
            if (i == pattern.length() - 1) pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Test
    public void theStartAsksForThePatternAndTheRightOneOpensTheMainScreen() throws Exception {
        loggedInWithGesture("12369");
        Robolectric.buildActivity(StartActivity.class).setup();
        AdvertisementActivity ads = follow(AdvertisementActivity.class);
        waitFor(() -> ads.findViewById(R.id.timer).isShown());
        assertEquals(Encode.MD5("12369"), storedUser().getGesture());
        // Tapping the timer leaves the advertisement screen, which then starts the verify screen.
        ads.findViewById(R.id.timer).performClick();

        GestureVerifyActivity verify = follow(GestureVerifyActivity.class);
        TextView name = verify.findViewById(R.id.gesture_logo_tv);
        // The verify screen shows a masked account name once it has loaded.
        waitFor(() -> "索诺多******".equals(name.getText().toString()));
        draw(verify.lockView, "12369");
        // Only the matching pattern starts MainActivity.
        nextStarted(MainActivity.class);
    }

    @Test
    public void aWrongPatternIsRefusedAndForgettingItSwitchesItOffForTheLoginScreen() throws Exception {
        // The MD5 is stored directly, in the form the verify screen compares against.
        loggedInWithGesture(Encode.MD5("12369"));
        GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
        draw(verify.lockView, "1235");
        assertEquals("手势密码错误，请重新绘制", ((TextView) verify.findViewById(R.id.gesture_setting_hint_text)).getText().toString());
        // A wrong pattern only changes the hint and starts nothing.
        assertNull(shadowOf(verify).getNextStartedActivity());

        verify.findViewById(R.id.gesture_verify_forget_lock_tv).performClick();
        nextStarted(LoginActivity.class);
        // Forgetting the pattern opens the login screen and clears settingGesture in the database.
        assertEquals(0, storedUser().getSettingGesture());
    }

    @Test
    public void comingBackAfterMoreThanAMinuteInTheBackgroundAsksForThePattern() throws Exception {
        Intent intent = loggedInWithGesture(Encode.MD5("12369"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The "openad" preferences hold the exit time that the resume compares against.
        SharePreferenceUtil openad = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "openad");

        main.pause().stop();
        // A 30-second absence starts nothing on resume.
        openad.setExitSystemDate(new Date(System.currentTimeMillis() - 30 * 1000));
        main.restart().start().resume();
        // The condition is always true, which gives waitFor one pass before the check.
        waitFor(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        main.pause().stop();
        // A two-minute absence starts the verify screen and finishes MainActivity.
        openad.setExitSystemDate(new Date(System.currentTimeMillis() - 2 * 60 * 1000));
        main.restart().start().resume();
        nextStarted(GestureVerifyActivity.class);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void setsThePatternFromTheAccountPageOfTheMeTab() throws Exception {
        logIn("seller01", "seller01pass", true, false);
        MainActivity main = follow(MainActivity.class);
        main.findViewById(R.id.bar_my).performClick();
        // The me tab's views appear only after the tab switch, so each one is waited for before it
        // is clicked.
        waitFor(() -> main.findViewById(R.id.account_layout) != null);
        main.findViewById(R.id.account_layout).performClick();
        waitFor(() -> main.findViewById(R.id.setting_gesture_layout) != null);
        main.findViewById(R.id.setting_gesture_layout).performClick();

        GestureActivity gesture = follow(GestureActivity.class);
        ((ToggleButton) gesture.findViewById(R.id.setting_gesture_toggle)).setChecked(true);
        GestureEditActivity edit = follow(GestureEditActivity.class);
        waitFor(() -> edit.lockView != null);
        draw(edit.lockView, "1478");
        // The first drawing is only held, and the hint asks for a second one.
        assertEquals("请再次绘制手势密码", edit.hintText.getText().toString());
        draw(edit.lockView, "1478");
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        assertEquals(1, storedUser().getSettingGesture());
        // The saved pattern is stored as its MD5, alongside settingGesture 1.
        assertEquals(Encode.MD5("1478"), storedUser().getGesture());
    }

    @Test
    public void aPatternNeedsFourNodesAndTheSameTwiceAndCanBeSwitchedOff() throws Exception {
        loggedInWithGesture(Encode.MD5("12369"));
        GestureEditActivity edit = Robolectric.buildActivity(GestureEditActivity.class).setup().get();
        waitFor(() -> edit.lockView != null);
        // Three nodes are refused for being under the four-node minimum.
        draw(edit.lockView, "123");
        assertEquals("至少连接4个点，请重新绘制", edit.hintText.getText().toString());
        draw(edit.lockView, "1478");
        draw(edit.lockView, "1479");
        // A second drawing that differs from the first is refused, and the stored pattern stays
        // unchanged.
        assertEquals("与上一次绘制不一致，请重新绘制", edit.hintText.getText().toString());
        assertEquals(Encode.MD5("12369"), storedUser().getGesture());

        GestureActivity gesture = Robolectric.buildActivity(GestureActivity.class).setup().get();
        // With a pattern set, the edit row is shown.
        assertEquals(View.VISIBLE, gesture.findViewById(R.id.edit_gesture_layout).getVisibility());
        ((ToggleButton) gesture.findViewById(R.id.setting_gesture_toggle)).setChecked(false);
        waitForDialog("手势密码已关闭");
        // Switching the toggle off raises a dialog and clears settingGesture.
        assertEquals(0, storedUser().getSettingGesture());
    }
}
