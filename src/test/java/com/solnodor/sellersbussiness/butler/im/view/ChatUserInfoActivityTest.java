/*
 * Tests the buyer profile screen that opens from the chat's buyer name: profile fields, order
 * tabs, remark change, blacklisting and moving back into a group, and deleting then re-adding the
 * buyer. `openInfo` opens the chat, taps the name and waits until the profile shows that name. The
 * tests then drive the "more" menu and the screens it starts, checking results in the server
 * data's contact and blacklist arrays. `settle` waits out late group answers before a change,
 * because those answers set shared membership flags on the application.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.im.ChatTestBase;
import com.solnodor.sellersbussiness.butler.im.biz.ChatManager;
import com.solnodor.sellersbussiness.butler.order.bean.vo.SoRpcVoForApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A buyer's profile and orders, and remark, group, blacklist and delete, from the chat's buyer name. */
public class ChatUserInfoActivityTest extends ChatTestBase {

    /** The chat with the buyer, then a tap on his name; waits until the profile is shown. */
    static ActivityController<ChatUserInfoActivity> openInfo(String customerId, String name) {
        // The chat activity is created and its name view clicked; `started` then waits for the
        // profile intent the click produced.
        ChatActivity chat = ChatActivityTest.open(customerId, name).get();
        chat.findViewById(R.id.chat_cusname).performClick();
        ActivityController<ChatUserInfoActivity> info = Robolectric.buildActivity(ChatUserInfoActivity.class,
                CsrListActivityTest.started(ChatUserInfoActivity.class)).setup();
        // Returns only once the profile shows the expected name, so callers get a loaded screen.
        waitShown(() -> name.equals(text(info.get(), R.id.userName)));
        return info;
    }

    /** The user leaves a screen (it has finished itself). */
    static void leave(ActivityController<?> screen) {
        // Runs the remaining lifecycle in order so the destroyed screen no longer reacts to late
        // answers.
        screen.pause().stop().destroy();
    }

    static String text(android.app.Activity a, int id) {
        // Throws if the view is absent or not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JSONObject contact(String customerId) {
        // Returns null once the buyer is blacklisted or deleted, because those actions remove him
        // from chatContacts.
        for (Object o : serverData().getJSONArray("chatContacts")) {
            if (customerId.equals(((JSONObject) o).getString("customerId"))) return (JSONObject) o;
        }
        return null;
    }

    static boolean blacklisted(String customerId) {
        for (Object o : serverData().getJSONArray("chatBlacklist")) {
            if (customerId.equals(((JSONObject) o).getString("customerId"))) return true;
        }
        return false;
    }

    static void more(ChatUserInfoActivity info, int action) {
        // The action id must belong to the menu the "more" button opens; the click on it happens
        // only after the menu is shown.
        info.findViewById(R.id.chat_userinfo_more).performClick();
        info.findViewById(action).performClick();
    }

    /**
     * A profile screen asks for every group's members; this lets all its answers land, so a late
     * one cannot mark the buyer a member again in the application's shared flags after he changed.
     */
    private static void settle() {
        // Waits a fixed 1500 ms of wall-clock time rather than on any answer; waitUntil keeps
        // polling until the deadline passes.
        long loaded = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > loaded);
    }

    @Test
    public void showsTheBuyersProfileAndOrders() {
        chatSignIn();
        ChatUserInfoActivity info = openInfo("30001", "buyer_lily").get();
        // Group name and nickname arrive in separate answers, so both are awaited before checking
        // the other fields.
        waitShown(() -> "老顾客".equals(text(info, R.id.chat_userInfo_groupName)) && !text(info, R.id.nickName).isEmpty());
        assertEquals("老客户丽丽", text(info, R.id.nickName));
        assertEquals("李丽", text(info, R.id.chat_userInfo_realName));
        assertEquals("13800000001", text(info, R.id.chat_userInfo_phone));

        info.findViewById(R.id.chat_userInfo_order).performClick();
        waitShown(() -> info.findViewById(R.id.order_list) != null);
        ListView orders = (ListView) info.findViewById(R.id.order_list);
        // The order list has a header, so the three orders sit at header-adapter positions 1 to 3;
        // items 1 and 3 are the first and last orders.
        waitShown(() -> orders.getAdapter() != null && ((HeaderViewListAdapter) orders.getAdapter()).getWrappedAdapter().getCount() == 3);
        assertEquals("SO202405200001", ((SoRpcVoForApp) orders.getAdapter().getItem(1)).getOrderCode());
        assertEquals("SO202405150006", ((SoRpcVoForApp) orders.getAdapter().getItem(3)).getOrderCode());
        // the second tab: only what is still to be shipped
        info.findViewById(R.id.order_list_second).performClick();
        // The second tab reloads the same list with a single order.
        waitShown(() -> ((HeaderViewListAdapter) orders.getAdapter()).getWrappedAdapter().getCount() == 1);
        assertEquals("待发货", ((SoRpcVoForApp) orders.getAdapter().getItem(1)).getOrderStatusStr());
    }

    @Test
    public void changesTheRemarkName() {
        chatSignIn();
        ChatUserInfoActivity info = openInfo("30001", "buyer_lily").get();
        waitShown(() -> "老客户丽丽".equals(text(info, R.id.nickName)));
        more(info, R.id.chat_userInfo_modify_userName);
        ModifyNickNameActivity modify = Robolectric.buildActivity(ModifyNickNameActivity.class,
                CsrListActivityTest.started(ModifyNickNameActivity.class)).setup().get();
        ((EditText) modify.findViewById(R.id.chat_userInfo_remark)).setText("丽丽姐");
        modify.findViewById(R.id.finish).performClick();
        // The new remark is checked in the server's contact record, not on screen.
        waitShown(() -> "丽丽姐".equals(contact("30001").getString("customerNickname")));
        assertTrue(modify.isFinishing());
    }

    @Test
    public void blacklistsThenMovesTheBuyerBackIntoAGroup() {
        chatSignIn();
        // a profile screen left open before the buyer is blacklisted on another
        ActivityController<ChatUserInfoActivity> staleScreen = openInfo("30002", "buyer_wang");
        ChatUserInfoActivity stale = staleScreen.get();
        // its answers (blacklist, then groups) land before the buyer changes
        waitShown(() -> "老顾客".equals(text(stale, R.id.chat_userInfo_groupName)));
        ActivityController<ChatUserInfoActivity> screen = openInfo("30002", "buyer_wang");
        ChatUserInfoActivity info = screen.get();
        waitShown(() -> "老顾客".equals(text(info, R.id.chat_userInfo_groupName)));
        more(info, R.id.chat_userInfo_add_blacklist);
        // Blacklisting both records the buyer on the server and finishes the profile screen.
        waitShown(() -> blacklisted("30002") && info.isFinishing());
        leave(screen);
        // Blacklisting removes the buyer from chatContacts.
        assertNull(contact("30002"));
        assertEquals("加入黑名单成功！", ShadowToast.getTextOfLatestToast());
        // the stand-in refuses it twice
        stale.findViewById(R.id.chat_userInfo_add_blacklist).performClick();
        waitShown(() -> "该顾客已在黑名单中".equals(ShadowToast.getTextOfLatestToast()));
        // Lets the stale screen's pending group answers land before it is torn down, so they
        // cannot reset the membership flags read below.
        settle();
        leave(staleScreen);

        // the chat tab loads the recent contacts (where the profile looks up a blacklisted buyer)
        java.util.List<?>[] recent = new java.util.List<?>[1];
        ChatManager.getInstance(MyApplication.getInstance()).getRecentContracts(new ChatManager.ChatManagerCallBack() {
            public void handle(Object... obj) {
            }

            // Only the raw List overload records anything; the varargs handler ignores its call.
            public void handle(java.util.List list) {
                recent[0] = list;
            }
        });
        waitUntil(() -> recent[0] != null);
        ChatUserInfoActivity black = openInfo("30002", "buyer_wang").get();
        // The profile reports its state through the application's shared flags: blacklisted and
        // not a group member.
        waitShown(() -> MyApplication.getInstance().isBlackMember() && !MyApplication.getInstance().isMember());
        black.findViewById(R.id.chat_userinfo_more).performClick();
        // For a blacklisted buyer, the "more" menu shows the blacklist operations layout.
        assertEquals(View.VISIBLE, black.findViewById(R.id.chat_userInfo_isblacklist_operate_layout).getVisibility());
        black.findViewById(R.id.chat_userInfo_add_customer_to).performClick();
        GroupManagerActivity groups = Robolectric.buildActivity(GroupManagerActivity.class,
                CsrListActivityTest.started(GroupManagerActivity.class)).setup().get();
        // Checked right after the group screen opens: the add-to action has already removed the
        // buyer from the blacklist and restored him with groupId 1.
        assertTrue(!blacklisted("30002") && contact("30002").getIntValue("groupId") == 1);
        ListView list = (ListView) groups.findViewById(R.id.group_list);
        // A single group row is listed; choosing it moves the buyer to groupId 2 and finishes the
        // screen.
        waitShown(() -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitShown(() -> contact("30002").getIntValue("groupId") == 2 && groups.isFinishing());
    }

    @Test
    public void deletesTheBuyerAndAddsHimAgain() {
        chatSignIn();
        ActivityController<ChatUserInfoActivity> screen = openInfo("30004", "buyer_chen");
        ChatUserInfoActivity info = screen.get();
        waitShown(() -> "我的好友".equals(text(info, R.id.chat_userInfo_groupName)));
        // Late group answers must land before the delete, or they could mark the buyer a member
        // again afterwards.
        settle();
        more(info, R.id.chat_userInfo_delete_customer);
        assertEquals("确定要删除这位顾客吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // Confirming the dialog deletes the contact on the server and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitShown(() -> contact("30004") == null && info.isFinishing());
        leave(screen);

        ChatUserInfoActivity again = openInfo("30004", "buyer_chen").get();
        View add = again.findViewById(R.id.add_customer);
        // For a buyer who is no longer a contact, the profile shows the add button once loaded.
        waitShown(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        AddCustomerActivity adding = Robolectric.buildActivity(AddCustomerActivity.class,
                CsrListActivityTest.started(AddCustomerActivity.class)).setup().get();
        ((EditText) adding.findViewById(R.id.chat_add_customer_remark)).setText("晨晨");
        adding.findViewById(R.id.add_customer_finish).performClick();
        waitShown(() -> contact("30004") != null && adding.isFinishing());
        // A re-added buyer lands in groupId 1 with the remark typed on the add screen.
        assertEquals(1, contact("30004").getIntValue("groupId"));
        assertEquals("晨晨", contact("30004").getString("customerNickname"));
    }
}
