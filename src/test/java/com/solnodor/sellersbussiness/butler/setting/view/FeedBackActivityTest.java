/*
 * Checks FeedBackActivity's two refusal paths under Robolectric: an empty text raises a reminder
 * alert, and a stale ticket raises a network-failure alert, stores no advice and shows the tip
 * again. In both cases the submit button stays enabled.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Feedback's rules: nothing is sent without text, and the server refuses a stale login. */
public class FeedBackActivityTest extends AppTest {

    /** The message of the alert FeedBackActivity shows last, or null. */
    public static String alertText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // This is null when no alert exists yet or the latest alert lacks dialog_msg, which keeps
        // the "text".equals(alertText()) waits null-safe.
        TextView msg = d == null ? null : d.getWindow().findViewById(R.id.dialog_msg);
        return msg == null ? null : msg.getText().toString();
    }

    @Test
    public void emptyTextOrStaleLoginSendsNothing() {
        resetServer();
        signIn();
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // tip belongs to this first activity and is captured before a is rebuilt. The last
        // assertion reads this view.
        TextView tip = a.findViewById(R.id.feedback_tip_text);
        a.findViewById(R.id.feedback_submit_tv).performClick();
        assertEquals("亲，你忘了写点啥了吧！", alertText());
        assertTrue(a.findViewById(R.id.feedback_submit_tv).isEnabled());

        // The stale ticket is saved before the second activity is built, so that instance's submit
        // carries it.
        new SharePreferenceUtil(MyApplication.getInstance(), "userinfo").setCommonticket("stale-ticket");
        a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.feedback_edit)).setText("登录过期后提交");
        // With text entered, the second activity's tip is hidden before submitting.
        assertEquals(android.view.View.GONE, a.findViewById(R.id.feedback_tip_text).getVisibility());
        a.findViewById(R.id.feedback_submit_tv).performClick();
        waitUntil(() -> "网络请求失败，请稍后再试！".equals(alertText()));
        assertTrue(a.findViewById(R.id.feedback_submit_tv).isEnabled());
        // The server's advice array stays empty, so the refused submit stored nothing.
        assertEquals(0, serverData().getJSONObject("feedback").getJSONArray("advice").size());
        assertEquals(android.view.View.VISIBLE, tip.getVisibility());
    }
}
