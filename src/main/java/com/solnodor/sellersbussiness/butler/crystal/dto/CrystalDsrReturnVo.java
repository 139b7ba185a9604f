/*
 * Wraps a CrystalDsr as a BaseApiReturnVo payload and serializes the whole response object to a
 * JSON string with fastjson.
 */
package com.solnodor.sellersbussiness.butler.crystal.dto;

import com.alibaba.fastjson.JSONObject;

public class CrystalDsrReturnVo extends BaseApiReturnVo<CrystalDsr> {

    public CrystalDsrReturnVo() {
    }

    public CrystalDsrReturnVo(CrystalDsr data) {
        super(data);
    }

    @Override
    public String toJsonString() {
        return JSONObject.toJSONString(this);
    }
}
