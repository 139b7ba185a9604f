package com.solnodor.sellersbussiness.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.login.view.LoginActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Following the app from screen to screen: waiting with the main looper's clock running (so the
 * app's delayed posts run too), the next screen the app started, and what a screen or dialog shows.
 */
public final class Screens {
    private Screens() {
    }

    /** Like AppTest.waitUntil, but each round also moves the main looper's clock on by 50 ms. */
    public static void waitFor(BooleanSupplier done) {
        // Up to 20 s of wall time with at least 10 ms of sleep a round, so the main clock advances
        // at most about 100 s (2000 rounds of 50 ms).
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the app to start its next screen, which must be `screen` (null: any), and returns its intent. */
    public static Intent nextStarted(Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        // The intent is kept inside the lambda because getNextStartedActivity removes it from the
        // queue; a second call would return the next one or null.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (screen != null) assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Builds, shows and resumes the screen an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The cast is unchecked, so a wrong T shows up as ClassCastException at the caller.
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next screen the app starts (it must be `screen`), opened. */
    public static <T extends Activity> T follow(Class<T> screen) {
        return open(nextStarted(screen));
    }

    /** The texts of the visible text views under a view, in layout order, joined by " | ". */
    public static String shown(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not VISIBLE hides its whole subtree, INVISIBLE as well as GONE.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so no empty field appears between separators; an EditText
        // counts as a TextView here.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** What the last dialog the app showed says, if it is showing; else null. */
    public static String dialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so a closed earlier dialog cannot match.
        return d == null || !d.isShowing() ? null : shown(d.getWindow().getDecorView());
    }

    /** Waits until the app shows a dialog that contains `text`, and returns that dialog. */
    public static Dialog waitForDialog(String text) {
        waitFor(() -> dialogShown() != null && dialogShown().contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the login screen, types the name and password, sets its two options (auto-login, chat)
     * and taps "登录", as a user does; returns the login screen.
     */
    public static LoginActivity logIn(String name, String password, boolean autoLogin, boolean chat) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the screen's posted and delayed start-up work before the fields are set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((CheckBox) login.findViewById(R.id.auto_login_chk)).setChecked(autoLogin);
        ((CheckBox) login.findViewById(R.id.auto_login_im_chk)).setChecked(chat);
        ((EditText) login.findViewById(R.id.name_edit_text)).setText(name);
        ((EditText) login.findViewById(R.id.pwd_edit_text)).setText(password);
        // Only clicks; the caller waits for whatever the login leads to.
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    /** Calls a stand-in path (its test routes, or an app endpoint) and returns the body. */
    public static String standIn(String path) {
        try {
            // A different host from AppTest's server calls; failures and error statuses become
            // IllegalStateException.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://seller.shop.example" + path).openConnection();
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
