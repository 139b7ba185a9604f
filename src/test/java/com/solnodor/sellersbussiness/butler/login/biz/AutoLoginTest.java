/*
 * Tests automatic re-login. Each case first logs seller01 in with auto-login on, reaches the main
 * screen, and then has the server expire every ticket. The cases check four things. A cold start
 * logs in again and goes through the advertisement screen. The home screen logs in again when a
 * request finds the session stale. The start picks the account flagged for auto-login even after
 * another account signed in. A refused stored password forgets the user and clears its auto-login
 * flag.
 */
package com.solnodor.sellersbussiness.butler.login.biz;

import static com.solnodor.sellersbussiness.support.Screens.logIn;
import static com.solnodor.sellersbussiness.support.Screens.nextStarted;
import static com.solnodor.sellersbussiness.support.Screens.standIn;
import static com.solnodor.sellersbussiness.support.Screens.waitFor;
import static com.solnodor.sellersbussiness.support.Screens.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.home.bean.vo.AdToWhichActivity;
import com.solnodor.sellersbussiness.butler.home.view.AdvertisementActivity;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.home.view.StartActivity;
import com.solnodor.sellersbussiness.butler.login.view.LoginActivity;
import com.solnodor.sellersbussiness.platform.util.AESUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** With auto-login on, the app logs in again by itself at the start and when the session has expired. */
public class AutoLoginTest extends AppTest {

    /**
     * Builds a new wrapper on every call over the "userinfo" preferences, the store that the
     * assertions read the ticket and user id from.
     */
    private static SharePreferenceUtil userinfo() {
        return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "userinfo");
    }

    /** Logs in as seller01 with auto-login on and returns the ticket; then every session expires. */
    private static String loggedInBeforeAndExpired() {
        // The third argument turns auto-login on and the fourth leaves the chat option off,
        // matching the flags that LoginActivityTest reads back from the stored User.
        logIn("seller01", "seller01pass", true, false);
        nextStarted(MainActivity.class);
        // The ticket is read before expiry, so callers can check that re-login issued a different
        // one.
        String ticket = userinfo().getCommonticket();
        standIn("/standin/expireTickets");
        return ticket;
    }

    @Test
    public void theNextStartLogsInAgainAndGoesThroughTheAdsToTheMainScreen() {
        String old = loggedInBeforeAndExpired();
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent ads = nextStarted(AdvertisementActivity.class);
        // The ad screen is told through its extra to continue to the main screen. The default of
        // -1 makes a missing extra fail the comparison.
        assertEquals(AdToWhichActivity.MAINACTIVITY.getType(), ads.getIntExtra("ad_towhichactivity", -1));
        assertNotEquals(old, userinfo().getCommonticket());
        // The server must accept the new ticket as valid, not just see it differ from the old one
        // locally.
        assertEquals("true", standIn("/app/common/validateTicket?ticketId=" + userinfo().getCommonticket()));
    }

    @Test
    public void theHomeScreenLogsInAgainWhenTheServerSaysTheSessionIsStale() {
        String old = loggedInBeforeAndExpired();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "尝试重新登录成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(old, userinfo().getCommonticket());
    }

    @Test
    public void theNextStartSignsInAsTheAccountWithAutoLoginAfterAnotherAccountSignedIn() {
        loggedInBeforeAndExpired();
        // seller02 logs in without auto-login and is asked for the SMS check. Its code is taken
        // from the server's smsChecks record for that user name.
        logIn("seller02", "seller02pass", false, false);
        Dialog sms = waitForDialog("短信验证");
        JSONObject check = serverData().getJSONObject("smsChecks").values().stream()
                .map(JSONObject.class::cast).filter(c -> "seller02".equals(c.getString("userName"))).findFirst().get();
        ((EditText) sms.findViewById(R.id.veriCodeEt)).setText(check.getString("code"));
        sms.findViewById(R.id.nextStep).performClick();
        nextStarted(MainActivity.class);

        Robolectric.buildActivity(StartActivity.class).setup();
        nextStarted(AdvertisementActivity.class);
        // The user id 10001 is seller01's, so the start chose the auto-login account and not the
        // most recent sign-in, seller02 (10012).
        assertEquals("10001", userinfo().getUserId());
    }

    @Test
    public void aRefusedAutoLoginForgetsTheAccountAndOpensTheLoginScreen() throws Exception {
        loggedInBeforeAndExpired();
        User user = DbKit.getDatabase().findFirst(Selector.from(User.class).where("userId", "=", "10001"));
        // The stored password is replaced by another one encrypted under the same AES salt. The
        // automatic login still decrypts it, but the server refuses it.
        user.setPassword(AESUtils.getInstance(KeyUtils.getSalt()).encrypt("changed-on-the-web"));
        DbKit.getDatabase().update(user, "password");

        Robolectric.buildActivity(StartActivity.class).setup();
        waitForDialog("用户名和密码不匹配").findViewById(R.id.positiveButton).performClick();
        nextStarted(LoginActivity.class);
        waitFor(() -> userinfo().getUserId().isEmpty());
        User after = DbKit.getDatabase().findFirst(Selector.from(User.class).where("userId", "=", "10001"));
        // Besides the emptied user id, the database row keeps the account but turns its auto-login
        // flag off, so the next start will not try again.
        assertEquals(0, after.getAutoLoginFlg());
    }
}
