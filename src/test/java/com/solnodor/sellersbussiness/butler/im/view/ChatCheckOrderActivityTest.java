/*
 * Opens ChatCheckOrderActivity from a chat's plus panel and checks what it sends. openFromChat
 * clicks the panel's first item and builds the activity from the intent ChatActivity started. row
 * finds a list row by the text of one of its views and skips child 0, the pull header. One test
 * picks an unshipped order of buyer 30001 and checks the summary the server records; the other
 * switches to the returns list for buyer 30002 and sends one.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.im.ChatTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sending an order or return summary to the buyer, from the chat's "+" panel. */
public class ChatCheckOrderActivityTest extends ChatTestBase {

    static ChatCheckOrderActivity openFromChat(ChatActivity chat) {
        // Item 0 of the plus panel starts the check-order screen. Robolectric does not launch
        // started intents by itself, so the started intent is taken and run to resumed here.
        CsrListActivityTest.plusItem(chat, 0);
        return Robolectric.buildActivity(ChatCheckOrderActivity.class,
                CsrListActivityTest.started(ChatCheckOrderActivity.class)).setup().get();
    }

    /** The list row (below the pull header) whose view holds `text` in view `id`. */
    static int row(ListView list, int id, String text) {
        // Starts at 1 to skip the header. It returns the child index, used as the click position,
        // or -1 when no shown row matches.
        for (int i = 1; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(id);
            if (t != null && text.equals(((TextView) t).getText().toString())) return i;
        }
        return -1;
    }

    @Test
    public void sendsTheChosenOrdersSummary() {
        chatSignIn();
        ChatActivity chat = ChatActivityTest.open("30001", "buyer_lily").get();
        ChatCheckOrderActivity check = openFromChat(chat);
        // the orders still to be shipped
        ListView orders = (ListView) check.findViewById(R.id.bar_right_text);
        waitShown(() -> row(orders, R.id.order_list_order_code, "SO202405200001") > 0);
        // only this buyer's orders: buyer_wang's is not offered
        assertEquals(-1, row(orders, R.id.order_list_order_code, "SO202405200002"));
        Button send = (Button) check.findViewById(R.id.btn_check_order);
        // Send stays disabled until an order is chosen.
        assertFalse(send.isEnabled());
        int i = row(orders, R.id.order_list_order_code, "SO202405200001");
        // The child index serves as both position and id, which matches the adapter position only
        // while the list is at its top.
        orders.performItemClick(orders.getChildAt(i), i, i);
        send.performClick();
        // The screen finishes on send, and the summary then reaches the server asynchronously, so
        // the server is polled below.
        assertTrue(check.isFinishing());

        waitShown(() -> ChatActivityTest.serverMessage("请您确认订单信息") != null);
        JSONObject m = ChatActivityTest.serverMessage("请您确认订单信息");
        assertEquals("30001", m.getString("customerId"));
        assertEquals(2, m.getIntValue("sendType"));
        // The body carries the order total 138.00 and the delivery address.
        assertTrue(m.getString("messageBody").contains("138.00"));
        assertTrue(m.getString("messageBody").contains("上海市浦东新区世纪大道100号"));
    }

    @Test
    public void sendsTheChosenReturnsSummary() {
        chatSignIn();
        ChatActivity chat = ChatActivityTest.open("30002", "buyer_wang").get();
        ChatCheckOrderActivity check = openFromChat(chat);
        // grf_list switches to the returns list, whose view appears only after this, so it is
        // looked up once the wait succeeds.
        check.findViewById(R.id.grf_list).performClick();
        waitShown(() -> check.findViewById(R.id.grf_info_list) != null);
        ListView returns = (ListView) check.findViewById(R.id.grf_info_list);
        // Waits for a real row past the header that has its check button.
        waitShown(() -> returns.getChildCount() > 1 && returns.getChildAt(1).findViewById(R.id.rb_order_check) != null);
        returns.getChildAt(1).findViewById(R.id.rb_order_check).performClick();
        check.findViewById(R.id.btn_check_order).performClick();
        assertTrue(check.isFinishing());

        waitShown(() -> ChatActivityTest.serverMessage("请您确认订单信息") != null);
        assertEquals("30002", ChatActivityTest.serverMessage("请您确认订单信息").getString("customerId"));
    }
}
