/*
 * Tests the contacts sub-tab of the chat tab. The tab shows groups with online and total counts,
 * expands into each group's contacts, and opens a chat when a contact is tapped. `contacts`
 * switches to the sub-tab. `flat` and `click` turn packed expandable-list positions into on-screen
 * views so rows can be read and clicked, and `name` gives a contact's displayed name. A second
 * test checks that a stale ticket leaves the list empty with a placeholder text.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.im.ChatTestBase;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.platform.views.TitleBarView;

import org.junit.Test;

/** The contacts sub-tab: groups with their counts, a group's contacts, the blacklist. */
public class ContractsGroupFragmentTest extends ChatTestBase {

    static ExpandableListView contacts(MainActivity main) {
        ((TitleBarView) main.findViewById(R.id.title_bar)).getTitleRight().performClick();
        waitShown(() -> main.findViewById(R.id.Contracts_groups) != null);
        return (ExpandableListView) main.findViewById(R.id.Contracts_groups);
    }

    static View flat(ExpandableListView list, long packed) {
        // Packed positions are converted to flat positions; setSelection scrolls the row into
        // view, and the child index is taken relative to the first visible row.
        int pos = list.getFlatListPosition(packed);
        list.setSelection(pos);
        waitShown(() -> list.getChildAt(pos - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    static void click(ExpandableListView list, long packed) {
        // Clicking a group row expands it; clicking a child row opens that contact's chat.
        list.performItemClick(flat(list, packed), list.getFlatListPosition(packed), 0);
    }

    static String name(ExpandableListAdapter a, int group, int child) {
        RecentContractsEntity c = (RecentContractsEntity) a.getChild(group, child);
        // A non-empty agent remark wins over the user name; an empty remark falls back to the user
        // name.
        return c.getCsrRemark().isEmpty() ? c.getUerName() : c.getCsrRemark();
    }

    @Test
    public void groupsShowTheirContactsAndBlacklistAndAContactOpensTheChat() throws Exception {
        MainActivity main = ChatFragmentTest.chatTab();
        ExpandableListView list = contacts(main);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // Three groups are expected; index 1 and index 2 are checked below.
        waitShown(() -> a.getGroupCount() == 3);
        View regulars = flat(list, ExpandableListView.getPackedPositionForGroup(1));
        assertEquals("老顾客", ((TextView) regulars.findViewById(R.id.contracts_groups_name)).getText().toString());
        // Group 1 reports 1 contact online out of 2 in total.
        assertEquals("1", ((TextView) regulars.findViewById(R.id.online_num)).getText().toString());
        assertEquals("2", ((TextView) regulars.findViewById(R.id.contracts_total_num)).getText().toString());
        assertEquals("黑名单", ((TextView) flat(list, ExpandableListView.getPackedPositionForGroup(2))
                .findViewById(R.id.contracts_groups_name)).getText().toString());

        click(list, ExpandableListView.getPackedPositionForGroup(1));
        // A group's children load only after it is expanded, so the count is awaited.
        waitShown(() -> a.getChildrenCount(1) == 2);
        assertEquals("老客户丽丽", name(a, 1, 0)); // online contacts first, by the agent's remark
        assertEquals("buyer_wang", name(a, 1, 1));
        click(list, ExpandableListView.getPackedPositionForGroup(2));
        waitShown(() -> a.getChildrenCount(2) == 1);
        assertEquals("buyer_zhao", name(a, 2, 0));

        // a contact opens the chat and becomes a conversation of this agent
        click(list, ExpandableListView.getPackedPositionForChild(1, 1));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("30002", ((RecentContractsEntity) chat.getSerializableExtra("cusinfo")).getUserId());
        // Opening the chat writes a local talk record for the buyer, tied to the signed-in agent's
        // id.
        TalkRecordsEntity tr = DbKit.getDatabase().findFirst(Selector.from(TalkRecordsEntity.class).where("userId", "=", "30002"));
        assertEquals("10001", tr.getCsrId());
    }

    @Test
    public void staleChatTicketShowsNoContacts() {
        MainActivity main = ChatFragmentTest.chatTab();
        // The ticket is made stale after the chat tab loads but before the contacts sub-tab
        // requests its data.
        userinfo().setTicket("stale-ticket");
        ExpandableListView list = contacts(main);
        waitShown(() -> main.findViewById(R.id.empty_list_text) != null);
        assertEquals("暂无联系人", ((TextView) main.findViewById(R.id.empty_list_text)).getText().toString());
        // With the request refused, the adapter holds no groups.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }
}
