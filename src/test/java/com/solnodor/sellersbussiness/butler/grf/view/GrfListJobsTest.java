/*
 * Hosts the return/exchange list fragments in a bare FragmentActivity, waits for the adapter to
 * fill, and drives the list through its filter popup, sort switch, copy button and row tap,
 * checking grf codes in adapter order. show resets the server, signs in and adds the fragment, so
 * each test starts from the same data. host is kept so that popup windows, the clipboard and
 * started activities can be read from it. The first test also checks the InshopFestival rows saved
 * in the app database. The second swaps the stored ticket and checks that a failed refresh leaves
 * the list empty.
 */
package com.solnodor.sellersbussiness.butler.grf.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.grf.adapter.GrfListAdapter;
import com.solnodor.sellersbussiness.butler.order.bean.entity.InshopFestival;
import com.solnodor.sellersbussiness.butler.order.view.OrderGrfListFragment;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.views.XListView;
import com.solnodor.sellersbussiness.support.AppTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The return/exchange list: filter, sort, search, copy the code, open one; holidays cached. */
public class GrfListJobsTest extends AppTest {

    /**
     * Set by show and read by pickFromPopup and by the clipboard and intent checks; it is null
     * until show runs.
     */
    private FragmentActivity host;

    private void show(Fragment f) {
        resetServer();
        signIn();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists when show returns. The 200
        // ms idle then lets work queued on the main looper run.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The returns tab as the home counter "待退换货" opens it (HomeFragment.changeFragment). */
    private GrfListFragment openFromHome() {
        OrderGrfListFragment f = new OrderGrfListFragment();
        Bundle args = new Bundle();
        // condition picks the first filter. orderOrGrf 2 selects the returns tab, while the
        // dashboard test sees 1 for the order list.
        args.putInt("condition", R.id.grf_list_condition_8);
        args.putInt("orderOrGrf", 2);
        f.setArguments(args);
        show(f);
        // The list is a child fragment under the tag OrderGrfListFragment. If the parent has not
        // added it by now, list is null and the wait below throws.
        GrfListFragment list = (GrfListFragment) f.getChildFragmentManager().findFragmentByTag("OrderGrfListFragment");
        waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Collects each row's grf code in adapter order; an empty adapter gives an empty list.
     */
    private static List<String> codes(GrfListAdapter adapter) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) codes.add(adapter.getItem(i).getGrfCode());
        return codes;
    }

    /** A tap on an item of the popup menu on top. */
    private void pickFromPopup(int id) {
        // Popup menus are separate windows, so the view is looked up in the last window added, the
        // one on top. With no windows, get(-1) throws.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews();
        windows.get(windows.size() - 1).findViewById(id).performClick();
    }

    @Test
    public void homeCounterOpensReturnsToHandleAndTheFilterSortCopyAndTapWork() {
        GrfListFragment list = openFromHome();
        GrfListAdapter adapter = list.getAdapter();
        View root = list.getView();
        assertEquals("待退换货", ((TextView) root.findViewById(R.id.grf_list_con_text)).getText().toString());
        // Three returns match the 待退换货 filter, listed with the date part of the code rising.
        assertEquals(List.of("GRF202405170003", "GRF202405200002", "GRF202405220001"), codes(adapter));
        // getView with no convertView and no parent builds row 2, the GRF202405220001 return, so
        // its status label can be read.
        View row = adapter.getView(2, null, null);
        assertEquals("待审核", ((TextView) row.findViewById(R.id.grf_list_grf_status)).getText().toString());

        row.findViewById(R.id.grf_order_code_copy).performClick();
        // The copy button puts the row's grf code on the system clipboard and shows the toast
        // checked next.
        assertEquals("GRF202405220001", ((ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("退换货编码已复制到剪切板", ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.grf_list_condition).performClick();
        pickFromPopup(R.id.grf_list_condition_3);
        // Picking condition 3 reloads the list; the wait holds until two rows remain.
        waitUntil(() -> adapter.getCount() == 2);
        assertEquals("待顾客处理", ((TextView) root.findViewById(R.id.grf_list_con_text)).getText().toString());
        assertEquals(List.of("GRF202405140004", "GRF202405210006"), codes(adapter));

        // After the right-hand sort switch, the wait looks for GRF202405210006 in first place.
        root.findViewById(R.id.switch_tv_right).performClick();
        waitUntil(() -> adapter.getCount() == 2 && "GRF202405210006".equals(adapter.getItem(0).getGrfCode()));

        ((XListView) root.findViewById(R.id.grf_info_list)).performItemClick(null, 1, 0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(GrfDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(70006L, opened.getLongExtra("grfId", 0));

        // The holidays were fetched once and kept for this year.
        waitUntil(() -> festivals().size() == 3);
        // The stored year number is the current calendar year less 1900.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1900, festivals().get(0).getYeraNum());
    }

    /**
     * Reads every InshopFestival row from the app database. A null result counts as no rows, so
     * size() can be polled, and any exception becomes an IllegalStateException so it can be thrown
     * from the lambda.
     */
    private static List<InshopFestival> festivals() {
        try {
            List<InshopFestival> all = DbKit.getDatabase().findAll(InshopFestival.class);
            return all == null ? new ArrayList<>() : all;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void searchFindsByBuyerAndAStaleTicketIsRefused() {
        // Given orderGrfSearch, the fragment lists the returns found for that text; buyer_wang
        // finds two.
        GrfListFragment search = new GrfListFragment();
        Bundle args = new Bundle();
        args.putString("orderGrfSearch", "buyer_wang");
        search.setArguments(args);
        show(search);
        waitUntil(() -> search.getAdapter().getCount() > 0);
        assertEquals(List.of("GRF202405120005", "GRF202405220001"), codes(search.getAdapter()));

        // The replaced ticket makes the server refuse the next refresh. The fragment then shows
        // the error toast and its adapter ends with no rows.
        new SharePreferenceUtil(host, "userinfo").setCommonticket("stale");
        search.getAdapter().onRefresh();
        waitUntil(() -> "服务器异常，获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, search.getAdapter().getCount());
    }
}
