/*
 * Parses a JSON text with a customer id and a read time into two string fields; messageParse
 * returns true only when both keys are present and non-empty.
 */
package com.solnodor.sellersbussiness.butler.im.bean.vo;

import android.text.TextUtils;

import com.solnodor.sellersbussiness.platform.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadedMessage {

    private String customerId;
    private String readTime;

    /**
     * Malformed JSON or a missing key ends in JSONException, which is logged and yields false;
     * customerId may already hold the new value when readTime is the missing key.
     */
    public boolean messageParse(String s){
        boolean parseResult = false;
        try {
            JSONObject j = new JSONObject(s);
            customerId=j.getString("customerId");
            readTime=j.getString("readTime");
            if(!TextUtils.isEmpty(readTime)
                    && !TextUtils.isEmpty(customerId)){
                parseResult = true;
            }

        } catch (JSONException e) {
            LogUtils.e("推荐商品或订单消息解析失败", e);
            parseResult = false;
        }
        return parseResult;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }
}
