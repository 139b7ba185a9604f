/*
 * Opens the URI passed in the "uri" extra inside a WebView. Mail, geo and phone URIs are handed
 * straight to other apps, and the activity then closes. Otherwise JavaScript and zoom are enabled,
 * a session cookie is set from the stored ticket, and followed links load in the same WebView.
 * Downloads go to an external viewer, and mAutoBack makes the activity close when the user
 * returns. The back key first walks the WebView history.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

public class NotificationDetailWebViewActivity extends Activity {
    private ProgressBar mProgress;
    private WebView mWebView;
    /**
     * Set when a download is handed off; the next onResume or key press consumes it.
     */
    private boolean mAutoBack = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.notification_webview);
        
        mWebView = (WebView) findViewById(R.id.notification_webview);
        mProgress = (ProgressBar) findViewById(R.id.notification_webview_loading);
        Uri uri = getIntent().getParcelableExtra("uri");
        // String.valueOf turns a missing extra into the text "null", so handleMailAndTel always
        // receives a non-null string.
        String uristr = String.valueOf(uri);
        if (handleMailAndTel(uristr)) {
            // The activity finishes right after starting the external app, without showing the
            // page.
            onBackPressed();
        } else {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // 显示放大、缩小按钮，并且可以缩放
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            // 设置cookie
            SharePreferenceUtil spu = new SharePreferenceUtil(this, "userinfo");
            String ticket = spu.getCommonticket();
            // The cookie is set only when a ticket exists, and sync flushes it before the first
            // loadUrl so the initial request carries it.
            if (!StringUtils.isEmptyNull(ticket)) {
                // CookieSyncManager must be created before getInstance().sync() can be called.
                CookieSyncManager.createInstance(this.getApplication());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(".shopmall.example", "sut=" + ticket);
                CookieSyncManager.getInstance().sync();
            }

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (!handleMailAndTel(url)) {
                        view.loadUrl(url);
                    }
                    return true;
                }
                
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // onPageStarted reshows the bar only when it is INVISIBLE, so after it has
                    // been set GONE here, later loads leave it hidden.
                    if (mProgress != null && mProgress.getVisibility() == View.VISIBLE)  {
                        mProgress.setVisibility(View.GONE);
                    }
                }
                
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (mProgress != null && mProgress.getVisibility() == View.INVISIBLE) {
                        mProgress.setVisibility(View.VISIBLE);
                    }
                }
            });
            
            mWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // The download URL is opened with ACTION_VIEW, and mAutoBack closes this
                    // screen when the user comes back.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    mAutoBack = true;
                }
                
            });
            
            mWebView.loadUrl(uristr);
        }
    }

    @Override
    public void onResume() {
        Log.w("百度统计", "NotificationDetailWebViewActivity.onResume()");
        super.onResume();
        if (mAutoBack) {
            // The flag is cleared before onBackPressed so the automatic close fires only once.
            mAutoBack = false;
            onBackPressed();
        }
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        Log.w("百度统计", "NotificationDetailWebViewActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // A pending mAutoBack flag is cleared and the key goes to default handling, skipping the
        // WebView history.
        if (mAutoBack) {
            mAutoBack = false;
            ret = super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    /**
     * Returns true for mailto:, geo: and tel: even when no app can open them (that case is only
     * logged), so callers never load these URLs in the WebView.
     */
    public boolean handleMailAndTel(String strURL) {
        boolean ret = false;
        if (strURL != null && (strURL.startsWith("mailto:") || strURL.startsWith("geo:") || strURL.startsWith("tel:"))) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("NotificationDetailWebViewActivity", "No activity to handle " + strURL, e);
            }
            ret = true;
        }
        return ret;
    }

}
