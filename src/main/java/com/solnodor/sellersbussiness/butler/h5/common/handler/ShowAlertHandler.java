/*
 * Bridge handler that shows the raw payload string as the message of a simple dialog over the
 * hosting Activity; no reply is sent.
 */
package com.solnodor.sellersbussiness.butler.h5.common.handler;

import android.app.Activity;
import android.content.Context;

import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBHandler;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBResponseCallback;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;

/**
 * 弹出提示框
 */

public class ShowAlertHandler implements WVJBHandler {
    private Context ctx;

    public ShowAlertHandler(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void handle(String data, WVJBResponseCallback jsCallback) {
        // The cast requires ctx to be an Activity. data is passed as the message without parsing.
        DialogUtils.showSimpleDialog((Activity) this.ctx, data);
    }


}
