/*
 * Tests transferring the current buyer to another agent through the chat's "+" panel. `plusItem`
 * opens the panel and clicks one of its grid items; the other test classes also use it. `started`
 * polls the application for the next started screen of a given class. `session` reads a chat
 * session from the server data to check which agent owns it. One test confirms a transfer to the
 * only online colleague; the other uses a stale ticket and expects an error dialog with the
 * session unchanged.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.im.ChatTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Transferring the buyer to another agent, from the chat's "+" panel. */
public class CsrListActivityTest extends ChatTestBase {

    /** Taps item `position` of the chat's "+" panel (0 order, 1 product, 2 transfer, 3 gallery, 4 camera). */
    static void plusItem(ChatActivity a, int position) {
        // The "+" button opens the panel; the grid is reached only after the container is visible.
        a.findViewById(R.id.addtional).performClick();
        waitShown(() -> a.findViewById(R.id.chat_additional_container).getVisibility() == View.VISIBLE);
        // The panel's grid is the first page of its ViewPager.
        GridView grid = (GridView) ((ViewPager) a.findViewById(R.id.additional_viewpager)).getChildAt(0);
        // A fresh row view from the adapter is passed to the click, so the item need not be laid
        // out on screen.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The next screen the app starts, of the given class (waiting for it). */
    static Intent started(Class<? extends Activity> screen) {
        // A one-element array lets the polling lambda hand the intent back.
        Intent[] next = new Intent[1];
        waitShown(() -> {
            // Each poll consumes one started intent, so intents of other classes seen while
            // waiting are dropped.
            Intent i = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
            if (i != null && screen.getName().equals(i.getComponent().getClassName())) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }

    static JSONObject session(String sid) {
        for (Object o : serverData().getJSONArray("chatSessions")) {
            if (sid.equals(((JSONObject) o).getString("sid"))) return (JSONObject) o;
        }
        return null;
    }

    @Test
    public void transfersTheBuyerToAnOnlineAgent() {
        chatSignIn();
        ChatActivity chat = ChatActivityTest.open("30001", "buyer_lily").get();
        plusItem(chat, 2);
        CsrListActivity csr = Robolectric.buildActivity(CsrListActivity.class, started(CsrListActivity.class)).setup().get();
        ListView list = (ListView) csr.findViewById(R.id.csrList);
        // only the online colleague (not the seller himself, not the agent who is away)
        waitShown(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.csrName) != null);
        // The inner adapter holds exactly one agent.
        assertEquals(1, ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("客服小林", ((TextView) list.getChildAt(1).findViewById(R.id.csrName)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认将当前客户转接给“客服小林”？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.positiveButton).performClick();
        // A confirmed transfer leaves the chat by starting MainActivity, which the test waits for.
        started(MainActivity.class);
        // The session's csrId changes from the signed-in agent's 10001 to 10002.
        assertEquals("10002", session("5001").getString("csrId"));
    }

    @Test
    public void staleChatLoginIsTold() {
        chatSignIn();
        ChatActivity chat = ChatActivityTest.open("30001", "buyer_lily").get();
        // The stale ticket is set after the chat opens, so only the transfer's request is refused.
        userinfo().setTicket("stale");
        plusItem(chat, 2);
        waitShown(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null);
        assertEquals("抱歉~客服转接功能出现问题，请稍候重试...",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
        // After the failure the session still belongs to agent 10001.
        assertEquals("10001", session("5001").getString("csrId"));
    }
}
