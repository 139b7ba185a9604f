/*
 * Tests the selection screen for back-office notices. A long press opens it with that notice
 * chosen. "编辑" opens it with nothing chosen. The mark-read and delete buttons are on only when the
 * chosen notices allow them. Results are checked on the server and in the list.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationListItemVo;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationListSelectableItemVo;
import com.solnodor.sellersbussiness.platform.views.XListView;
import com.solnodor.sellersbussiness.support.Screens;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Notices chosen on the selection screen are marked read or deleted. */
public class NoticeSelectionTest extends NoticeTest {

    /**
     * The selection fragment sits in the screen's container; its item array and list view are read
     * directly.
     */
    private static NotificationListSelectionFragment selection(NotificationListSelectionActivity screen) {
        return (NotificationListSelectionFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.notification_list_selection_container);
    }

    /** A long press opens the selection with that notice chosen; "标记为已读" marks it read. */
    @Test
    public void longPressedNoticeIsMarkedRead() {
        NotificationListFragment list = BackOfficeNoticesTest.openNotices(signedInMain());
        XListView rows = list.getView().findViewById(R.id.notification_listview);
        // Position 1 is the first notice, 9008, so element 0 of the selection is chosen and
        // element 1 is not.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        NotificationListSelectionActivity screen = Screens.follow(NotificationListSelectionActivity.class);
        assertTrue(((NotificationListSelectableItemVo) selection(screen).mSelectableItemArray[0]).isSelected());
        assertFalse(((NotificationListSelectableItemVo) selection(screen).mSelectableItemArray[1]).isSelected());

        screen.findViewById(R.id.notification_list_mark_read_btn).performClick();
        Screens.waitFor(screen::isFinishing);
        assertEquals("已标记为已读", ShadowToast.getTextOfLatestToast());
        assertEquals(1, BackOfficeNoticesTest.serverNotice(9008).getIntValue("hasRead"));
        // Marking read updates the server record and also the row in the list screen that opened
        // the selection.
        assertTrue(((NotificationListItemVo) list.mData.get(0).get("info")).hasRead());
    }

    /**
     * "编辑" opens the selection with nothing chosen: both actions are off; a read notice allows
     * deleting but not marking read; deleting removes it from the stand-in.
     */
    @Test
    public void editChoosesAReadNoticeToDelete() {
        NotificationListFragment list = BackOfficeNoticesTest.openNotices(signedInMain());
        list.getView().findViewById(R.id.notification_list_edit_btn).performClick();
        NotificationListSelectionActivity screen = Screens.follow(NotificationListSelectionActivity.class);
        Button markRead = screen.findViewById(R.id.notification_list_mark_read_btn);
        Button delete = screen.findViewById(R.id.notification_list_delete_btn);
        assertFalse(markRead.isEnabled());
        assertFalse(delete.isEnabled());

        // Position 3 is the third notice, 9006, with the same one-row offset. It is already read,
        // so only delete turns on.
        tapRow(selection(screen).mListView, 3);
        assertFalse(markRead.isEnabled());
        assertTrue(delete.isEnabled());
        delete.performClick();
        Screens.waitFor(screen::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(BackOfficeNoticesTest.serverNotice(9006));
    }
}
