/*
 * Hosts one web page in a WebView and bridges its script to native code. A subclass sets the
 * target URL, and optionally a list of script calls, before it calls onCreate. onCreate then
 * checks the URL, inflates the layout and runs initWebView. That step builds the bridge, writes
 * the user's ticket cookie, loads the page and registers the calls, all through shared fields.
 */
package com.solnodor.sellersbussiness.butler.h5.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;

import java.util.List;

public class BaseH5Activity extends BaseActivity {

    private static final String TAG = BaseH5Activity.class.getSimpleName();

    private WebView webView;

    private WebViewJavascriptBridge bridge;

    /**
     * This is set by a subclass setter before onCreate runs; if it is null or empty, onCreate
     * throws.
     */
    private String targetUrl;

    private List<HandlerType> handlerList;

    protected void setTargetUrlWithHandlers(String targetUrl, List<HandlerType> handlerList) {
        this.targetUrl = targetUrl;
        this.handlerList = handlerList;
    }

    protected void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(targetUrl)) {
            throw new IllegalStateException("targetUrl can not be empty.");
        }
        setContentView(R.layout.h5_webview);
        webView = (WebView) findViewById(R.id.base_webview);
        initWebView();
    }

    /**
     * The bridge must exist before registerHandlers, which throws otherwise. The cookie is written
     * before loadUrl so that the first page request carries it.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // 初始化JSBridge..
        bridge = new WebViewJavascriptBridge(this, webView, targetUrl, new DefaultHandler());
        // 同步cookie...
        syncCookie();
        // 加载目标页面...
        webView.loadUrl(targetUrl);
        // 注册Js Api
        registerHandlers();
    }

    /**
     * This is passed to the bridge constructor as its default handler. It only logs the data and
     * the callback, and it never calls the callback back.
     */
    class DefaultHandler implements WebViewJavascriptBridge.WVJBHandler {

        @Override
        public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
            Log.d(TAG, "Received message from javascript: " + data);
            if (jsCallback != null) {
                Log.d(TAG, jsCallback.toString());
            }
        }

    }

    /**
     * A stored ticket abc gives the cookie sut=abc;domain=…;path=/ for the site domain. A null
     * ticket gives sut=null.
     */
    private void syncCookie() {
        String sut = MyApplication.getInstance().getSpu().getCommonticket();
        StringBuilder sbCookie = new StringBuilder();
        sbCookie.append(String.format("sut=%s", sut));
        sbCookie.append(String.format(";domain=%s", ".marketplace.example"));
        sbCookie.append(String.format(";path=%s", "/"));
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // This clears every stored cookie, not only this domain's, before the ticket cookie is
        // set.
        cookieManager.removeAllCookie();
        cookieManager.setCookie(".marketplace.example", sbCookie.toString());
        // CookieSyncManager must be created before getInstance is called; sync then flushes the
        // new cookie.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    private void registerHandlers() {
        if (bridge == null) {
            throw new IllegalStateException("js bridge has not been init yet.");
        }
        // pop this view
        bridge.registerHandler(HandlerType.popThisView);
        // popThisView is always registered first, so a subclass list need not include it; a null
        // list adds nothing more.
        if (null != handlerList) {
            for (HandlerType ht : handlerList) {
                bridge.registerHandler(ht);
            }
        }
    }

    /**
     * Returns true only when a context is given and the active network reports itself available;
     * every other case returns false.
     */
    private boolean isNetworkConnected(Context mContext) {
        // 获得网络状态管理器
        ConnectivityManager mConnectivityManager = null;
        if (mContext != null) {
            mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取当前网络状态
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // 判断网络是否可用
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
