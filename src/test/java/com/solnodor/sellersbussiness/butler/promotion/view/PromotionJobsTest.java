/*
 * Drives the tools centre's promotion screens under Robolectric against sample server data,
 * checking shown text, dialogs, tab-button counts and the server's stored records. Each test
 * builds a PromotionListFragment in a bare FragmentActivity and waits for five discount rows
 * before it clicks tabs, filters, stop buttons and rows. Every helper finds the current tab
 * through the child fragment tagged "PromotionListFragment", so it reads whichever tab is up at
 * that moment. The dialog helpers act on the latest dialog ShadowDialog recorded, so they must run
 * right after the dialog they target appears.
 */
package com.solnodor.sellersbussiness.butler.promotion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The tools centre's promotions (discounts, full-minus, gifts): lists, end-date filter, stop, detail. */
public class PromotionJobsTest extends AppTest {

    /** The promotion list the tools centre opens (PromotionListFragment), on its discount tab, on fresh sample data. */
    private PromotionListFragment openPromotions() {
        // The server reset and sign-in happen before the fragment exists, so its first load sees
        // fresh data and a valid login.
        resetServer();
        signIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PromotionListFragment f = new PromotionListFragment();
        // commitNow attaches the fragment at once, so its view exists before the looper is idled
        // below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // the tabs are set up 100 ms after the view is made
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Returning only after five discount rows show lets callers read rows without racing the
        // first load.
        waitUntil(() -> shown(f, PromotionOnDiscountListFragment.class) == 5);
        return f;
    }

    /**
     * Tab layouts use different list ids, so the first of the three present in the current tab's
     * view wins; null if none matches.
     */
    private static ListView listView(PromotionListFragment f) {
        Fragment tab = f.getChildFragmentManager().findFragmentByTag("PromotionListFragment");
        View v = tab.getView();
        for (int id : new int[] {R.id.promotion_discount_list, R.id.promotion_manlijian_list, R.id.xListView_refresh}) {
            if (v.findViewById(id) != null) return v.findViewById(id);
        }
        return null;
    }

    /** How many promotions the current tab's list view shows, or -1 while another tab is up. */
    private static int shown(PromotionListFragment f, Class<?> tab) {
        Fragment current = f.getChildFragmentManager().findFragmentByTag("PromotionListFragment");
        // -1 covers both the wrong tab and a tab whose view is not made yet, so a waitUntil
        // comparing against a count keeps waiting through a tab switch instead of reading the old
        // list.
        if (!tab.isInstance(current) || current.getView() == null) return -1;
        ListView lv = listView(f);
        // getCount includes header and footer views, so they are subtracted to count data rows
        // only: 1 header + 5 rows + 1 footer gives 7 - 1 - 1 = 5.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static View row(PromotionListFragment f, int position) {
        ListView lv = listView(f);
        // position counts data rows, so the header count is added to make 0 the first promotion. A
        // null convertView builds a fresh row from the adapter's current data on each call.
        return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
    }

    private static String text(View root, int id) {
        // The cast expects the id to name a TextView; an id absent from root throws a
        // NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String resultDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // This gives null unless the latest dialog is showing and has order_dialog_content. A
        // confirmation dialog without that view therefore keeps a "text".equals(resultDialog())
        // wait going.
        return d != null && d.isShowing() && d.findViewById(R.id.order_dialog_content) != null ? text(d.getWindow().getDecorView(), R.id.order_dialog_content) : null;
    }

    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The order_dialog_confirm button is tried first, then positiveButton, so one call covers
        // both dialog layouts these tests press.
        View ok = d.findViewById(R.id.order_dialog_confirm);
        (ok != null ? ok : d.findViewById(R.id.positiveButton)).performClick();
    }

    private static JSONObject promotion(String kind, String idField, long id) {
        // This is a linear scan of serverData's promotions.<kind> array that returns the first id
        // match, or null when none matches.
        for (Object o : serverData().getJSONObject("promotions").getJSONArray(kind)) {
            if (((JSONObject) o).getLongValue(idField) == id) return (JSONObject) o;
        }
        return null;
    }

    /** The screen a tap on the row at position opens. */
    private static <T extends Activity> T open(PromotionListFragment f, int position, Class<T> screen) {
        ListView lv = listView(f);
        // The header offset is added as in row(). No view is passed and the id is 0; the assert
        // below checks which screen the click started.
        lv.performItemClick(null, position + lv.getHeaderViewsCount(), 0);
        // This pops the next intent started through the application, so each call sees the click
        // it follows.
        Intent next = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The activity is built from the same intent, so whatever extras the list put on it reach
        // the detail screen.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Picks a day in the end-date dialog, going to its month first. */
    private static void pickEndDate(int year, int month, int day) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The target has the calendar title's form: (2027, 1, 20) gives "2027-01".
        String target = String.format("%d-%02d", year, month);
        TextView title = d.findViewById(R.id.promotion_calendarCenter);
        // With a four-digit year and a zero-padded month, string order matches month order.
        // "2026-12" < "2027-01" means clicking right (later) until the titles are equal.
        while (!title.getText().toString().equals(target)) {
            d.findViewById(title.getText().toString().compareTo(target) < 0 ? R.id.promotion_calendarRight : R.id.promotion_calendarLeft).performClick();
        }
        GridView days = d.findViewById(R.id.promotion_calendar);
        Calendar c = Calendar.getInstance();
        // The grid holds null cells for padding, which are skipped. The first cell whose day of
        // month matches is clicked, and with no match nothing is clicked.
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            Date date = (Date) days.getAdapter().getItem(i);
            if (date == null) continue;
            c.setTime(date);
            if (c.get(Calendar.DAY_OF_MONTH) == day) {
                days.performItemClick(null, i, i);
                return;
            }
        }
    }

    @Test
    public void browsesDiscountsFullMinusAndGiftsWithTheEndDateFilter() {
        PromotionListFragment f = openPromotions();
        MyApplication app = MyApplication.getInstance();
        // Both buttons must show a bracketed count before their exact texts are compared.
        waitUntil(() -> app.getGiftButton().getText().toString().contains("(") && app.getDiscountButton().getText().toString().contains("("));
        assertEquals("限时打折 (6)", app.getDiscountButton().getText().toString());
        assertEquals("满立减 (3)", app.getMljButton().getText().toString());
        assertEquals("赠品/换购 (2)", app.getGiftButton().getText().toString());
        // soonest ending first
        assertEquals("森马纯棉短袖T恤 男款 白色", text(row(f, 0), R.id.promotion_product_name));
        assertEquals("2027-01-10 23:59:59", text(row(f, 0), R.id.promotion_end_date));
        assertEquals("49", text(row(f, 0), R.id.promotion_price));
        assertEquals("查看子单品套餐", text(row(f, 1), R.id.promotion_price));
        assertEquals("已锁定", text(row(f, 2), R.id.promotion_status));
        assertEquals(View.INVISIBLE, row(f, 3).findViewById(R.id.promotion_stop).getVisibility());

        View tab = f.getChildFragmentManager().findFragmentByTag("PromotionListFragment").getView();
        // This opens the end-date dialog; pickEndDate then moves to January 2027 and taps day 20.
        tab.findViewById(R.id.query_date_lo).performClick();
        pickEndDate(2027, 1, 20);
        assertEquals("2027-01-20", text(tab, R.id.query_data));
        // The row count and the button count are checked in one condition, so neither is read
        // before the filtered reload finishes.
        waitUntil(() -> shown(f, PromotionOnDiscountListFragment.class) == 2 && app.getDiscountButton().getText().toString().equals("限时打折 (2)"));
        assertEquals("回力运动休闲鞋 透气网面", text(row(f, 1), R.id.promotion_product_name));

        // A tab switch swaps the child fragment under the same tag, so shown() with the full-minus
        // class waits for the new list.
        app.getMljButton().performClick();
        waitUntil(() -> shown(f, PromotionMljListFragment.class) == 3);
        assertEquals("全场满199减30", text(row(f, 0), R.id.promotion_product_name));
        View mlj = f.getChildFragmentManager().findFragmentByTag("PromotionListFragment").getView();
        // The search field reacts to a touch-down rather than a click; it reveals the second
        // condition row checked next.
        mlj.findViewById(R.id.mlj_search_edit_text).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, mlj.findViewById(R.id.mlj_search_condition_lo_2).getVisibility());
        ((TextView) mlj.findViewById(R.id.mlj_search_condition_edit_text)).setText("t恤");
        mlj.findViewById(R.id.mlj_search).performClick();
        // The keyword search cuts the full-minus list to one row and its button count to 1.
        waitUntil(() -> shown(f, PromotionMljListFragment.class) == 1 && app.getMljButton().getText().toString().equals("满立减 (1)"));
        assertEquals("T恤满100立减10", text(row(f, 0), R.id.promotion_product_name));

        app.getGiftButton().performClick();
        // The gift tab keeps its own two rows, ordered as the end dates below show.
        waitUntil(() -> shown(f, PromotionGiftListFragment.class) == 2);
        assertEquals("满299送保温杯", text(row(f, 0), R.id.promotion_product_name));
        assertEquals("2027-02-28 23:59:59", text(row(f, 1), R.id.promotion_end_date));
    }

    @Test
    public void stopsADiscountAndAGiftPromotionButNotALockedOne() {
        PromotionListFragment f = openPromotions();
        MyApplication app = MyApplication.getInstance();
        // The stop button sits inside the row view, so the click goes through the adapter-built
        // row of the first discount.
        row(f, 0).findViewById(R.id.promotion_stop).performClick();
        assertEquals("确定停止“森马纯棉短袖T恤 男款 白色”的限时打折活动吗?",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
        // Confirming sends the stop; the result dialog then replaces the confirmation as the
        // latest dialog.
        confirm();
        waitUntil(() -> "停止限时打折成功!".equals(resultDialog()));
        // The server's record for promId 50001 moves to status 2 once the stop succeeds.
        assertEquals(2, promotion("discounts", "promId", 50001).getIntValue("status"));
        // Dismissing the result dialog is followed by a reload. The count drops to 5 and the
        // former row 1 moves to row 0.
        confirm();
        waitUntil(() -> app.getDiscountButton().getText().toString().equals("限时打折 (5)"));
        waitUntil(() -> shown(f, PromotionOnDiscountListFragment.class) == 5);
        assertEquals("回力运动休闲鞋 透气网面", text(row(f, 0), R.id.promotion_product_name));

        // the thermos discount is locked
        row(f, 1).findViewById(R.id.promotion_stop).performClick();
        confirm();
        waitUntil(() -> "活动已锁定,不能停止".equals(resultDialog()));
        // A refused stop leaves the locked discount at status 1 on the server.
        assertEquals(1, promotion("discounts", "promId", 50003).getIntValue("status"));
        confirm();

        app.getGiftButton().performClick();
        waitUntil(() -> shown(f, PromotionGiftListFragment.class) == 2);
        // The second gift (id 70002) is stopped, and its list and button both drop to 1.
        row(f, 1).findViewById(R.id.promotion_stop).performClick();
        confirm();
        waitUntil(() -> "停止赠品换购活动成功!".equals(resultDialog()));
        assertEquals(2, promotion("gifts", "id", 70002).getIntValue("status"));
        confirm();
        waitUntil(() -> shown(f, PromotionGiftListFragment.class) == 1 && app.getGiftButton().getText().toString().equals("赠品/换购 (1)"));
    }

    @Test
    public void showsTheDetailOfAFullMinusAGiftAndADiscountPromotion() {
        PromotionListFragment f = openPromotions();
        PromotionDiscountDetailActivity discount = open(f, 1, PromotionDiscountDetailActivity.class);
        assertEquals("回力运动休闲鞋 透气网面", text(discount.getWindow().getDecorView(), R.id.detail_product_name));
        ListView subs = discount.findViewById(R.id.promotion_discount_listview);
        // The detail's sub-item list fills asynchronously, so the test waits for its three entries
        // before building the first.
        waitUntil(() -> subs.getAdapter() != null && subs.getAdapter().getCount() == 3);
        View first = subs.getAdapter().getView(0, null, subs);
        assertEquals("99.0", text(first, R.id.discount_price));
        assertEquals("无限制", text(first, R.id.purchase_total_num));
        assertEquals("1", text(first, R.id.purchase_num_for_one_person));

        MyApplication.getInstance().getMljButton().performClick();
        waitUntil(() -> shown(f, PromotionMljListFragment.class) == 3);
        PromotionMljGiftDetailActivity mlj = open(f, 0, PromotionMljGiftDetailActivity.class);
        // The detail layout becomes visible only after the detail loads, so its texts are read
        // after this wait.
        waitUntil(() -> mlj.findViewById(R.id.manlijianDetailLo).getVisibility() == View.VISIBLE);
        View m = mlj.getWindow().getDecorView();
        assertEquals("全场满199减30", text(m, R.id.promotion_name));
        assertEquals("满199立减30元,299立减50元", text(m, R.id.promotion_description_minus));
        assertEquals("全场", text(m, R.id.promotion_query_ways));
        assertEquals("无排除商品", text(m, R.id.categories_excluded));
        // A full-minus detail hides the gift section, while the gift detail below shows its
        // selected-products section.
        assertEquals(View.GONE, m.findViewById(R.id.product_gift_lo).getVisibility());

        MyApplication.getInstance().getGiftButton().performClick();
        waitUntil(() -> shown(f, PromotionGiftListFragment.class) == 2);
        PromotionMljGiftDetailActivity gift = open(f, 1, PromotionMljGiftDetailActivity.class);
        waitUntil(() -> gift.findViewById(R.id.manlijianDetailLo).getVisibility() == View.VISIBLE);
        View g = gift.getWindow().getDecorView();
        // The trailing space is part of the expected text.
        assertEquals("满2件 选择以下赠品/换购商品 ", text(g, R.id.promotion_description_gift_number));
        assertEquals(View.VISIBLE, g.findViewById(R.id.product_selected_lo).getVisibility());
        ListView gifts = gift.findViewById(R.id.gift_product_list);
        View cup = gifts.getAdapter().getView(0, null, gifts);
        assertEquals("佳佰陶瓷马克杯 北欧风", text(cup, R.id.gift_product_name));
        assertEquals("1.0", text(cup, R.id.activity_product_price));
        assertEquals("限定每天换购数量:", text(cup, R.id.total_limit_type));
        assertEquals("20", text(cup, R.id.limit_num));
    }

    @Test
    public void aDetailRefusedForAStaleTicketClosesTheScreen() {
        PromotionListFragment f = openPromotions();
        MyApplication.getInstance().getMljButton().performClick();
        waitUntil(() -> shown(f, PromotionMljListFragment.class) == 3);
        // The stale ticket is stored only after the list has loaded, so only the detail request
        // carries it.
        new SharePreferenceUtil(MyApplication.getInstance(), "userinfo").setCommonticket("stale-ticket");
        PromotionMljGiftDetailActivity mlj = open(f, 0, PromotionMljGiftDetailActivity.class);
        waitUntil(() -> "哎呦,网络不太给力,请检查后重试!".equals(resultDialog()));
        // After the refused detail load the detail layout stays hidden.
        assertTrue(mlj.findViewById(R.id.manlijianDetailLo).getVisibility() != View.VISIBLE);
        confirm();
        // Confirming the error dialog finishes the detail screen.
        assertTrue(mlj.isFinishing());
    }
}
