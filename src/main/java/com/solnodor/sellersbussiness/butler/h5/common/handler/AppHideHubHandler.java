/*
 * Handles a JavaScript bridge call by wrapping the window's decor view in a new RequestLoadingWeb
 * and calling statuesToNormal on it.
 */
package com.solnodor.sellersbussiness.butler.h5.common.handler;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBHandler;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBResponseCallback;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;

public class AppHideHubHandler implements WVJBHandler {
    private Context ctx;
    private RequestLoadingWeb mLoadingWeb;
    private View mWrapperView;

    /**
     * ctx must be an Activity, because the constructor casts it to one.
     */
    public AppHideHubHandler(Context ctx) {
        this.ctx = ctx;
        // the page's screen (BaseH5Activity), whose layout holds the loading overlay
        this.mWrapperView = ((Activity) ctx).getWindow().getDecorView();
    }


    @Override
    public void handle(String data, WVJBResponseCallback jsCallback) {
        // A new wrapper is built on every call, and data and jsCallback are not used.
        mLoadingWeb = new RequestLoadingWeb(mWrapperView);
        mLoadingWeb.statuesToNormal();
    }
}
