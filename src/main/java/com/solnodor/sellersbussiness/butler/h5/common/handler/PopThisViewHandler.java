/*
 * Bridge handler that closes the hosting Activity when the page asks, ignoring the payload.
 */
package com.solnodor.sellersbussiness.butler.h5.common.handler;

import android.app.Activity;
import android.content.Context;

import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBHandler;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBResponseCallback;

/**
 * 关闭当前页面
 */

public class PopThisViewHandler implements WVJBHandler {
    private Context ctx;

    public PopThisViewHandler(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void handle(String data, WVJBResponseCallback jsCallback) {
        Activity currentAct = (Activity) this.ctx;
        // The isFinishing check means only the first of repeated calls invokes finish. ctx must be
        // an Activity, or the cast throws.
        if (!currentAct.isFinishing()) {
            currentAct.finish();
        }
    }
}
