/*
 * Exercises the quick-reply editor that is reached from a chat. The chat helper builds a chat
 * screen for a sample buyer, openFromChat opens the phrase panel and follows its settings button
 * into the editor, and typeAndSubmit fills whichever dialog was shown last. The first test adds,
 * edits and deletes phrases, checking the editor's list, the server's chatQuickReplies array and,
 * after the chat is paused and resumed, the chat's own panel. The second test checks that a blank
 * phrase is held back in its dialog, and that a save made with an invalid chat ticket changes
 * nothing.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.im.ChatTestBase;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.view.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Managing the quick replies from the chat's phrase panel ("设置"), and using them there. */
public class QuickReplyActivityTest extends ChatTestBase {

    /**
     * Package-level so that other tests can build the same chat. The buyer entity travels in the
     * "cusinfo" extra, and setup() takes the activity through create, start and resume.
     */
    static ActivityController<ChatActivity> chat() {
        RecentContractsEntity buyer = new RecentContractsEntity();
        buyer.setUserId("30001");
        buyer.setUerName("buyer_lily");
        return Robolectric.buildActivity(ChatActivity.class,
                new Intent(MyApplication.getInstance(), ChatActivity.class).putExtra("cusinfo", buyer)).setup();
    }

    /** The phrase panel's "设置" button, and the screen it opens. */
    static QuickReplyActivity openFromChat(ChatActivity a) {
        // The panel's visibility is awaited after the tap, before its settings button is pressed.
        a.findViewById(R.id.quick_response).performClick();
        waitShown(() -> a.findViewById(R.id.quick_reponse_container).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.quickresponseBtn).performClick();
        // The chat only records the intent it starts. That intent is checked for its target class
        // and then used to build the editor, so the editor gets whatever extras the chat put on
        // it.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QuickReplyActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(QuickReplyActivity.class, next).setup().get();
    }

    static void typeAndSubmit(String text) {
        // Acts on the latest dialog, so it must follow the tap that opens the add or edit dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.qrContent)).setText(text);
        d.findViewById(R.id.submit).performClick();
    }

    /**
     * Linear search of the server's phrases by exact content. It returns null when nothing
     * matches, which the tests use to prove a deletion.
     */
    static JSONObject reply(String content) {
        for (Object o : serverData().getJSONArray("chatQuickReplies")) {
            if (content.equals(((JSONObject) o).getString("content"))) return (JSONObject) o;
        }
        return null;
    }

    /**
     * Builds a fresh row view from the adapter, so the result reflects the adapter's current data
     * without needing a layout pass.
     */
    static String row(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void addsChangesAndDeletesPhrasesThatTheChatPanelThenOffers() {
        chatSignIn();
        ActivityController<ChatActivity> chat = chat();
        QuickReplyActivity q = openFromChat(chat.get());
        ListView list = (ListView) q.findViewById(R.id.listView);
        // The three starting phrases come from the server's sample data.
        assertEquals(3, list.getAdapter().getCount());

        q.findViewById(R.id.imgAdd).performClick();
        typeAndSubmit("周末也发货");
        waitShown(() -> list.getAdapter().getCount() == 4);
        // The new phrase is stored under the signed-in seller's id, 10001.
        assertEquals("10001", reply("周末也发货").getString("csrId"));

        // Tapping row 0 opens the edit dialog, prefilled with that row's phrase.
        list.performItemClick(null, 0, 0);
        assertEquals("您好，请问有什么可以帮您？", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.qrContent)).getText().toString());
        typeAndSubmit("您好，在的");
        waitShown(() -> "您好，在的".equals(row(list, 0)) && reply("您好，在的") != null);

        // The icon of row 1 opens a confirmation dialog, and its positive button deletes that
        // row's phrase.
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitShown(() -> list.getAdapter().getCount() == 3 && reply("亲，今天下单明天发货哦") == null);

        // back in the chat, the panel offers the phrases as now kept
        chat.pause().resume();
        // Pausing and resuming the chat makes its panel show the phrases as they are now kept.
        ListView panel = (ListView) chat.get().findViewById(R.id.quickResponseList);
        assertEquals(3, panel.getAdapter().getCount());
        // The edited phrase keeps first place, and the added phrase comes last of the three.
        assertEquals("您好，在的", panel.getAdapter().getItem(0));
        assertEquals("周末也发货", panel.getAdapter().getItem(2));
    }

    @Test
    public void emptyPhraseIsNotSentAndAStaleChatLoginChangesNothing() {
        chatSignIn();
        QuickReplyActivity q = openFromChat(chat().get());
        ListView list = (ListView) q.findViewById(R.id.listView);
        q.findViewById(R.id.imgAdd).performClick();
        // A whitespace-only phrase counts as empty: a toast asks for text and the dialog stays
        // open for another try.
        typeAndSubmit("  ");
        assertEquals("请输入快捷短语", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With an invalid ticket the save fails. The same dialog, still open, is submitted again.
        userinfo().setTicket("stale");
        typeAndSubmit("周末也发货");
        waitShown(() -> "保存失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure nothing has changed: not the list, not the server's array, not the
        // locally kept quick words.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, serverData().getJSONArray("chatQuickReplies").size());
        assertFalse(userinfo().getQuickWords().contains("周末也发货"));
    }
}
