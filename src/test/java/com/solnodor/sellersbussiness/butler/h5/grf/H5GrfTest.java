/*
 * Opens H5Grf for a return id and fetches the URL it loads with the cookies the WebView would send
 * there, checking the code, status and item shown. An unknown id gets the 退换货单不存在 page. It then
 * replays three bridge calls and checks their effects. getUserName answers callback cb_1 with the
 * seller's name, transferToSafeParams evaluates a script holding paramStrs=, and popThisView
 * finishes the activity.
 */
package com.solnodor.sellersbussiness.butler.h5.grf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.h5.common.H5Pages;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A return as a web page, and the page's bridge handlers getUserName, transferToSafeParams and popThisView. */
public class H5GrfTest extends AppTest {

    @Test
    public void returnPageShowsTheReturnAndAnswersItsBridgeCalls() {
        resetServer();
        signIn();
        String first = pageOf(70006L);
        // Return 70006 is GRF202405210006, shown with status 待顾客寄回.
        assertTrue(first.contains("GRF202405210006 待顾客寄回"));
        assertTrue(first.contains("双肩背包 大容量 灰色 x1"));
        assertTrue(pageOf(99999L).contains("退换货单不存在"));
        H5Grf grf = Robolectric.buildActivity(H5Grf.class, new Intent().putExtra("grfId", 70001L)).setup().get();
        WebView web = grf.findViewById(R.id.base_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The id is a query parameter, grfId=70001, with more parameters after it.
        assertTrue(url.contains("grfId=70001&"));
        String page = H5Pages.fetch(url, CookieManager.getInstance().getCookie(url));
        assertTrue(page.contains("GRF202405220001 待审核"));
        assertTrue(page.contains("运动休闲鞋 透气网面 x1"));

        H5Pages.callHandler(web, "getUserName", null);
        waitUntil(() -> shadowOf(web).getLastEvaluatedJavascript() != null
                && shadowOf(web).getLastEvaluatedJavascript().contains("_handleResponse"));
        // cb_1 is the callback id that H5Pages.callHandler sends with every call, so the reply is
        // addressed to it.
        assertEquals("WebViewJavascriptBridge._handleResponse(\"cb_1\",\"seller01\");", shadowOf(web).getLastEvaluatedJavascript());

        H5Pages.callHandler(web, "transferToSafeParams", "{\"grfId\":\"70001\"}");
        waitUntil(() -> shadowOf(web).getLastEvaluatedJavascript().contains("paramStrs="));

        H5Pages.callHandler(web, "popThisView", null);
        waitUntil(grf::isFinishing);
    }

    /** The return page as H5Grf loads it, fetched with the cookies a WebView sends to the page's own host. */
    private static String pageOf(long grfId) {
        // Each call builds a new activity only to learn the URL it loads.
        H5Grf grf = Robolectric.buildActivity(H5Grf.class, new Intent().putExtra("grfId", grfId)).setup().get();
        String url = shadowOf((WebView) grf.findViewById(R.id.base_webview)).getLastLoadedUrl();
        return H5Pages.fetch(url, CookieManager.getInstance().getCookie(url));
    }
}
