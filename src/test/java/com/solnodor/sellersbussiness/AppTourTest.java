package com.solnodor.sellersbussiness;

import static com.solnodor.sellersbussiness.support.Screens.follow;
import static com.solnodor.sellersbussiness.support.Screens.shown;
import static com.solnodor.sellersbussiness.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.solnodor.sellersbussiness.butler.home.view.AdvertisementActivity;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.home.view.StartActivity;
import com.solnodor.sellersbussiness.butler.login.view.LoginActivity;
import com.solnodor.sellersbussiness.support.AppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the README's ./start shows it: from the launcher (StartActivity, with
 * MyApplication) through the splash and the opening-screen ads to the login screen, a login as the
 * sample seller (seller01, with the layout's options: auto-login and the chat login), and the main
 * screen with each of its five tabs. Each step prints "[tour] ..." with what the screen shows, and
 * is drawn to TARGET/tour/NN-name.png. It runs in the normal test run too: every screen must come up.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTourTest extends AppTest {
    private int step;

    /**
     * Counts the step, prints what the content shows and draws the whole window to a PNG. A failed
     * screenshot is only printed, never thrown, so a screen that cannot be drawn still lets the
     * tour go on.
     */
    private void report(String name, Activity screen, View content) {
        step++;
        System.out.println("[tour] " + step + " " + name + ": " + shown(content));
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a layout pass for what just changed
            View root = screen.getWindow().getDecorView();
            // A window not laid out yet has width or height 0, and createBitmap throws on that;
            // the catch below turns it into a printed note.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The tour.dir system property picks the folder; without it the folder is target/tour,
            // relative to the working directory.
            File dir = new File(System.getProperty("tour.dir", "target/tour"));
            dir.mkdirs();
            // Each run of characters other than ASCII letters and digits becomes one "-". For
            // example, step 1 "StartActivity (splash)" gives "01-StartActivity-splash-.png", and
            // "MainActivity tab 首页 Home (…)" keeps only the ASCII parts.
            File png = new File(dir, String.format("%02d-%s.png", step, name.replaceAll("[^A-Za-z0-9]+", "-")));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable e) {
            System.out.println("[tour]   (no screenshot: " + e + ")");
        }
    }

    /** Lets the screen load: waits until what it shows has stayed the same for a second of app time. */
    private static void settle(View content) {
        // One-element arrays, because the lambda may only capture effectively final locals. The
        // first reading compares against null, so counting starts at 0; any change resets it to 0,
        // and 20 equal readings in a row end the wait.
        String[] last = {null};
        int[] same = {0};
        waitFor(() -> {
            String now = shown(content);
            same[0] = now.equals(last[0]) ? same[0] + 1 : 0;
            last[0] = now;
            return same[0] >= 20;
        });
    }

    @Test
    public void fromTheLauncherThroughTheLoginToTheFiveTabs() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        report("StartActivity (splash)", start, start.getWindow().getDecorView());

        AdvertisementActivity ads = follow(AdvertisementActivity.class);
        ViewPager pager = ads.findViewById(R.id.vp);
        // The adapter is set later than setup, and getCount below would throw on a null adapter.
        waitFor(() -> pager.getAdapter() != null);
        report("AdvertisementActivity (" + pager.getAdapter().getCount() + " ads)", ads, ads.getWindow().getDecorView());
        // The timer button leaves the ads for the login screen.
        ads.findViewById(R.id.timer).performClick();

        LoginActivity login = follow(LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((EditText) login.findViewById(R.id.name_edit_text)).setText("seller01");
        ((EditText) login.findViewById(R.id.pwd_edit_text)).setText("seller01pass");
        report("LoginActivity", login, login.getWindow().getDecorView());
        login.findViewById(R.id.loginBtn).performClick();

        MainActivity main = follow(MainActivity.class);
        int[] tabs = {R.id.bar_shouye, R.id.bar_tool, R.id.bar_chat, R.id.bar_tongzhi, R.id.bar_my};
        String[] names = {"首页 Home", "工具 Tools", "聊天 Chat", "通知 Notices", "我的 Me"};
        List<String> failed = new ArrayList<>();
        // Each tab runs in its own try, so one failing tab doesn't stop the others; all failures
        // are listed by the assert after the loop.
        for (int i = 0; i < tabs.length; i++) {
            try {
                Fragment before = current(main);
                main.findViewById(tabs[i]).performClick();
                // Comparing with the fragment from before the click makes the wait end only once
                // the clicked tab's own fragment is in fl_content and has its view.
                waitFor(() -> current(main) != null && current(main) != before && current(main).getView() != null);
                settle(current(main).getView());
                report("MainActivity tab " + names[i] + " (" + current(main).getClass().getSimpleName() + ")", main,
                        current(main).getView());
            } catch (Throwable e) {
                failed.add(names[i] + ": " + e);
                System.out.println("[tour] MainActivity tab " + names[i] + " FAILED: " + e);
            }
        }
        assertTrue("tabs that failed: " + failed, failed.isEmpty());
        assertEquals(MainActivity.class, main.getClass());
    }

    private static Fragment current(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }
}
