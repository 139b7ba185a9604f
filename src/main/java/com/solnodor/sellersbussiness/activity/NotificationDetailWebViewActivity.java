/*
 * Shows the URI passed under "uri" in a WebView. A mailto, geo or tel link is instead sent out as
 * an ACTION_VIEW intent, and the activity backs out. Before loading, a non-empty stored value is
 * set as a "sut" cookie so the page request carries it. Page loading goes to DetailWebViewClient
 * and downloads go to DownloadStarter. The back key walks the WebView history first, and
 * suppressBack lets one key press or resume skip that.
 */
package com.solnodor.sellersbussiness.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.util.UserPrefs;
import com.solnodor.sellersbussiness.util.commons.StringUtils;

public class NotificationDetailWebViewActivity extends Activity {

    ProgressBar progressBar;

    /**
     * When set, the next key press or resume clears it; onResume then leaves
     * the page.
     */
    boolean suppressBack = false;

    private WebView webView;

    /**
     * Returns true only when the url was handed to another app. A null url or any other scheme
     * returns false, so the caller loads it itself. For example, "tel:123" starts an ACTION_VIEW
     * intent and returns true.
     */
    public boolean handleSchemeUrl(String url) {
        boolean result = false;
        if (url != null) {
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                // Hand mailto, geo and tel links to other apps.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail_webview);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_webview);

        Uri uri = getIntent().getParcelableExtra("uri");
        // String.valueOf turns a missing extra into the text "null". That text matches no handled
        // scheme, so it falls through to loadUrl.
        String url = String.valueOf(uri);

        // mailto, geo and tel links go to other apps; anything else is
        // loaded here.
        if (handleSchemeUrl(url)) {
            // Nothing is loaded here once the link is handed off, so the activity is left straight
            // away.
            onBackPressed();
        } else {
            {
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setBuiltInZoomControls(true);
                settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            }
            
            
            UserPrefs userInfo = new UserPrefs(this, "userinfo");

            String sut = userInfo.getTicket();

            // The cookie is set only when a non-empty value is stored; otherwise the page loads
            // with no "sut" cookie added.
            if (!StringUtils.isEmpty(sut)) {
                CookieSyncManager.createInstance(getApplication());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                StringBuilder sb = new StringBuilder();
                sb.append("sut=").append(sut);

                cookieManager.setCookie(".shop.example", sb.toString());

                CookieSyncManager.getInstance().sync();
            }

            // Delegate work of loading new pages, and page lifecycle-event
            // callbacks, to this client.
            webView.setWebViewClient(new DetailWebViewClient(this));

            // Downloads are handled by this listener.
            webView.setDownloadListener(new DownloadStarter(this));

            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The flag is consumed by any key, not just back. That key then gets default handling, so
        // a back press leaves the activity instead of stepping through the page history.
        if (suppressBack) {
            suppressBack = false;
            result = super.onKeyDown(keyCode, event);
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // goBack handles the back key only while the WebView has history; with none, the
            // default handling closes the activity.
            webView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onPause() {
        Log.w("百度统计", "NotificationDetailWebViewActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Log.w("百度统计", "NotificationDetailWebViewActivity.onResume()");
        super.onResume();
        if (suppressBack) {
            suppressBack = false;
            onBackPressed();
        }
        StatService.onResume(this);
    }

}
