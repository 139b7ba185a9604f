/*
 * Handles a JavaScript bridge call by wrapping the window's decor view in a RequestLoadingWeb and
 * then running statuesToNormal followed by statuesToInLoading with the call's data. It also
 * installs a click listener that repeats that step with the same captured data string.
 */
package com.solnodor.sellersbussiness.butler.h5.common.handler;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBHandler;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBResponseCallback;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;

public class AppShowHubHandler implements WVJBHandler {
    private Context ctx;
    private RequestLoadingWeb mLoadingWeb;
    private View mWrapperView;
    /**
     * ctx must be an Activity, because the constructor casts it to one.
     */
    public AppShowHubHandler(Context ctx) {
        this.ctx = ctx;
        // the page's screen (BaseH5Activity), whose layout holds the loading overlay
        this.mWrapperView = ((Activity) ctx).getWindow().getDecorView();
    }
    @Override
    public void handle(final String data, WVJBResponseCallback jsCallback) {
        // This assignment must come before refresh, which reads mLoadingWeb; calling the public
        // refresh before any handle call would hit a null field.
        mLoadingWeb = new RequestLoadingWeb(mWrapperView);
        refresh(data);
        // 重新请求页面
        mLoadingWeb
                .setAgainListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh(data);
                    }
                });
    }

    /**
     * Each retry runs the same two calls in the same order.
     */
    public  void refresh(String data){
        mLoadingWeb.statuesToNormal();
        mLoadingWeb.statuesToInLoading(data);
    }
}
