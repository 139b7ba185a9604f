/*
 * Bridge handler that reads the stored ticket from the "userinfo" preferences and returns it to
 * the web page through the response callback, ignoring the incoming data.
 */
package com.solnodor.sellersbussiness.butler.h5.common.handler;

import android.content.Context;

import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBHandler;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBResponseCallback;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

/**
 * 获取当前ticket
 */

public class AppGetCurrentTicketHandler implements WVJBHandler {
    private Context ctx;

    public AppGetCurrentTicketHandler(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void handle(String data, WVJBResponseCallback jsCallback) {


        // Without a callback there is nowhere to deliver the value, so the preferences are not
        // read at all.
        if (jsCallback != null) {
            SharePreferenceUtil spu = new SharePreferenceUtil(this.ctx, "userinfo");
            jsCallback.callback(spu
                    .getTicket());
        }
    }
}
