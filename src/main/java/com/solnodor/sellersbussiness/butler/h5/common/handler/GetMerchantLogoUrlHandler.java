/*
 * Bridge handler that reads the store logo URL from the "userinfo" preferences and replies through
 * callbackhaserrorcode. The reply is a map holding the success code under ACTION_RETURN_CODE and
 * the URL, wrapped under storeLogoURL, under ACTION_INFO.
 */
package com.solnodor.sellersbussiness.butler.h5.common.handler;

import android.content.Context;

import com.solnodor.sellersbussiness.butler.h5.common.BaseH5ErrorCode;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBHandler;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBResponseCallback;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *获取商家LOGO url
 */

public class GetMerchantLogoUrlHandler implements WVJBHandler {
    private Context ctx;

    public GetMerchantLogoUrlHandler(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void handle(String data, WVJBResponseCallback jsCallback) {
        if (jsCallback != null) {
            SharePreferenceUtil spu = new SharePreferenceUtil(this.ctx, "userinfo");
            // Resulting shape, e.g. {ACTION_RETURN_CODE: success code, ACTION_INFO: {storeLogoURL:
            // "..."}}. The success code is sent with whatever getStoreLogo returns.
            Map<String, String> message = new HashMap<String, String>();
            message.put("storeLogoURL", spu.getStoreLogo());

            Map<String, Object> response = new HashMap<String, Object>();
            response.put("ACTION_RETURN_CODE", BaseH5ErrorCode.SUCCESS.code());
            response.put("ACTION_INFO", message);
            jsCallback.callbackhaserrorcode(response);
        }

    }
}
