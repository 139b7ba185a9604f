/*
 * Opens the ad market web activities for a signed-in seller and checks the loaded URL, the session
 * cookie set for the marketplace domain, and what the server returns for that cookie. It also
 * sends the getMerchantLogoUrl bridge call and looks for the stored store logo in the script
 * evaluated back into the WebView.
 */
package com.solnodor.sellersbussiness.butler.h5.admarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.h5.common.H5Pages;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The ad market pages, signed in by the sut cookie, and the logo the page asks the app for. */
public class H5AdMarketTest extends AppTest {

    @Test
    public void adMarketPagesForTheSignedInSeller() {
        signIn();
        SharePreferenceUtil spu = new SharePreferenceUtil(MyApplication.getInstance(), "userinfo");
        // The logo URL is stored before the activity starts, and the handler's reply must carry
        // exactly this value.
        spu.setStoreLogo("http://img.shop.example/logo/20001.png");
        H5AdMarket market = Robolectric.buildActivity(H5AdMarket.class).setup().get();
        WebView web = market.findViewById(R.id.base_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://e.marketplace.example/h5/index.action", url);
        // BaseH5Activity sets the cookie for the whole .marketplace.example domain
        String cookie = CookieManager.getInstance().getCookie(".marketplace.example");
        // The whole cookie is sut= followed by the stored ticket, with nothing else.
        assertEquals("sut=" + spu.getCommonticket(), cookie);
        assertTrue(H5Pages.fetch(url, cookie).contains("商家：seller01"));

        H5Pages.callHandler(web, "getMerchantLogoUrl", null);
        // Idling the main looper runs the work queued there, so the reply is evaluated before it
        // is read.
        shadowOf(market.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"storeLogoURL\":\"http://img.shop.example/logo/20001.png\""));

        H5AdMarketNotice notice = Robolectric.buildActivity(H5AdMarketNotice.class).setup().get();
        String noticeUrl = shadowOf((WebView) notice.findViewById(R.id.base_webview)).getLastLoadedUrl();
        assertTrue(H5Pages.fetch(noticeUrl, cookie).contains("暂无新的广告消息"));
        // The same page fetched with a ticket the server does not know returns the 登录已失效 page
        // instead of the notices.
        assertTrue(H5Pages.fetch(noticeUrl, "sut=stale").contains("登录已失效"));
    }
}
