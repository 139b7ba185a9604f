/*
 * Starts MainActivity signed in and waits for the home dashboard to show sales and ratings. It
 * then checks the labels, the rating colours and the counters against counts computed from the
 * server's order and return data. The other tests cover three things. They drive the QR scanner
 * through CaptureActivity and feed its result back to MainActivity, which signs in the web back
 * office or refuses the code. They check that a missing order menu permission blocks the order
 * entry points, and they open the live sales web page. resetServer is called where a test changes
 * server state or needs fresh server state.
 */
package com.solnodor.sellersbussiness.butler.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.qrcode.activity.CaptureActivity;
import android.qrcode.activity.ErrorCodeActivity;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.h5.common.H5Pages;
import com.solnodor.sellersbussiness.butler.h5.crystal.H5Crystal;
import com.solnodor.sellersbussiness.butler.order.view.OrderGrfListFragment;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;
import com.solnodor.sellersbussiness.support.Screens;

import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The home dashboard, the web back office's QR sign-in, the live sales page. */
public class HomeFragmentTest extends AppTest {

    /**
     * The wait ends once today's amount starts with ￥1 and a description score is shown, so the
     * figures checked in the tests are in place.
     */
    private static MainActivity home() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitFor(() -> text(main, R.id.today_deal_amount_value).startsWith("￥1") && !text(main, R.id.desc_score).isEmpty());
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts the entries of one server list that belong to merchant 20001 and pass which, returned
     * as a string for comparison with a counter label. For example, three matching orders give
     * "3".
     */
    private static String count(String list, Predicate<JSONObject> which) {
        return String.valueOf(serverData().getJSONArray(list).stream().map(o -> (JSONObject) o)
                .filter(o -> o.getLongValue("merchantId") == 20001 && which.test(o)).count());
    }

    @Test
    public void dashboard() {
        MainActivity main = home();
        assertEquals("索诺多服饰旗舰店", text(main, R.id.storeName));
        assertEquals("seller01", text(main, R.id.username));
        assertEquals("索诺多服饰旗舰店", new SharePreferenceUtil(main, "userinfo").getStoreName());
        // the ratings of the newest day: description up, service down, shipping level
        assertEquals("4.85", text(main, R.id.desc_score));
        assertEquals(main.getResources().getColor(R.color.dsr_red), ((TextView) main.findViewById(R.id.desc_score)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.dsr_green), ((TextView) main.findViewById(R.id.fuwu_score)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.dsr_orange), ((TextView) main.findViewById(R.id.fahuo_score)).getCurrentTextColor());
        // today 1288.50 against 1145.00 yesterday by this hour
        assertEquals("￥1288.50", text(main, R.id.today_deal_amount_value));
        // (1288.50 − 1145.00) / 1145.00 = 143.50 / 1145.00 ≈ 0.12533, shown as a percentage with
        // two decimals: 12.53%.
        assertEquals("12.53%", text(main, R.id.yesterday_ratio_value));

        // the counters, as the stand-in's orders and returns give them
        String toPay = count("orders", o -> o.getIntValue("orderStatus") == 1);
        // Status 1 counts as to pay and 38 as to ship. An order with hasCancleInfo 1 counts as a
        // cancel request whatever its status.
        String toShip = count("orders", o -> o.getIntValue("orderStatus") == 38);
        String toCancel = count("orders", o -> o.getIntValue("hasCancleInfo") == 1);
        // returns to handle: to review, or sent back and waiting for the refund or the exchange
        String returns = count("returns", o -> o.getIntValue("grfStatus") == 0 || (o.getIntValue("grfStatus") == 12 || o.getIntValue("grfStatus") == 13)
                && o.getString("expressNbr") != null && o.getString("shipExpressNbr") == null);
        // In the returns filter, && binds tighter than ||. So status 0 counts on its own, while
        // statuses 12 and 13 also need an expressNbr and no shipExpressNbr. All four labels are
        // polled together because the counters can arrive after the scores.
        Screens.waitFor(() -> toPay.equals(text(main, R.id.payIcon)) && toShip.equals(text(main, R.id.fahuoIcon))
                && toCancel.equals(text(main, R.id.cancelIcon)) && returns.equals(text(main, R.id.tuihuoIcon)));

        main.findViewById(R.id.payBox).performClick();
        Fragment[] list = new Fragment[1];
        // The fragment swap happens later, so the content fragment is polled until it is an
        // OrderGrfListFragment, and it is kept in the array for the checks below.
        Screens.waitFor(() -> (list[0] = main.getSupportFragmentManager().findFragmentById(R.id.fl_content)) instanceof OrderGrfListFragment);
        assertEquals(R.id.order_list_condition_2, list[0].getArguments().getInt("condition"));
        assertEquals(1, list[0].getArguments().getInt("orderOrGrf"));
        // After the pay counter is tapped, the bottom bar's current button is the tools entry.
        assertEquals(main.findViewById(R.id.bar_tool), main.getCurrentButton());
    }

    @Test
    public void ordersNeedTheMenuPermission() {
        resetServer();
        // This request is made before home() signs in. The test then expects the order-permission
        // dialog and a false menu permission.
        H5Pages.fetch("http://seller.example/standin/home?key=menu&json=%5B%7B%22userId%22%3A10001%2C%22orderMenu%22%3Afalse%7D%5D", null);
        try {
            MainActivity main = home();
            main.findViewById(R.id.tuihuoBox).performClick();
            Screens.waitForDialog("您的账号还没有订单交易的权限,请去商家后台开通!");
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof HomeFragment);

            // the tools centre's order tool asks the same
            main.findViewById(R.id.bar_tool).performClick();
            Screens.waitFor(() -> ((GridView) main.findViewById(R.id.tools_grid_view)).getCount() > 0);
            // The permission dialog from the home tap is dismissed before the tools grid is tried.
            ShadowDialog.getLatestDialog().dismiss();
            GridView grid = main.findViewById(R.id.tools_grid_view);
            // Position 0 of the grid is that order tool.
            grid.performItemClick(null, 0, 0);
            Screens.waitForDialog("您的账号还没有订单交易的权限,请去商家后台开通!");
            assertFalse(new SharePreferenceUtil(main, "userinfo").getMenuPermission());
        } finally {
            // Runs even when an assertion fails, so no later test starts from the changed server
            // state.
            resetServer();
        }
    }

    /** What the scanner hands back for a code, the way CaptureActivity returns it. */
    private static Intent scan(MainActivity main, String code) {
        // Each scan starts from the home scan button. The request intent is kept so the result can
        // be routed back to it.
        main.findViewById(R.id.login_scan_bar_code).performClick();
        Intent request = Screens.nextStarted(CaptureActivity.class);
        // the scanner loads its beep (Robolectric's media player plays what it is told it can)
        ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        // handleDecode is called directly with a QR result, with no camera involved, and the
        // capture screen must be finishing afterwards.
        capture.handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(capture.isFinishing());
        // Only an OK result is delivered back to MainActivity as the answer to the original
        // request; otherwise nothing is delivered.
        if (shadowOf(capture).getResultCode() == Activity.RESULT_OK) {
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        }
        return request;
    }

    @Test
    public void scanToSignInTheWebBackOffice() {
        resetServer();
        MainActivity main = home();
        // On fresh server data this code is valid and unused, so the confirm screen opens.
        scan(main, "p=8f14e45fceea167a");
        ConfirmLoginMemberActivity confirm = Screens.follow(ConfirmLoginMemberActivity.class);
        confirm.findViewById(R.id.web_login_btn).performClick();
        Screens.waitFor(confirm::isFinishing);
        assertEquals("网页版登录成功", ShadowToast.getTextOfLatestToast());
        // The confirmation is recorded in the first qrLogins entry, with the signed-in user id
        // 10001.
        JSONObject qr = serverData().getJSONArray("qrLogins").getJSONObject(0);
        assertEquals("confirmed", qr.getString("status"));
        assertEquals(10001, qr.getIntValue("userId"));
    }

    @Test
    public void scanRefusals() {
        resetServer();
        MainActivity main = home();
        // an expired code
        scan(main, "p=c9f0f895fb98ab91");
        // Error code 1 in the toast marks an expired code.
        Screens.waitFor(() -> "二维码已过期，请重新扫描,错误码：1".equals(ShadowToast.getTextOfLatestToast()));
        // a code scanned already
        scan(main, "p=8f14e45fceea167a");
        // After this first scan opens the confirm screen, the code counts as scanned, and the next
        // scan gets error code 2.
        Screens.follow(ConfirmLoginMemberActivity.class);
        scan(main, "p=8f14e45fceea167a");
        Screens.waitFor(() -> "二维码已过期，请重新扫描,错误码：2".equals(ShadowToast.getTextOfLatestToast()));
        // not a sign-in code
        scan(main, "http://example.com/x");
        // A code not of the p= form goes to ErrorCodeActivity with the raw text as its result
        // extra.
        assertEquals("http://example.com/x", Screens.nextStarted(ErrorCodeActivity.class).getStringExtra("result"));
    }

    @Test
    public void liveSalesPage() {
        MainActivity main = home();
        main.findViewById(R.id.showH5Layout1).performClick();
        H5Crystal crystal = Screens.follow(H5Crystal.class);
        WebView web = crystal.findViewById(R.id.base_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://crystal.shop.example/mobileLiveData/initMobileLiveDataPage.action", url);
        // The page is fetched without a cookie and shows today's payment total, the same ￥1288.50
        // as the dashboard.
        assertTrue(H5Pages.fetch(url, null).contains("今日支付金额 ￥1288.50"));
        // popThisView is expected to finish the page's activity.
        H5Pages.callHandler(web, "popThisView", null);
        Screens.waitFor(crystal::isFinishing);
    }
}
