/*
 * Checks that the insurance fragment, placed in a bare FragmentActivity after sign-in, loads a
 * page whose address carries the ticket saved in the "userinfo" preferences. Fetching that address
 * returns the page with the open status and order count. The same address with only the ticket
 * replaced gets the expired-login page.
 */
package com.solnodor.sellersbussiness.butler.insurance.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.h5.common.H5Pages;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The insurance page is opened with the login ticket, which the stand-in checks. */
public class H5RefundInsuraceFragmentTest extends AppTest {

    @Test
    public void insurancePageForTheTicket() {
        signIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new H5RefundInsuraceFragment()).commitNow();
        // Lets the work posted on the main looper run, so the web view has received its load
        // before the last loaded URL is read.
        shadowOf(host.getMainLooper()).idleFor(Duration.ofMillis(200));
        String url = shadowOf((WebView) host.findViewById(R.id.web_view)).getLastLoadedUrl();
        String ticket = new SharePreferenceUtil(MyApplication.getInstance(), "userinfo").getCommonticket();
        // The address must hold the saved ticket and then an r parameter, whose value is not
        // checked.
        assertTrue(url, url.startsWith("http://apps.shop.example/yfx/m/index.do?ticket=" + ticket + "&r="));
        String page = H5Pages.fetch(url, null);
        assertTrue(page.contains("状态：已开通") && page.contains("投保订单：128"));
        // Only the ticket differs from the accepted address, so the refusal can come from the
        // ticket alone.
        assertTrue(H5Pages.fetch(url.replace(ticket, "stale"), null).contains("登录已失效"));
    }
}
