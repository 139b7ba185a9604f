/*
 * Turns a JSON object sent from the web page into signed request parameters and returns the signed
 * string to JavaScript through the bridge callback.
 */
package com.solnodor.sellersbussiness.butler.h5.grf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.solnodor.sellersbussiness.butler.common.http.BulterHttpUtils;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge;

import java.util.Map;

public class TransferToSafeParamsHandler implements WebViewJavascriptBridge.WVJBHandler {
    public TransferToSafeParamsHandler(Context ctx){
    }

    @Override
    public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
        RequestParams requestParams=new RequestParams();
        // The data must be a JSON object; each entry becomes a query-string parameter, its value
        // converted with String.valueOf, while null values stay null.
        Map<String, Object> params = JSON.parseObject(data, Map.class);
        for(Map.Entry<String,Object> entry:params.entrySet()){
            Object value = entry.getValue();
            requestParams.addQueryStringParameter(entry.getKey(),value == null ? null : String.valueOf(value));
        }
        // Signing runs even when no callback is given, and the result is then discarded.
        String signParams= BulterHttpUtils.signParams(requestParams);
        if(jsCallback!=null) {
            jsCallback.callback(signParams);
        }
    }
}
