/*
 * Bridge handler that opens FeedBackActivity whenever the page calls it, ignoring the payload and
 * never replying.
 */
package com.solnodor.sellersbussiness.butler.h5.common.handler;

import android.content.Context;
import android.content.Intent;

import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBHandler;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBResponseCallback;
import com.solnodor.sellersbussiness.butler.setting.view.FeedBackActivity;

/**
 * 意见反馈
 */

public class NeedFeedBackHandler implements WVJBHandler {
    private Context ctx;

    public NeedFeedBackHandler(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void handle(String data, WVJBResponseCallback jsCallback) {
        // The application context only names the target component; the launch goes through ctx,
        // which decides the task the screen starts in.
        Intent intent = new Intent(ctx.getApplicationContext(),
                FeedBackActivity.class);
        ctx.startActivity(intent);
    }
}
