/*
 * Types the shared API reply wrapper to carry StoreInfo data.
 */
package com.solnodor.sellersbussiness.butler.home.dto;

import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.butler.crystal.dto.BaseApiReturnVo;

public class StoreInfoReturnVo extends BaseApiReturnVo<StoreInfo> {

    public StoreInfoReturnVo() {
    }

    public StoreInfoReturnVo(StoreInfo data) {
        super(data);
    }


    @Override
    public String toJsonString() {
        // fastjson serializes through getters, so the output holds whatever this object and its
        // base class expose.
        return JSONObject.toJSONString(this);
    }
}
