/*
 * Tests the Tools tab of MainActivity: the grid's four items and their "new" markers, and where
 * three of the items lead. Item 0 opens the order list inside ToolFragment, item 1 the product
 * list, and item 3 starts a web tool activity. toolsTab and tap are public static so other tests
 * can reach the tab the same way, and shownIn reads the child fragment that ToolFragment shows in
 * tool_list_content.
 */
package com.solnodor.sellersbussiness.butler.order.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.h5.common.H5CommonToolActivity;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.productPreserve.view.ProductPreserveListFragment;
import com.solnodor.sellersbussiness.support.AppTest;
import com.solnodor.sellersbussiness.support.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The tools-centre grid and its routing to orders, products and web tools. */
public class ToolFragmentTest extends AppTest {

    /** Opens the Tools tab and waits for its grid; returns the tab's fragment. */
    public static ToolFragment toolsTab(MainActivity main) {
        main.findViewById(R.id.bar_tool).performClick();
        // The wait needs both ToolFragment in fl_content and a laid-out grid, because tap clicks
        // the grid's child views.
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof ToolFragment
                && ((GridView) main.findViewById(R.id.tools_grid_view)).getChildCount() > 0);
        return (ToolFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** Taps the grid's item at position, as a user does. */
    public static void tap(MainActivity main, int position) {
        GridView grid = main.findViewById(R.id.tools_grid_view);
        // getChildAt works here because all four items are laid out on screen; a position beyond
        // the laid-out children would pass a null view.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static Fragment shownIn(ToolFragment tools) {
        return tools.getChildFragmentManager().findFragmentById(R.id.tool_list_content);
    }

    @Test
    public void gridRoutesToOrdersProductsAndWebTools() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before the tab is opened, the bottom bar marks Tools as having something new.
        Screens.waitFor(() -> main.findViewById(R.id.tool_has_new).getVisibility() == View.VISIBLE);

        ToolFragment tools = toolsTab(main);
        GridView grid = main.findViewById(R.id.tools_grid_view);
        assertEquals("交易管理 | 商品管理 | 促销管理 | 客户关怀", Screens.shown(grid));
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.tools_is_new).getVisibility());
        // Only item 3 carries its "new" marker; item 0 does not.
        assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.tools_is_new).getVisibility());

        tap(main, 0);
        // The order list is nested twice: OrderGrfListFragment in the tool content, and
        // OrderListFragment inside that.
        Screens.waitFor(() -> shownIn(tools) instanceof OrderGrfListFragment
                && shownIn(tools).getChildFragmentManager().findFragmentById(R.id.order_grf_list_content) instanceof OrderListFragment);
        // While a tool's list shows, the grid is hidden.
        assertEquals(View.GONE, grid.getVisibility());

        // Opening the tab again brings the grid back, so the next tap has children to click.
        ToolFragment products = toolsTab(main);
        tap(main, 1);
        Screens.waitFor(() -> shownIn(products) instanceof ProductPreserveListFragment);

        // the web tool opens its link; seen now, it no longer marks the Tools tab as new
        toolsTab(main);
        tap(main, 3);
        assertEquals("http://seller.marketplace.example/app/tool/buyerCare.html",
                Screens.nextStarted(H5CommonToolActivity.class).getStringExtra("targetUrl"));
        // Opening the new web tool clears the tab's marker, while the item stays in the grid.
        Screens.waitFor(() -> main.findViewById(R.id.tool_has_new).getVisibility() == View.GONE);
        assertTrue(Screens.shown(main.findViewById(R.id.tools_grid_view)).contains("客户关怀"));
    }
}
