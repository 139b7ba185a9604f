/*
 * Bridge handler that reads a phone number from a JSON payload and places a call to it with
 * ACTION_CALL through the stored context; it never replies to the page.
 */
package com.solnodor.sellersbussiness.butler.h5.common.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBHandler;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBResponseCallback;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拨打电话号码
 */

public class CallPhoneNumHandler implements WVJBHandler {
    private Context ctx;

    public CallPhoneNumHandler(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void handle(String data, WVJBResponseCallback jsCallback) {
        try {
            JSONObject json = new JSONObject(data);

            // getString throws JSONException when the "phone" key is missing, and so does
            // malformed JSON; both are only logged. An empty value returns early, so none of these
            // cases dials.
            String phone = json.getString("phone");
            if (StringUtils.isEmpty(phone)) {
                return;
            }
            // ACTION_CALL places the call directly instead of opening the dialer, which needs the
            // CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + phone));
            ctx.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
