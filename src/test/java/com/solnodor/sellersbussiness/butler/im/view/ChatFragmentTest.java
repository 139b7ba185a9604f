/*
 * Signs in with the chat, opens MainActivity's chat tab and changes the seller's presence through
 * the title bar's status popup. Each choice is checked on the server's agent record (onlineStatus
 * 102 for away, 100 for offline, 103 for online) and by the drawable the status icon was created
 * from. Going back online should log into the chat again and turn buyer 30002's offline message
 * into a stored conversation with one unread message, shown on the chat badge.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.im.ChatTestBase;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.platform.views.TitleBarView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The chat presence on the chat tab, with the offline sync when going online again. */
public class ChatFragmentTest extends ChatTestBase {

    /** Signs in with the chat and opens the main screen's chat tab. */
    static MainActivity chatTab() {
        chatSignIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bar_chat).performClick();
        // talkrecords exists only once the chat fragment's view has been created, so it is polled.
        waitShown(() -> main.findViewById(R.id.talkrecords) != null);
        return main;
    }

    static void chooseStatus(MainActivity main, int id) {
        TitleBarView title = (TitleBarView) main.findViewById(R.id.title_bar);
        title.getImagebuttonRela().performClick();
        // The status menu is a PopupWindow; the application shadow returns the latest one shown,
        // whose content view holds the status options.
        PopupWindow pop = shadowOf(main.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(id).performClick();
    }

    @Test
    public void presenceGoesAwayOfflineAndBackOnlineWithOfflineMessages() throws Exception {
        MainActivity main = chatTab();
        TitleBarView title = (TitleBarView) main.findViewById(R.id.title_bar);
        // Right after the chat sign-in the icon is built from state1.
        assertEquals(R.drawable.state1, shadowOf(title.getUserstatus().getBackground()).getCreatedFromResId());

        chooseStatus(main, R.id.status_leaveaway);
        waitUntil(() -> agent("10001").getIntValue("onlineStatus") == 102);
        assertEquals(R.drawable.state2, shadowOf(title.getUserstatus().getBackground()).getCreatedFromResId());

        chooseStatus(main, R.id.status_offline);
        waitUntil(() -> agent("10001").getIntValue("onlineStatus") == 100);
        // Also waits for the locally stored user status to reach 100 before the icon is checked.
        waitShown(() -> userinfo().getUserStatus() == 100);
        assertEquals(R.drawable.state3, shadowOf(title.getUserstatus().getBackground()).getCreatedFromResId());

        // back online: chat login again, then the buyers' offline messages become conversations
        chooseStatus(main, R.id.status_online);
        waitUntil(() -> agent("10001").getIntValue("onlineStatus") == 103);
        waitShown(() -> "1".equals(((TextView) main.findViewById(R.id.chat_totalnum)).getText().toString()));
        // The conversation is looked up by buyer userId 30002; its single unread message is the
        // one the chat badge counts.
        TalkRecordsEntity tr = DbKit.getDatabase().findFirst(Selector.from(TalkRecordsEntity.class).where("userId", "=", "30002"));
        assertNotNull(tr);
        assertEquals(1, tr.getNoReadNum());
        assertEquals("请问什么时候发货？", tr.getLastNoReadMessage());
        assertEquals(View.VISIBLE, main.findViewById(R.id.chat_totalnum).getVisibility());
    }
}
