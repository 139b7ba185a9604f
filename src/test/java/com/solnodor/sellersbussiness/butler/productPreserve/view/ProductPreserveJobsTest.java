/*
 * Tests product maintenance from the tools centre's product list: browsing and searching the
 * on-sale and warehouse lists, putting products off and on the shelf, editing titles, and changing
 * stock and prices of single products and of sub-products. openProducts resets the sample data,
 * signs in and hosts ProductPreserveListFragment in a bare FragmentActivity. The rows live in a
 * child ProductListFragment tagged "ProductPreserveListFragment", while the two tab buttons with
 * counts come from MyApplication. Tests read rows through the list view, answer dialogs with
 * confirm, and check the server JSON through product() and sub().
 */
package com.solnodor.sellersbussiness.butler.productPreserve.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.productPreserve.adapter.ProductPreserveListAdapter;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Products on sale / in the warehouse, shelf, titles, prices and stock, from the tools centre's product list. */
public class ProductPreserveJobsTest extends AppTest {
    /**
     * The controller, not just the activity, is kept so a test can pause and resume the host to
     * make the list reload.
     */
    private ActivityController<FragmentActivity> host;

    /** The product list the tools centre opens (ProductPreserveListFragment), on its first page, on fresh sample data. */
    private ProductPreserveListFragment openProducts() {
        resetServer();
        signIn();
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ProductPreserveListFragment f = new ProductPreserveListFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // shown returns -1 until the child list and its adapter exist, so this waits for at least
        // one product row.
        waitUntil(() -> shown(f) > 0);
        return f;
    }

    private static ProductPreserveListAdapter list(ProductPreserveListFragment f) {
        ProductListFragment child = (ProductListFragment) f.getChildFragmentManager().findFragmentByTag("ProductPreserveListFragment");
        // Returns null while the child fragment or its adapter is still missing, which lets shown
        // poll during loading.
        return child == null || child.getAdapter() == null ? null : child.getAdapter();
    }

    private static ListView listView(ProductPreserveListFragment f) {
        // Assumes the child fragment and its view exist; callers use it only after loading has
        // begun.
        return f.getChildFragmentManager().findFragmentByTag("ProductPreserveListFragment").getView().findViewById(R.id.product_list);
    }

    /** How many products the list view shows (it counts rows only once told of them). */
    private static int shown(ProductPreserveListFragment f) {
        ListView lv = list(f) == null ? null : listView(f);
        // Header and footer views (the "more" footer among them) are subtracted; for example, a
        // count of 7 with one header and one footer gives 5 products.
        return lv == null ? -1 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** A row as the list draws it. */
    private static View row(ProductPreserveListFragment f, int position) {
        ListView lv = listView(f);
        // The list's adapter includes the headers, so the product index is moved past them before
        // the row is drawn.
        return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
    }

    /** A tap on the list's "more" footer. */
    private static void loadMore(ProductPreserveListFragment f) {
        ((View) f.getView().findViewById(R.id.xlistview_footer_content).getParent().getParent()).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the result dialog (order_simple_dialog) on top, or null. */
    private static String resultDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The shelf and price questions lack order_dialog_content, so this returns text only for
        // result dialogs and null for questions.
        return d != null && d.isShowing() && d.findViewById(R.id.order_dialog_content) != null ? text(d.getWindow().getDecorView(), R.id.order_dialog_content) : null;
    }

    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Result dialogs have order_dialog_confirm; questions have positiveButton, which is used
        // when the first is missing.
        View ok = d.findViewById(R.id.order_dialog_confirm);
        (ok != null ? ok : d.findViewById(R.id.positiveButton)).performClick();
    }

    /**
     * Scans the server's products array for the productId; it returns null when none matches.
     */
    private static JSONObject product(long id) {
        for (Object o : serverData().getJSONArray("products")) {
            if (((JSONObject) o).getLongValue("productId") == id) return (JSONObject) o;
        }
        return null;
    }

    /** The detail screen a tap on the product row at position opens. */
    private ProductPreserveDetailActivity openDetail(ProductPreserveListFragment f, int position) {
        ListView lv = listView(f);
        // The position is moved past the headers, as in row.
        lv.performItemClick(null, position + lv.getHeaderViewsCount(), 0);
        // The detail screen is started from the application context, so the intent is read from
        // MyApplication's shadow and built by hand.
        Intent next = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        return Robolectric.buildActivity(ProductPreserveDetailActivity.class, next).setup().get();
    }

    @Test
    public void browsesAndSearchesProductsOnSaleAndInTheWarehouse() {
        ProductPreserveListFragment f = openProducts();
        MyApplication app = MyApplication.getInstance();
        // Counts arrive separately from the rows, so the wait is for the warehouse count to show.
        waitUntil(() -> app.getRightButton().getText().toString().contains("3"));
        assertEquals("销售中( 7 )", app.getLeftButton().getText().toString());
        assertEquals("仓库中( 3 )", app.getRightButton().getText().toString());
        // newest first, five a page; a product without a brand shows its name alone
        assertEquals(5, shown(f));
        assertEquals("手工玫瑰香皂 3块装", text(row(f, 0), R.id.product_name));
        assertEquals("25.80", text(row(f, 0), R.id.product_price));
        assertEquals("更新未提交", text(row(f, 1), R.id.product_status));
        // load more: the rest of the seven
        loadMore(f);
        // The seven on-sale products are five on the first page plus two more.
        waitUntil(() -> shown(f) == 7);
        assertEquals("回力运动休闲鞋 透气网面", text(row(f, 5), R.id.product_name));
        assertEquals("多仓", text(row(f, 4), R.id.product_stock));

        app.getRightButton().performClick();
        waitUntil(() -> shown(f) == 3);
        assertEquals("佳佰陶瓷马克杯 北欧风", text(row(f, 0), R.id.product_name));
        // Warehouse rows offer "上架", putting the product on sale.
        assertEquals("上架", text(row(f, 0), R.id.product_cancel_publish));

        f.getView().findViewById(R.id.product_search_img).performClick();
        ((TextView) f.getView().findViewById(R.id.product_search_edit_text)).setText("t恤");
        f.getView().findViewById(R.id.product_search).performClick();
        // Searching updates both counts: one match on sale, none in the warehouse, which is still
        // the selected tab and shows no rows.
        waitUntil(() -> app.getRightButton().getText().toString().contains("0"));
        assertEquals("销售中( 1 )", app.getLeftButton().getText().toString());
        assertEquals(0, shown(f));
        app.getLeftButton().performClick();
        waitUntil(() -> shown(f) == 1);
        // The match differs from the query "t恤" in letter case.
        assertEquals("森马纯棉短袖T恤 男款 白色", text(row(f, 0), R.id.product_name));
    }

    @Test
    public void putsAProductOffAndOnTheShelf() {
        ProductPreserveListFragment f = openProducts();
        MyApplication app = MyApplication.getInstance();
        // row 1 is the bag (30006): off the shelf
        row(f, 1).findViewById(R.id.product_cancel_publish).performClick();
        // The question quotes the product name without the brand that the warehouse row shows.
        assertEquals("确认立即下架商品”双肩背包 大容量 灰色“?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
        // The first confirm answers the question; the second dismisses the result dialog, after
        // which the counts move from 7 and 3 to 6 and 4.
        confirm();
        waitUntil(() -> "商品下架成功!".equals(resultDialog()));
        assertEquals(0, product(30006).getIntValue("canSale"));
        confirm();
        waitUntil(() -> app.getLeftButton().getText().toString().equals("销售中( 6 )"));
        assertEquals("仓库中( 4 )", app.getRightButton().getText().toString());

        // in the warehouse: the bag goes back on sale
        app.getRightButton().performClick();
        waitUntil(() -> shown(f) == 4);
        // The bag is the last of the four warehouse rows.
        assertEquals("小米双肩背包 大容量 灰色", text(row(f, 3), R.id.product_name));
        row(f, 3).findViewById(R.id.product_cancel_publish).performClick();
        confirm();
        waitUntil(() -> "商品上架成功!".equals(resultDialog()));
        assertEquals(1, product(30006).getIntValue("canSale"));
    }

    @Test
    public void aProductBeingUpdatedCannotChangeShelf() {
        ProductPreserveListFragment f = openProducts();
        loadMore(f);
        waitUntil(() -> shown(f) == 7);
        // the green tea (30004) is "更新中"
        assertEquals("更新中", text(row(f, 3), R.id.product_status));
        row(f, 3).findViewById(R.id.product_cancel_publish).performClick();
        confirm();
        waitUntil(() -> "商品更新中,暂不能上下架".equals(resultDialog()));
        // The server refuses the change, so canSale stays 1.
        assertEquals(1, product(30004).getIntValue("canSale"));
    }

    @Test
    public void editsTheMainTitleAndTheSubtitle() {
        ProductPreserveListFragment f = openProducts();
        ProductPreserveDetailActivity a = openDetail(f, 0);
        TextView title = a.findViewById(R.id.product_main_title);
        assertEquals("手工玫瑰香皂 3块装", title.getText().toString());
        a.findViewById(R.id.edit_remark).performClick();
        // The title becomes editable only after its edit button is clicked.
        assertTrue(title.isEnabled());
        title.setText("手工玫瑰精油香皂 3块装");
        a.findViewById(R.id.confirm_remark).performClick();
        waitUntil(() -> "修改成功!".equals(resultDialog()));
        confirm();
        assertEquals("手工玫瑰精油香皂 3块装", product(30007).getString("productName"));
        // After the save, the edit button shows again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.edit_remark).getVisibility());

        a.findViewById(R.id.sub_edit_remark).performClick();
        ((TextView) a.findViewById(R.id.product_sub_title)).setText("天然植物配方");
        a.findViewById(R.id.sub_confirm_remark).performClick();
        waitUntil(() -> "修改成功!".equals(resultDialog()));
        // The subtitle is saved to productSubTitle; here the server is checked before the result
        // dialog is dismissed.
        assertEquals("天然植物配方", product(30007).getString("productSubTitle"));
        confirm();

        // back on the list, it loads again
        a.findViewById(R.id.sub_products_info_back).performClick();
        assertTrue(a.isFinishing());
        // Pausing and resuming the host stands in for returning to the list, which reloads and
        // shows the new title in row 0.
        host.pause().resume();
        waitUntil(() -> shown(f) == 5 && "手工玫瑰精油香皂 3块装".equals(text(row(f, 0), R.id.product_name)));
    }

    @Test
    public void theMainTitleMayNotBeEmptyNorHoldTheBrandOrABackslash() {
        ProductPreserveListFragment f = openProducts();
        loadMore(f);
        waitUntil(() -> shown(f) == 7);
        // Row 6 is product 30001, which has a brand.
        ProductPreserveDetailActivity a = openDetail(f, 6);
        assertEquals("森马", ((TextView) a.findViewById(R.id.brand_name)).getText().toString());
        TextView title = a.findViewById(R.id.product_main_title);
        a.findViewById(R.id.edit_remark).performClick();
        // Each pair is a typed title and its expected message; the message is asserted without
        // waiting, so these checks run before any request.
        String[][] cases = {{"", "商品主标题不能为空!"}, {"森马纯棉T恤", "商品主标题不能包含品牌名称!"}, {"纯棉\\T恤", "商品主标题不能包含\\字符!"}};
        for (String[] c : cases) {
            title.setText(c[0]);
            a.findViewById(R.id.confirm_remark).performClick();
            assertEquals(c[1], resultDialog());
            confirm();
        }
        // None of the three rejected titles reached the server.
        assertEquals("纯棉短袖T恤 男款 白色", product(30001).getString("productName"));
        // cancel puts the saved title back
        a.findViewById(R.id.delete_remark).performClick();
        assertEquals("纯棉短袖T恤 男款 白色", title.getText().toString());
    }

    @Test
    public void aStaleTicketIsRefused() {
        // Product 30007 is row 0.
        ProductPreserveDetailActivity a = openDetail(openProducts(), 0);
        String before = product(30007).getString("productSubTitle");
        new SharePreferenceUtil(MyApplication.getInstance(), "userinfo").setCommonticket("stale-ticket");
        a.findViewById(R.id.sub_edit_remark).performClick();
        ((TextView) a.findViewById(R.id.product_sub_title)).setText("新副标题");
        a.findViewById(R.id.sub_confirm_remark).performClick();
        // A refused ticket shows the generic network message, and the subtitle stays unchanged.
        waitUntil(() -> "哎呦,网络不太给力,请检查后重试!".equals(resultDialog()));
        assertEquals(before, product(30007).getString("productSubTitle"));
    }

    @Test
    public void changesTheStockAndPricesOfASingleProduct() {
        ProductPreserveListFragment f = openProducts();
        loadMore(f);
        waitUntil(() -> shown(f) == 7);
        ProductPreserveDetailActivity a = openDetail(f, 6);
        TextView stock = a.findViewById(R.id.single_product_inventory_num);
        TextView yhd = a.findViewById(R.id.single_product_yhd_price);
        assertEquals("120", stock.getText().toString());
        assertEquals("59.00", yhd.getText().toString());

        stock.requestFocus();
        stock.setText("150");
        a.findViewById(R.id.single_stock_save_button).performClick();
        waitUntil(() -> "修改成功!".equals(resultDialog()));
        confirm();
        // The single product's stock is saved to defWarStoNum, and the field keeps the new value.
        assertEquals(150, product(30001).getLongValue("defWarStoNum"));
        assertEquals("150", stock.getText().toString());

        // a cut of more than 20% asks first
        yhd.requestFocus();
        // From 59.00 to 45 is a cut of 14, about 23.7%, which is over 20% and triggers the
        // question.
        yhd.setText("45");
        a.findViewById(R.id.single_yhd_price_save_button).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message).contains("修改幅度超过了原价格的20%"));
        confirm();
        waitUntil(() -> "修改成功!".equals(resultDialog()));
        confirm();
        assertEquals(45.0, product(30001).getDoubleValue("productNonMemberPrice"), 0.001);

        // a confirmed raise of the market price by more than 20% stays, also through a later 1号店价 save
        TextView market = a.findViewById(R.id.single_product_market_price);
        market.requestFocus();
        // The market price was 99 (see the rule test's message), so 130 is a rise of about 31%;
        // the confirm answers the question before the result.
        market.setText("130");
        a.findViewById(R.id.single_market_price_save_button).performClick();
        confirm();
        waitUntil(() -> "修改成功!".equals(resultDialog()));
        confirm();
        assertEquals("130", market.getText().toString());
        yhd.requestFocus();
        // From 45 to 44 is about a 2% cut, so no question comes and the save goes straight to the
        // result.
        yhd.setText("44");
        a.findViewById(R.id.single_yhd_price_save_button).performClick();
        waitUntil(() -> "修改成功!".equals(resultDialog()));
        // The confirmed 130 market price stays on the server after the later price save.
        assertEquals(130.0, product(30001).getDoubleValue("productListPrice"), 0.001);
    }

    private static JSONObject sub(long productId, int index) {
        // Reads entry index of the product's subProducts array; a missing product throws.
        return product(productId).getJSONArray("subProducts").getJSONObject(index);
    }

    @Test
    public void changesSubProductsTheirBatchPriceAndTheMainSubProduct() {
        ProductPreserveListFragment f = openProducts();
        loadMore(f);
        waitUntil(() -> shown(f) == 7);
        // Row 5 is product 30002, with three sub-products.
        ProductPreserveDetailActivity a = openDetail(f, 5);
        ListView subs = a.findViewById(R.id.sub_product_list_info);
        waitUntil(() -> subs.getAdapter().getCount() == 3);
        View black = subs.getAdapter().getView(2, null, subs);
        assertEquals("HL-S2002-B42", text(black, R.id.merchant_outer_id));
        assertEquals("黑色", ((TextView) black.findViewById(1011)).getText().toString());

        ((TextView) a.findViewById(R.id.product_price_input)).setText("119");
        // The batch price input sets yhdPrice on all three sub-products.
        a.findViewById(R.id.product_price_sync).performClick();
        waitUntil(() -> "修改成功!".equals(resultDialog()));
        confirm();
        waitUntil(() -> "119.0".equals(text(subs.getAdapter().getView(2, null, subs), R.id.product_yhd_price)));
        for (int i = 0; i < 3; i++) assertEquals(119.0, sub(30002, i).getDoubleValue("yhdPrice"), 0.001);

        View row = subs.getAdapter().getView(2, null, subs);
        ((TextView) row.findViewById(R.id.product_inventory_num)).setText("8");
        // A row's own stock save changes only that sub-product's stock.
        row.findViewById(R.id.stock_save_button).performClick();
        waitUntil(() -> "修改成功!".equals(resultDialog()));
        confirm();
        assertEquals(8, sub(30002, 2).getLongValue("stock"));

        // confirming reloads the screen
        ListView reloaded = a.findViewById(R.id.sub_product_list_info);
        waitUntil(() -> reloaded.getAdapter().getCount() == 3);
        // Setting sub-product 1 as main clears the flag on sub-product 0.
        reloaded.getAdapter().getView(1, null, reloaded).findViewById(R.id.setting_main_product).performClick();
        waitUntil(() -> "修改成功!".equals(resultDialog()));
        confirm();
        assertTrue(sub(30002, 1).getBooleanValue("mainProduct"));
        assertTrue(!sub(30002, 0).getBooleanValue("mainProduct"));
    }

    @Test
    public void theServerRefusesASubProductStockBelowItsFrozenStockAndABatchPriceAboveAMarketPrice() {
        ProductPreserveListFragment f = openProducts();
        loadMore(f);
        waitUntil(() -> shown(f) == 7);
        ProductPreserveDetailActivity a = openDetail(f, 5);
        ListView subs = a.findViewById(R.id.sub_product_list_info);
        waitUntil(() -> subs.getAdapter().getCount() == 3);
        // This snapshot is compared at the end: neither refused request may change the product.
        JSONObject before = product(30002);
        View row = subs.getAdapter().getView(0, null, subs);
        ((TextView) row.findViewById(R.id.product_inventory_num)).setText("1");
        row.findViewById(R.id.stock_save_button).performClick();
        // The server refuses a stock of 1, which is below the frozen stock, and its reason follows
        // "修改失败!".
        waitUntil(() -> "修改失败! 库存数量不能低于冻结库存数量".equals(resultDialog()));
        ((TextView) a.findViewById(R.id.product_price_input)).setText("205");
        a.findViewById(R.id.product_price_sync).performClick();
        // A batch price of 205 is above a sub-product's market price, so the server refuses it.
        waitUntil(() -> "修改失败!售价不能高于市场价".equals(resultDialog()));
        assertEquals(before, product(30002));
    }

    @Test
    public void theStockAndPriceRulesOfASingleProduct() {
        ProductPreserveListFragment f = openProducts();
        loadMore(f);
        waitUntil(() -> shown(f) == 7);
        ProductPreserveDetailActivity a = openDetail(f, 6);
        // This snapshot shows that the three rule checks below send nothing to the server.
        JSONObject before = product(30001);
        TextView stock = a.findViewById(R.id.single_product_inventory_num);
        stock.requestFocus();
        stock.setText("4");
        a.findViewById(R.id.single_stock_save_button).performClick();
        // The screen itself refuses a stock of 4, below the frozen stock; the message is asserted
        // without waiting.
        assertEquals("库存数量不能低于冻结库存数量", resultDialog());
        confirm();
        TextView yhd = a.findViewById(R.id.single_product_yhd_price);
        yhd.requestFocus();
        yhd.setText("120");
        a.findViewById(R.id.single_yhd_price_save_button).performClick();
        // 120 is above the market price of 99, which the message quotes.
        assertEquals("售价不能高于市场价，当前产品市场价是99.0元", resultDialog());
        confirm();
        yhd.setText("0");
        a.findViewById(R.id.single_yhd_price_save_button).performClick();
        // A price of 0 is refused because the price must be above 0.
        assertEquals("一号店价必须大于0!", resultDialog());
        assertEquals(before, product(30001));
    }
}
