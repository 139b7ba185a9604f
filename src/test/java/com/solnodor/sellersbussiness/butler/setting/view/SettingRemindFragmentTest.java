/*
 * Checks the reminder page opened from the Me tab. It has a master switch with order and chat
 * child switches, and their flags are read back from the stored user row, where 1 marks a switch
 * off and 0 on. Turning chat push off must change the first chatAgents entry's onlineStatus on the
 * server to 100, and turning it on again must change it to 103. SettingFragmentTest's helpers are
 * used to reach the page and to settle each fragment change.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;

/** The reminder switches are stored, and chat push logs the seller's chat out and in again. */
public class SettingRemindFragmentTest extends AppTest {

    private static User user() throws Exception {
        return DbKit.getDatabase().findFirst(Selector.from(User.class).where("userId", "=", "10001"));
    }

    private static int agentStatus() {
        return ((JSONObject) serverData().getJSONArray("chatAgents").get(0)).getIntValue("onlineStatus");
    }

    /**
     * The generic findViewById lets the result be typed as ToggleButton without a cast.
     */
    private static ToggleButton toggle(MainActivity main, int id) {
        return main.findViewById(id);
    }

    @Test
    public void switchesAreStoredAndChatPushFollowsChatLogin() throws Exception {
        // The server is reset first, because the chat switch changes the agent's status there.
        resetServer();
        MainActivity main = SettingFragmentTest.openMeTab();
        main.findViewById(R.id.message_layout).performClick();
        // Called only to idle the looper, so that the reminder fragment is in place.
        SettingFragmentTest.content(main);

        // order off with chat on leaves the master switch on
        toggle(main, R.id.setting_msg_img_order).performClick();
        assertTrue(toggle(main, R.id.setting_msg_img).isChecked());
        assertEquals(View.VISIBLE, main.findViewById(R.id.setting_msg_child_box).getVisibility());
        // With only order off, pushFlag stays 0 and the child box stays visible.
        assertEquals(0, user().getPushFlag());
        assertEquals(1, user().getOrderPushFlag());

        // chat off too: all off
        toggle(main, R.id.setting_msg_img_chat).performClick();
        assertEquals(1, user().getChatPushFlag());
        assertFalse(toggle(main, R.id.setting_msg_img).isChecked());
        assertEquals(View.GONE, main.findViewById(R.id.setting_msg_child_box).getVisibility());
        assertEquals(1, user().getPushFlag());
        // The status change reaches the server after the tap, so it is polled for.
        waitUntil(() -> agentStatus() == 100);

        // Turning the master switch back on turns the order switch on too.
        toggle(main, R.id.setting_msg_img).performClick();
        assertTrue(toggle(main, R.id.setting_msg_img_order).isChecked());
        assertEquals(0, user().getPushFlag());
        assertEquals(0, user().getOrderPushFlag());

        main.findViewById(R.id.about_return_icon).performClick();
        SettingFragmentTest.content(main);
        main.findViewById(R.id.message_layout).performClick();
        SettingFragmentTest.content(main);
        // Reopening the page rebuilds the switches from the stored flags. Chat still reads off, so
        // re-enabling the master switch did not turn chat back on.
        assertFalse(toggle(main, R.id.setting_msg_img_chat).isChecked());

        toggle(main, R.id.setting_msg_img_chat).performClick();
        assertEquals(0, user().getChatPushFlag());
        // Turning chat on is polled until the agent's status is 103.
        waitUntil(() -> agentStatus() == 103);
    }
}
