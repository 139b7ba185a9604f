/*
 * Answers a JavaScript bridge request with the login name stored in the "userinfo" preferences;
 * the request data is ignored.
 */
package com.solnodor.sellersbussiness.butler.h5.grf;

import android.content.Context;

import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

public class GetUserNameHandler implements WebViewJavascriptBridge.WVJBHandler {
    private Context ctx;

    public GetUserNameHandler(Context ctx){
        this.ctx=ctx;
    }

    @Override
    public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
        // Without a callback the answer has nowhere to go, so the preferences are not read.
        if(jsCallback!=null) {
            SharePreferenceUtil spu = new SharePreferenceUtil(ctx, "userinfo");
            jsCallback.callback(spu.getLoginName());
        }
    }
}
