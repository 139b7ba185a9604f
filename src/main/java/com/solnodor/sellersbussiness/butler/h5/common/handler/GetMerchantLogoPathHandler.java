/*
 * Bridge handler that answers each request carrying a callback with an empty string, ignoring the
 * incoming data and the stored context.
 */
package com.solnodor.sellersbussiness.butler.h5.common.handler;

import android.content.Context;

import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBHandler;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBResponseCallback;

/**
 * 获取商家LOGO绝对路径
 */

public class GetMerchantLogoPathHandler implements WVJBHandler {
    private Context ctx;

    public GetMerchantLogoPathHandler(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void handle(String data, WVJBResponseCallback jsCallback) {
        // Requests without a callback get no reply.
        if (jsCallback != null) {
            //此功能没有实现，返回空串
            jsCallback.callback("");
        }
    }
}
