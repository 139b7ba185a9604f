/*
 * Tests the login screen against the server. A correct login stores the user in the preferences
 * and the User table, with the password AES-encrypted, remembers the last account name and logs a
 * success. Other cases check the chat option, empty fields, a wrong password, the lockout after
 * six failures and a closed shop. The SMS check is tested both when it passes and when it ends the
 * login after three wrong codes.
 */
package com.solnodor.sellersbussiness.butler.login.view;

import static com.solnodor.sellersbussiness.support.Screens.logIn;
import static com.solnodor.sellersbussiness.support.Screens.nextStarted;
import static com.solnodor.sellersbussiness.support.Screens.waitFor;
import static com.solnodor.sellersbussiness.support.Screens.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.platform.util.AESUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Logging in with name and password (the auto-login and chat options), and the SMS check. */
public class LoginActivityTest extends AppTest {

    @After
    public void back() {
        // The lockout case leaves seller01 locked on the server, so the server is reset after
        // every test to keep the cases independent.
        resetServer();
    }

    /**
     * Returns the newest entry of the server's loginLogs array. An empty array gives index -1 and
     * makes the call fail.
     */
    private static JSONObject lastLoginLog() {
        JSONArray logs = serverData().getJSONArray("loginLogs");
        return logs.getJSONObject(logs.size() - 1);
    }

    @Test
    public void logsInKeepsTheAccountForAutoLoginAndOpensTheMainScreen() throws Exception {
        LoginActivity login = logIn("seller01", "seller01pass", true, false);
        nextStarted(MainActivity.class);
        assertTrue(login.isFinishing());

        SharePreferenceUtil userinfo = new SharePreferenceUtil(login, "userinfo");
        assertEquals("10001", userinfo.getUserId());
        assertEquals(20001L, (long) userinfo.getMerchantId());
        User user = DbKit.getDatabase().findFirst(Selector.from(User.class).where("userId", "=", "10001"));
        assertEquals("seller01", user.getLoginName());
        assertEquals(1, user.getAutoLoginFlg());
        assertEquals(1, user.getAutoLoginImFlg());
        // The stored password decrypts to the typed one under KeyUtils.getSalt, which is also the
        // key the auto-login tests use to plant a wrong password.
        assertEquals("seller01pass", AESUtils.getInstance(KeyUtils.getSalt()).decrypt(user.getPassword()));
        assertEquals("seller01", new SharePreferenceUtil(login, "lastacount").getLoginName());
        assertEquals("1", lastLoginLog().getString("loginResult"));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AutoCompleteTextView name = again.findViewById(R.id.name_edit_text);
        assertEquals("seller01", name.getText().toString());
        // A fresh login screen pre-fills the remembered name and offers it as the first
        // suggestion.
        assertEquals("seller01", name.getAdapter().getItem(0));
    }

    @Test
    public void withTheChatOptionAlsoLogsInToTheCustomerServiceChat() {
        LoginActivity login = logIn("seller01", "seller01pass", false, true);
        nextStarted(MainActivity.class);
        assertFalse(new SharePreferenceUtil(login, "userinfo").getCid().isEmpty());
    }

    @Test
    public void refusesEmptyFieldsAWrongPasswordAClosedShopAndLocksAfterSixWrongPasswords() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Lets startup work on the main looper settle before the field is filled, so the button
        // visibility is checked after the screen's own setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((EditText) login.findViewById(R.id.name_edit_text)).setText("seller01");
        // With the password empty, the real login button stays hidden and tmpBtn is shown in its
        // place.
        assertEquals(View.GONE, login.findViewById(R.id.loginBtn).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tmpBtn).getVisibility());

        // Attempts one to five each get the mismatch dialog and are logged with result "0". The
        // sixth wrong password below brings the lockout dialog instead.
        for (int attempt = 1; attempt <= 5; attempt++) {
            logIn("seller01", "wrong" + attempt, true, false);
            waitForDialog("用户名和密码不匹配").findViewById(R.id.positiveButton).performClick();
        }
        assertEquals("0", lastLoginLog().getString("loginResult"));
        logIn("seller01", "seller01pass-typo", true, false);
        waitForDialog("连续6次输入密码错误").findViewById(R.id.positiveButton).performClick();
        // After the lockout even the right password is refused with the same dialog.
        logIn("seller01", "seller01pass", true, false);
        waitForDialog("连续6次输入密码错误");

        LoginActivity closed = logIn("seller03", "seller03pass", true, false);
        waitForDialog("您的商家状态是非开通状态，不能登陆系统!");
        // A shop that is not open is refused with a dialog, and the login screen stays open.
        assertFalse(closed.isFinishing());
    }

    @Test
    public void passesTheSmsCheckTheLoginAsksFor() {
        LoginActivity login = logIn("seller02", "seller02pass", false, false);
        Dialog sms = waitForDialog("短信验证");
        assertEquals("13900020002", ((EditText) sms.findViewById(R.id.phoneEd)).getText().toString());
        JSONObject check = serverData().getJSONObject("smsChecks").values().stream()
                .map(JSONObject.class::cast).filter(c -> "seller02".equals(c.getString("userName"))).findFirst().get();

        ((EditText) sms.findViewById(R.id.veriCodeEt)).setText("000000".equals(check.getString("code")) ? "111111" : "000000");
        sms.findViewById(R.id.nextStep).performClick();
        waitFor(() -> "短信验证码校验失败".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) sms.findViewById(R.id.veriCodeEt)).setText(check.getString("code"));
        sms.findViewById(R.id.nextStep).performClick();

        nextStarted(MainActivity.class);
        assertFalse(sms.isShowing());
        // 10012 is seller02's user id, so the user is stored only after the SMS check passes.
        assertEquals("10012", new SharePreferenceUtil(login, "userinfo").getUserId());
    }

    @Test
    public void closesTheLoginAfterThreeWrongSmsCodes() {
        LoginActivity login = logIn("seller02", "seller02pass", false, false);
        Dialog sms = waitForDialog("短信验证");
        ((EditText) sms.findViewById(R.id.veriCodeEt)).setText("abc");
        sms.findViewById(R.id.nextStep).performClick();
        waitFor(() -> "短信验证码校验失败".equals(ShadowToast.getTextOfLatestToast()));
        sms.findViewById(R.id.nextStep).performClick();
        waitFor(() -> "短信验证码校验失败，还可尝试一次".equals(ShadowToast.getTextOfLatestToast()));
        sms.findViewById(R.id.nextStep).performClick();
        waitFor(login::isFinishing);
        assertNull(shadowOf(login.getApplication()).getNextStartedActivity());
    }
}
