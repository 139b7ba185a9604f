/*
 * Opens the FAQ web page, checks its URL and content, then sends the needFeedBack bridge call and
 * starts FeedBackActivity from the intent that call produced. Submitting text there adds one
 * advice entry, tagged with the signed-in merchant, to the server's feedback data, and brings up a
 * success dialog whose button finishes the screen. resetServer at the start empties the advice
 * list, so the size check can expect exactly 1.
 */
package com.solnodor.sellersbussiness.butler.h5.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.h5.common.H5Pages;
import com.solnodor.sellersbussiness.butler.setting.view.FeedBackActivity;
import com.solnodor.sellersbussiness.butler.setting.view.FeedBackActivityTest;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The FAQ page asks for the feedback screen, whose text the stand-in then holds. */
public class H5FAQTest extends AppTest {

    @Test
    public void faqLeadsToFeedbackThatTheServerKeeps() {
        resetServer();
        signIn();
        H5FAQ faq = Robolectric.buildActivity(H5FAQ.class).setup().get();
        WebView web = faq.findViewById(R.id.base_webview);
        assertEquals("http://shangjia.shop.example/inshop_portal/app/commonQA.html", shadowOf(web).getLastLoadedUrl());
        // The FAQ page is fetched with no cookie and still lists its questions.
        assertTrue(H5Pages.fetch(shadowOf(web).getLastLoadedUrl(), null).contains("如何修改登录密码？"));

        // what the page's "意见反馈" button sends through the bridge
        H5Pages.callHandler(web, "needFeedBack", null);
        Intent next = shadowOf(faq).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());

        // The intent from the handler is reused, so the feedback screen starts with whatever
        // extras the FAQ handler set.
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, next).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("希望增加批量发货");
        feedback.findViewById(R.id.feedback_submit_tv).performClick();
        // The server data are polled until the single advice entry appears, since it is not there
        // right after the click.
        waitUntil(() -> serverData().getJSONObject("feedback").getJSONArray("advice").size() == 1);
        JSONArray advice = serverData().getJSONObject("feedback").getJSONArray("advice");
        assertEquals("希望增加批量发货", advice.getJSONObject(0).getString("adviceContent"));
        // 20001 is the signed-in seller's merchant, the same id the dashboard counts filter on.
        assertEquals(20001, advice.getJSONObject(0).getIntValue("merchantId"));
        waitUntil(() -> "提交成功，感谢您的反馈！".equals(FeedBackActivityTest.alertText()));
        // The button is looked up in the alert's window; clicking it must leave the feedback
        // activity finishing.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_btn).performClick();
        assertTrue(feedback.isFinishing());
    }
}
