/*
 * Bridge handler that returns the referPage value held in the application-wide SharePreferenceUtil
 * to the page through the response callback, ignoring the incoming data.
 */
package com.solnodor.sellersbussiness.butler.h5.common.handler;

import android.content.Context;

import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBHandler;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBResponseCallback;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

/**
 * 获取 referPage 值
 */

public class GetDeviceInfoHandler implements WVJBHandler {
    private Context ctx;

    public GetDeviceInfoHandler(Context ctx) {
        this.ctx = ctx;
    }


    @Override
    public void handle(String data, WVJBResponseCallback jsCallback) {
        if (jsCallback != null) {
            // Takes the shared instance from MyApplication rather than building one from ctx, so
            // the stored context is not used here.
            SharePreferenceUtil spu = MyApplication.getInstance().getSpu();
            jsCallback.callback(spu.getReferPageValue());
        }
    }
}
