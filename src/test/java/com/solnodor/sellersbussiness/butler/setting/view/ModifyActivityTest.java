/*
 * Drives the password-change screen from both ends. In the first test a signed-in seller reaches
 * the screen through the Me tab and the account page, submits a valid change, and the test checks
 * both the server's stored password and the encrypted copy kept in the local user row. In the
 * second test three bad inputs are fed one after another, and each must be refused with its own
 * dialog while the server keeps the old password. The @After hook restores the server data,
 * because the first test changes it.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import static com.solnodor.sellersbussiness.support.Screens.follow;
import static com.solnodor.sellersbussiness.support.Screens.logIn;
import static com.solnodor.sellersbussiness.support.Screens.nextStarted;
import static com.solnodor.sellersbussiness.support.Screens.waitFor;
import static com.solnodor.sellersbussiness.support.Screens.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.platform.util.AESUtils;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Changing the login password from the account page of the Me tab. */
public class ModifyActivityTest extends AppTest {

    /**
     * Runs after each test, alongside the base class's static reset, so that the password changed
     * here does not stay on the server for later tests that sign in with the original one.
     */
    @After
    public void back() {
        resetServer();
    }

    /**
     * Fills the old, new and confirmation fields in that order and then taps submit. The three
     * values are separate arguments so that a test can make them disagree.
     */
    private static void change(ModifyActivity modify, String old, String password, String again) {
        ((EditText) modify.findViewById(R.id.modify_pw_old_password)).setText(old);
        ((EditText) modify.findViewById(R.id.modify_pw_new_password)).setText(password);
        ((EditText) modify.findViewById(R.id.modify_pw_confirm_new_password)).setText(again);
        modify.findViewById(R.id.modify_pw_btn).performClick();
    }

    /**
     * Fetches fresh server data on every call and reads the first entry of the users array, which
     * these tests treat as the signed-in seller.
     */
    private static String serverPassword() {
        return serverData().getJSONArray("users").getJSONObject(0).getString("password");
    }

    @Test
    public void changesThePasswordOnTheServerAndForTheNextAutoLogin() throws Exception {
        // The old password typed later must match the password used for this sign-in.
        logIn("seller01", "seller01pass", true, false);
        MainActivity main = follow(MainActivity.class);
        main.findViewById(R.id.bar_my).performClick();
        // Each view in the tab is awaited until it exists before it is tapped.
        waitFor(() -> main.findViewById(R.id.account_layout) != null);
        main.findViewById(R.id.account_layout).performClick();
        waitFor(() -> main.findViewById(R.id.change_pwd_layout) != null);
        main.findViewById(R.id.change_pwd_layout).performClick();

        ModifyActivity modify = follow(ModifyActivity.class);
        change(modify, "seller01pass", "seller01new", "seller01new");
        // Confirming the success dialog is what closes the screen, as the next assertion checks.
        waitForDialog("密码修改成功！").findViewById(R.id.widget_selected_dialog_order_status_ok).performClick();
        assertTrue(modify.isFinishing());
        assertEquals("seller01new", serverPassword());
        // The local user row holds the password encrypted. Decrypting it with the salt-keyed AES
        // helper must give the new password, which the next auto-login uses.
        User user = DbKit.getDatabase().findFirst(Selector.from(User.class).where("userId", "=", "10001"));
        assertEquals("seller01new", AESUtils.getInstance(KeyUtils.getSalt()).decrypt(user.getPassword()));
    }

    @Test
    public void refusesEmptyOrUnequalFieldsAndAWrongOldPassword() {
        logIn("seller01", "seller01pass", true, false);
        nextStarted(MainActivity.class);
        // The screen is built directly here, because only the checks on the inputs matter in this
        // test.
        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class).setup().get();
        // An empty old password is refused even though the new fields match. Each refusal dialog
        // is closed before the next attempt.
        change(modify, "", "seller01new", "seller01new");
        Dialog d = waitForDialog("原始密码不为空！");
        d.findViewById(R.id.widget_selected_dialog_order_status_ok).performClick();
        // The new and confirmation passwords differ only in their last letter, and that is enough
        // to be refused as a mismatch.
        change(modify, "seller01pass", "seller01new", "seller01neu");
        waitForDialog("新密码和确认密码不匹配，请重新输入！").findViewById(R.id.widget_selected_dialog_order_status_ok).performClick();
        // The form is consistent but the old password is not the account's, so this refusal
        // depends on the stored password rather than on the fields themselves.
        change(modify, "seller01typo", "seller01new", "seller01new");
        waitForDialog("原始密码错误").findViewById(R.id.widget_selected_dialog_order_status_ok).performClick();
        // None of the three refused attempts may have changed the server's password.
        assertEquals("seller01pass", serverPassword());
    }
}
