/*
 * Bridge handler that reads orderId from the JSON payload and converts it to a long. It then opens
 * OrderDetailActivity with that value in the extras under the same key. Nothing is sent back to
 * the page.
 */
package com.solnodor.sellersbussiness.butler.h5.common.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBHandler;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBResponseCallback;
import com.solnodor.sellersbussiness.butler.order.view.OrderDetailActivity;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示订单详情
 * */

public class ShowOrderInfoWithSoIdHandler implements WVJBHandler {
    private Context ctx;

    public ShowOrderInfoWithSoIdHandler(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void handle(String data, WVJBResponseCallback jsCallback) {
        try {
            JSONObject json = new JSONObject(data);
            // A missing key or malformed JSON goes to the catch and is only logged. An empty
            // string returns early without opening anything.
            String orderId = json.getString("orderId");
            if (StringUtils.isEmpty(orderId)) {
                return;
            }
            Bundle bundle = new Bundle();
            // The string is stored as a long, e.g. "10086" becomes 10086L, so it must be a plain
            // decimal number.
            bundle.putLong("orderId", Long.valueOf(orderId));
            Intent intent = new Intent(ctx.getApplicationContext(),
                    OrderDetailActivity.class);
            intent.putExtras(bundle);
            ctx.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
