/*
 * Bridge handler that runs CommonUtils.activate with the stored context whenever the page calls
 * it; the payload and the callback are ignored.
 */
package com.solnodor.sellersbussiness.butler.h5.common.handler;

import android.content.Context;

import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBHandler;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBResponseCallback;

/**更新缓存ticket
 * */

public class UpdateTicketWithHubHandler implements WVJBHandler {
    private Context ctx;

    public UpdateTicketWithHubHandler(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void handle(String data, WVJBResponseCallback jsCallback) {
        // No reply is sent, so the page gets no signal when activate finishes or whether it
        // succeeded.
        CommonUtils.activate(ctx);
    }
}
