/*
 * Opens a web tool from the tools tab of MainActivity and checks its URL and cookie. It then reads
 * the page's own button calls out of its HTML and replays each one through the bridge, checking
 * the screen it opens. first and tap work as a pair: first pulls out the value a button passes to
 * a handler, and tap sends the handler that same one-field JSON. The second test checks that a
 * link off the marketplace domain is refused at start-up and that the server refuses a stale
 * ticket.
 */
package com.solnodor.sellersbussiness.butler.h5.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.view.ChatActivity;
import com.solnodor.sellersbussiness.butler.order.view.OrderDetailActivity;
import com.solnodor.sellersbussiness.butler.order.view.ToolFragmentTest;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;
import com.solnodor.sellersbussiness.support.Screens;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A web tool of the tools centre: its page, cookie and bridge handlers. */
public class H5CommonToolActivityTest extends AppTest {
    /**
     * The URL opened by the tool at index 3 of the tools tab; both tests also fetch it directly.
     */
    private static final String LINK = "http://seller.marketplace.example/app/tool/buyerCare.html";

    /** The value the page's first button of a handler passes in field. */
    private static String first(String page, String handler, String field) {
        // Matches text such as call('callPhoneNum', {phone: '13800000002'}) and captures the
        // quoted value. handler and field go into the pattern unescaped, so they must hold no
        // regex metacharacters. Only the first match is used, and no match fails the test.
        Matcher m = Pattern.compile("call\\('" + handler + "', \\{" + field + ": '([^']*)'\\}\\)").matcher(page);
        assertTrue(m.find());
        return m.group(1);
    }

    /** Taps that button: the page calls the handler with {field: value}. */
    private static void tap(WebView web, String handler, String field, String value) {
        // The value is inserted unescaped, so it must hold no quote or backslash for the JSON to
        // stay valid.
        H5Pages.callHandler(web, handler, "{\"" + field + "\":\"" + value + "\"}");
    }

    @Test
    public void webToolPageAndHandlers() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharePreferenceUtil spu = new SharePreferenceUtil(MyApplication.getInstance(), "userinfo");
        // The logo must be stored before the getMerchantLogoUrl check at the end, which compares
        // the reply with it.
        Screens.waitFor(() -> spu.getStoreLogo() != null);
        ToolFragmentTest.toolsTab(main);
        // Index 3 is the tool whose page is LINK.
        ToolFragmentTest.tap(main, 3);
        H5CommonToolActivity tool = Screens.follow(H5CommonToolActivity.class);

        WebView web = tool.findViewById(R.id.base_webview);
        assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(".marketplace.example");
        assertEquals("sut=" + spu.getCommonticket(), cookie);
        String page = H5Pages.fetch(LINK, cookie);

        String phone = first(page, "callPhoneNum", "phone");
        tap(web, "callPhoneNum", "phone", phone);
        // A call intent names no activity class, so null is passed here instead of one.
        Intent call = Screens.nextStarted(null);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone, call.getDataString());

        String orderId = first(page, "showOrderInfoWithSoId", "orderId");
        tap(web, "showOrderInfoWithSoId", "orderId", orderId);
        assertEquals(Long.parseLong(orderId), Screens.nextStarted(OrderDetailActivity.class).getLongExtra("orderId", 0));

        String buyerId = first(page, "contactCustomer", "endUserId");
        tap(web, "contactCustomer", "endUserId", buyerId);
        RecentContractsEntity buyer = (RecentContractsEntity) Screens.nextStarted(ChatActivity.class).getSerializableExtra("cusinfo");
        assertEquals(buyerId, buyer.getUserId());

        H5Pages.callHandler(web, "getMerchantLogoUrl", null);
        // String.valueOf turns a still-null last script into "null", so contains just fails until
        // a reply arrives rather than throwing.
        Screens.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"storeLogoURL\":\"" + spu.getStoreLogo() + "\""));

        H5Pages.callHandler(web, "popThisView", null);
        // popThisView is expected to finish the tool activity.
        Screens.waitFor(tool::isFinishing);
    }

    @Test
    public void onlyMarketplacePagesForSignedInSellers() {
        signIn();
        try {
            // Starting with a targetUrl on another domain must throw IllegalStateException during
            // setup. If the activity opens, fail ends the test.
            Robolectric.buildActivity(H5CommonToolActivity.class, new Intent().putExtra("targetUrl", "http://seller.shop.example/app/tool/buyerCare.html")).setup();
            fail("a link off the marketplace site was opened");
        } catch (IllegalStateException expected) {
        }
        assertTrue(H5Pages.fetch(LINK, "sut=stale").contains("登录已失效"));
    }
}
