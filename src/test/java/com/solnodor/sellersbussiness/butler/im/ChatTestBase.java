package com.solnodor.sellersbussiness.butler.im;

import static org.junit.Assert.fail;

import android.text.TextUtils;

import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.im.biz.ChatRunnable;
import com.solnodor.sellersbussiness.butler.login.biz.LoginManager;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the chat tests: signs in with the chat login (as LoginActivity does with its chat box
 * checked), lets a buyer write through the stand-in's test route, and ends the chat receive loop
 * (it runs on its own thread, with static state) after each test, as leaving the app would.
 */
public abstract class ChatTestBase extends AppTest {

    @Before
    public void freshChatState() {
        resetServer();
        // MainActivity sets it (for the test screen's width) before any chat screen can open
        Constants.FACE_PATH = "face/gif/";
        Constants.CHAT_STATUS = 103;
        // the new-message sound (Robolectric's media player plays what it is told it can)
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource("android.resource://"
                        + MyApplication.getInstance().getPackageName() + "/" + com.solnodor.sellersbussiness.R.raw.gj_sound_ticktock),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stopChat() throws Exception {
        // isStop asks the loop to end. Wait up to 10 s for it to stop, then clear recTicket so the
        // next test's login starts without it.
        ChatRunnable.isStop = true;
        long end = System.currentTimeMillis() + 10000;
        while (ChatRunnable.isRunning && System.currentTimeMillis() < end) Thread.sleep(50);
        ChatRunnable.recTicket = null;
    }

    /**
     * Like waitUntil, but also lets the main looper's clock run on, so delayed posts (the screens'
     * postDelayed, layout frames) happen.
     */
    protected static void waitShown(java.util.function.BooleanSupplier done) {
        waitUntil(() -> {
            // Each poll moves the main looper's clock 50 ms forward.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    protected static SharePreferenceUtil userinfo() {
        return new SharePreferenceUtil(MyApplication.getInstance(), "userinfo");
    }

    /** Signs in as seller01 with the chat login (checkIMAccess, loginV4). */
    protected static void chatSignIn() {
        MyApplication app = MyApplication.getInstance();
        waitUntil(() -> app.getUcKey() != null);
        LoginManager.getInstance(app).login("seller01", "seller01pass", 0, 0, app, new LoginManager.LoginCallBack() {
            @Override
            public void loginFailedCallback() {
                fail("sign-in refused");
            }

            @Override
            public void loginSuccessCallback() {
            }
        });
        // The success callback does nothing, so sign-in counts as done once a ticket is stored.
        waitUntil(() -> !TextUtils.isEmpty(userinfo().getTicket()));
    }

    /** A buyer writes to the seller (the stand-in's test route). */
    protected static void buyerSends(String customerId, String body, int messageType) {
        standIn("/standin/chat/send?customerId=" + customerId + "&messageType=" + messageType
                + "&messageBody=" + URLEncoder.encode(body, StandardCharsets.UTF_8));
    }

    protected static String standIn(String path) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://webim.mall.example" + path).openConnection();
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in's record of an agent. */
    protected static com.alibaba.fastjson.JSONObject agent(String userId) {
        for (Object o : serverData().getJSONArray("chatAgents")) {
            com.alibaba.fastjson.JSONObject a = (com.alibaba.fastjson.JSONObject) o;
            if (userId.equals(a.getString("userId"))) return a;
        }
        // Returns null when no agent has that userId.
        return null;
    }
}
