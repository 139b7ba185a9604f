/*
 * Bridge handler that shows the raw payload string as a short toast through ToastUtils, with no
 * reply to the page.
 */
package com.solnodor.sellersbussiness.butler.h5.common.handler;

import android.content.Context;

import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBHandler;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBResponseCallback;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;

public class ShowTipHandler implements WVJBHandler {
    private Context ctx;

    public ShowTipHandler(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void handle(String data, WVJBResponseCallback jsCallback) {
        // data is shown unparsed, so a JSON payload appears as its literal text.
        ToastUtils.showShortToast(ctx, data);
    }
}
