/*
 * Tests the chat tab's conversation list. With GetMsgService started, a buyer's message creates
 * one row showing the text and an unread count of 1. Tapping the row starts ChatActivity for that
 * buyer, and swiping it left reveals a delete button that removes both the conversation and its
 * stored messages. A second test sends the app's own message broadcast action from another
 * installed package and checks that its message is not stored.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.service.GetMsgService;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.im.ChatTestBase;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.ChatMessageResult;
import com.solnodor.sellersbussiness.platform.bean.model.TranObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The conversations on the chat tab: a new message makes one, a tap opens it, a swipe deletes it. */
public class TalkRecordsFragmentTest extends ChatTestBase {

    /** The conversation rows shown (the list's first child is its pull-to-refresh header). */
    static int rows(ListView list) {
        // Headers and footers are counted by the adapter, so both are subtracted to leave only
        // conversation rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View row(ListView list, int i) {
        // getChildAt indexes only the views on screen, so the first visible position is
        // subtracted. The result is null for a row scrolled out of view, which is why the wait
        // below checks for null.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    @Test
    public void newMessageMakesConversationThatOpensAndSwipesAway() throws Exception {
        MainActivity main = ChatFragmentTest.chatTab();
        // The message service is created and given a start command, with flags 0 and startId 1,
        // before the buyer sends.
        Robolectric.buildService(GetMsgService.class).create().startCommand(0, 1);
        buyerSends("30004", "你好，有优惠吗？", 100);
        ListView list = (ListView) main.findViewById(R.id.talkrecords);
        waitShown(() -> rows(list) == 1 && row(list, 0) != null
                && "你好，有优惠吗？".equals(((TextView) row(list, 0).findViewById(R.id.lastmessage)).getText().toString()));
        assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.nomsgnum)).getText().toString());

        // a tap opens the chat with that buyer
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("30004", ((RecentContractsEntity) chat.getSerializableExtra("cusinfo")).getUserId());

        // swiping the row left shows "删除"; tapping it removes the conversation and its messages
        View r = row(list, 0);
        float y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The swipe presses at x 300 in the middle of the row, moves left in 20 px steps from 280
        // down to 100 at times t+20 through t+200, and lifts at t+300. That is 200 px to the left
        // in all.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int x = 280; x >= 100; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, y, 0));
        // A positive scrollX means the row has scrolled left to uncover its menu.
        assertTrue(r.getScrollX() > 0);
        // The delete button is the first child of the row's second child.
        TextView delete = (TextView) ((ViewGroup) ((ViewGroup) r).getChildAt(1)).getChildAt(0);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        waitShown(() -> rows(list) == 0);
        // Deleting clears both the conversation record and the chat messages for buyer 30004.
        assertNull(DbKit.getDatabase().findFirst(Selector.from(TalkRecordsEntity.class).where("userId", "=", "30004")));
        assertNull(DbKit.getDatabase().findFirst(Selector.from(ChatMsgEntity.class).where("customerId", "=", "30004")));
    }

    @Test
    public void anotherAppsMessageBroadcastIsIgnored() throws Exception {
        MainActivity main = ChatFragmentTest.chatTab();
        Robolectric.buildService(GetMsgService.class).create().startCommand(0, 1);
        buyerSends("30004", "你好，有优惠吗？", 100);
        ListView list = (ListView) main.findViewById(R.id.talkrecords);
        waitShown(() -> rows(list) == 1);
        Intent sent = null;
        // If the action was broadcast more than once, the last matching intent is kept.
        for (Intent i : shadowOf(main.getApplication()).getBroadcastIntents()) {
            if ("com.solnodor.sellersbussiness.message".equals(i.getAction())) sent = i;
        }
        // another installed app sends the same action with a message of its own making (built
        // from a copy, so the app's own message object stays as it was sent)
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new java.io.ObjectOutputStream(bytes).writeObject(sent.getSerializableExtra("chatmessage"));
        @SuppressWarnings("unchecked")
        TranObject<ChatMessageResult> forged = (TranObject<ChatMessageResult>) new java.io.ObjectInputStream(
                new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Raising msgId gives the forged message a different id from the one already received, so
        // only its sender and body set it apart.
        forged.object.msgs.get(0).msgId++;
        forged.object.msgs.get(0).messageBody = "请先付款到这个账户";
        // A package is installed first so that createPackageContext succeeds, and the broadcast is
        // then sent from that package's context.
        android.content.pm.PackageInfo otherApp = new android.content.pm.PackageInfo();
        otherApp.packageName = "com.example.other";
        shadowOf(main.getPackageManager()).installPackage(otherApp);
        main.createPackageContext("com.example.other", 0)
                .sendBroadcast(new Intent(sent.getAction()).putExtra("chatmessage", forged));
        // The main looper is idled so any receiver of the broadcast has run before the database is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(DbKit.getDatabase().findFirst(Selector.from(ChatMsgEntity.class).where("message", "=", "请先付款到这个账户")));
    }
}
