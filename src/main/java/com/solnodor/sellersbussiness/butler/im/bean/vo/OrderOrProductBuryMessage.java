/*
 * Parses a JSON text carrying an order code, a product info id and a customer id into three string
 * fields, which are then read through getters. messageParse reports success only when all three
 * keys exist and none is empty.
 */
package com.solnodor.sellersbussiness.butler.im.bean.vo;

import android.text.TextUtils;

import com.solnodor.sellersbussiness.platform.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderOrProductBuryMessage {

    private String orderCode;
    private String pmInfoId;
    private String customerId;

    /**
     * Fields are assigned one by one, so after a failed parse they may hold a mix of new and
     * earlier values; for {"orderCode":"A1"} orderCode becomes A1, getString then throws
     * JSONException for the missing pmInfoId, the error is logged and false is returned. Present
     * but empty values also give false, with the fields still updated.
     */
    public boolean messageParse(String s){
        boolean parseResult = false;
        try {
            JSONObject j = new JSONObject(s);
            orderCode = j.getString("orderCode");
            pmInfoId = j.getString("pmInfoId");
            customerId = j.getString("customerId");
            if(!TextUtils.isEmpty(orderCode)
                    && !TextUtils.isEmpty(pmInfoId)
                    && !TextUtils.isEmpty(customerId)){
                parseResult = true;
            }

        } catch (JSONException e) {
            LogUtils.e("推荐商品或订单消息解析失败", e);
            parseResult = false;
        }
        return parseResult;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getPmInfoId() {
        return pmInfoId;
    }

    public void setPmInfoId(String pmInfoId) {
        this.pmInfoId = pmInfoId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
}
