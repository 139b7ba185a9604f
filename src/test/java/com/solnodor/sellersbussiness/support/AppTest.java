package com.solnodor.sellersbussiness.support;

import static org.junit.Assert.fail;

import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.butler.login.biz.LoginManager;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the app's Robolectric tests: the app runs with its own MyApplication against the stand-in
 * server, with the main looper paused; waitUntil idles the main looper while the app's worker
 * threads and HTTP calls finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void showLog() {
        // Sends the app's android.util.Log output to the test's standard output.
        ShadowLog.stream = System.out;
    }

    /**
     * Robolectric keeps the app's static fields from one test to the next, where a real start has
     * none: the keys KeyUtils caches are dropped, so the next test's application loads them anew,
     * and the chat singleton is dropped.
     */
    @After
    public void forgetStatics() {
        KeyUtils.setUcKey(null);
        KeyUtils.setSalt(null);
        KeyUtils.setVisitorServiceSalt(null);
        // the chat singleton keeps the context (and so the preferences) of the test that made it
        com.solnodor.sellersbussiness.butler.im.biz.ChatManager.chatManager = null;
        // so does the menu-permission checker, through the preferences it writes hasPermission to
        org.robolectric.util.ReflectionHelpers.setStaticField(com.solnodor.sellersbussiness.butler.common.util.PermissionValidateUtil.class, "permissionValidateUtil", null);
        // and the database, which would stay the first test's (each test's app has its own files)
        org.robolectric.util.ReflectionHelpers.setStaticField(com.solnodor.sellersbussiness.butler.common.util.DbKit.class, "db", null);
        // and the event bus, whose subscribers (screens, services) would still get the next test's events
        org.robolectric.util.ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        // and the two HTTP clients (the stale-session interceptor signs in again into its context's
        // preferences), the gesture check and the buyer lookup
        for (Class<?> c : new Class<?>[] {com.solnodor.sellersbussiness.butler.common.http.BulterHttpUtils.class,
                com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils.class}) {
            org.robolectric.util.ReflectionHelpers.setStaticField(c, "defaultHttp", null);
            org.robolectric.util.ReflectionHelpers.setStaticField(c, "spu", null);
        }
        org.robolectric.util.ReflectionHelpers.setStaticField(com.solnodor.sellersbussiness.butler.common.util.GestureValidateUtil.class, "gestureValidateUtil", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.solnodor.sellersbussiness.butler.common.util.ContactBuyerUtil.class, "contactBuyerUtil", null);
    }

    /**
     * Waits up to 20 s of wall time; each round first runs the main-looper tasks due now, so
     * results posted from worker threads apply before the check, then sleeps 20 ms.
     */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The test fails rather than hanging when the condition never holds.
        fail("timed out");
    }

    /** What the stand-in server holds now (its data, as JSON). */
    protected static com.alibaba.fastjson.JSONObject serverData() {
        return com.alibaba.fastjson.JSON.parseObject(serverGet("/standin/data"));
    }

    /** Puts the stand-in server's data back to the data file's content. */
    protected static void resetServer() {
        serverGet("/standin/reset");
    }

    /** The parameters of the last request the app sent to this path of the stand-in server. */
    protected static com.alibaba.fastjson.JSONObject lastRequest(String path) {
        return com.alibaba.fastjson.JSON.parseObject(serverGet("/standin/last?path=" + path));
    }

    private static String serverGet(String path) {
        try {
            // An error status makes getInputStream throw; that and any connection failure end up
            // as IllegalStateException.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://seller.example" + path).openConnection();
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs in as the sample data's seller through the app's own LoginManager (key exchange, login,
     * merchant check), without the chat login; the screens a test needs are then built by the test.
     */
    protected static void signIn() {
        MyApplication app = MyApplication.getInstance();
        // Login encrypts its fields with ucKey, so this waits for the application to load the key.
        waitUntil(() -> app.getUcKey() != null);
        // An array, since the anonymous callback can only capture effectively final locals.
        boolean[] done = new boolean[1];
        LoginManager.getInstance(app).login("seller01", "seller01pass", 0, 1, app, new LoginManager.LoginCallBack() {
            @Override
            public void loginFailedCallback() {
                fail("sign-in refused");
            }

            @Override
            public void loginSuccessCallback() {
                done[0] = true;
            }
        });
        // The wait ends on the success callback or once userinfo holds a non-empty Tdif, whichever
        // comes first.
        waitUntil(() -> done[0] || !android.text.TextUtils.isEmpty(new SharePreferenceUtil(app, "userinfo").getTdif()));
    }
}
