/*
 * Tests the order list as OrderGrfListFragment hosts it in a bare FragmentActivity: opening it by
 * status, switching filter and sort through their popups, tapping a row to start
 * OrderDetailActivity, and the error view on a stale ticket. openOrders resets the data, signs in,
 * adds the fragment and returns its inner OrderListFragment once the adapter holds rows. The host
 * is kept so tests can read the intents it starts and its preferences.
 */
package com.solnodor.sellersbussiness.butler.order.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.views.XListView;
import com.solnodor.sellersbussiness.support.AppTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The order list by status, as the home counters and the tools centre open it. */
public class OrderListJobsTest extends AppTest {

    /**
     * Set by each openOrders call; tests read started intents and preferences from it.
     */
    private FragmentActivity host;

    /**
     * OrderGrfListFragment with the arguments HomeFragment.changeFragment gives it, or with none as the
     * tools centre's DEALCENTER item opens it (condition 0).
     */
    private OrderListFragment openOrders(int condition) {
        resetServer();
        signIn();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OrderGrfListFragment f = new OrderGrfListFragment();
        // A condition of 0 adds no arguments, so the fragment uses its default, which shows as
        // "全部订单" with all 11 orders.
        if (condition != 0) {
            Bundle args = new Bundle();
            args.putInt("condition", condition);
            args.putInt("orderOrGrf", 1);
            f.setArguments(args);
        }
        // commitNow adds the fragment at once; the looper is then advanced so its child list
        // fragment gets added and can be found by tag.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        OrderListFragment list = (OrderListFragment) f.getChildFragmentManager().findFragmentByTag("OrderGrfListFragment");
        waitUntil(() -> list.adapter.getCount() > 0);
        return list;
    }

    private static List<String> codes(OrderListFragment list) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.adapter.getCount(); i++) codes.add(list.adapter.getItem(i).getOrderCode());
        return codes;
    }

    @Test
    public void homeCounterOpensOrdersToShipAndTheFilterSortAndTapWork() {
        // The condition is the view id of a filter item; passing order_list_condition_4 opens the
        // list on "待发货".
        OrderListFragment list = openOrders(R.id.order_list_condition_4);
        assertEquals("待发货", list.conditionText.getText().toString());
        // Only two orders await shipment, listed newest first.
        assertEquals(List.of("SO202405200002", "SO202405200001"), codes(list));
        View row = list.adapter.getView(0, null, null);
        assertEquals("待发货", ((TextView) row.findViewById(R.id.order_list_order_status)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.order_list_order_cancel_image).getVisibility());

        list.filterLayout.performClick();
        list.filterPopup.getContentView().findViewById(R.id.order_list_condition_7).performClick();
        // The old rows stay until the reload finishes, so the wait needs a first row with the new
        // filter's status (24), not just any rows.
        waitUntil(() -> list.adapter.getCount() > 0 && list.adapter.getItem(0).getOrderStatus() == 24);
        assertEquals("已收货", list.conditionText.getText().toString());
        // Five received orders, newest first.
        assertEquals(List.of("SO202405180003", "SO202405150006", "SO202405140007", "SO202405120008", "SO202405100009"), codes(list));

        list.sortLayout.performClick();
        list.sortPopup.getContentView().findViewById(R.id.order_list_dir_1).performClick();
        // order_list_dir_1 reverses the order: the oldest received order, SO202405100009, moves to
        // the top.
        waitUntil(() -> list.adapter.getCount() > 0 && "SO202405100009".equals(list.adapter.getItem(0).getOrderCode()));

        XListView lv = (XListView) list.rootView.findViewById(R.id.bar_right_text);
        // Clicks list position 1 with no view; the started intent must point to
        // OrderDetailActivity with the row's orderId as a long extra.
        lv.performItemClick(null, 1, 0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(60011L, opened.getLongExtra("orderId", 0));
    }

    @Test
    public void toolsCentreShowsAllOrdersAndAStaleTicketShowsTheErrorView() {
        OrderListFragment list = openOrders(0);
        assertEquals("全部订单", list.conditionText.getText().toString());
        assertEquals(11, list.adapter.getCount());
        assertEquals("SO202405210002", list.adapter.getItem(0).getOrderCode());

        // Replacing the stored ticket makes the refresh's request be refused: the error view shows
        // and the adapter is emptied.
        new SharePreferenceUtil(host, "userinfo").setCommonticket("stale");
        list.adapter.onRefresh();
        waitUntil(() -> list.rootView.findViewById(R.id.RequestError).getVisibility() == View.VISIBLE);
        assertEquals(0, list.adapter.getCount());
    }
}
