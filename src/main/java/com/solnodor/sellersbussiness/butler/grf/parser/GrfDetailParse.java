/*
 * Turns a JSON response string into a GrfDzdResultVoForApp. An empty string gives null. A
 * top-level "code" equal to the EXCEPTION response code gives a new object that carries only that
 * code. Any other response is deserialized from its "result" field. Every failure is logged and
 * rethrown as a JSONException.
 */
package com.solnodor.sellersbussiness.butler.grf.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.grf.bean.vo.GrfDzdResultVoForApp;
import com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

public class GrfDetailParse extends AbstractParser<GrfDzdResultVoForApp> {

    @Override
    public GrfDzdResultVoForApp parse(String returnstr) throws JSONException {

        GrfDzdResultVoForApp vo = null;
        try {
            if (!StringUtils.isEmpty(returnstr)) {
                vo = new GrfDzdResultVoForApp();
                JSONObject object = JSON.parseObject(returnstr);
                if (object != null && object.getIntValue("code") == BulterResponseCode.EXCEPTION.code()) {
                    vo.setCode(object.getIntValue("code"));
                } else {
                    // A null parse result also lands here, and the exception from this call is
                    // turned into a JSONException by the catch below.
                    String result = object.getString("result");
                    // Replaces the placeholder object made above, so the top-level code is not
                    // copied into the result.
                    vo = JSON.parseObject(result, GrfDzdResultVoForApp.class);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
            throw new JSONException("json解析出错！");
        }
        return vo;

    }

}
