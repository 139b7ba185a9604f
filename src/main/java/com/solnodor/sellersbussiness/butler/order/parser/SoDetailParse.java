/*
 * Turns the order-detail reply text into a SoRpcVoForApp, or into a vo that carries only the
 * exception code so callers can tell that case apart from a real order.
 */
package com.solnodor.sellersbussiness.butler.order.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.order.bean.vo.SoRpcVoForApp;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

/**
 * Reads the order-detail answer {code, result}: -999 gives a vo holding only that code, otherwise
 * the order in "result". Returns null for an empty answer.
 */
public class SoDetailParse {

    public SoRpcVoForApp parse(String returnstr) throws JSONException {
        SoRpcVoForApp vo = null;
        try {
            if (!StringUtils.isEmpty(returnstr)) {
                JSONObject object = JSON.parseObject(returnstr);
                // getIntValue gives 0 when "code" is absent, so a reply without a code goes to the
                // else branch and is read as an order.
                if (object.getIntValue("code") == BulterResponseCode.EXCEPTION.code()) {
                    vo = new SoRpcVoForApp();
                    vo.setCode(BulterResponseCode.EXCEPTION.code());
                } else {
                    vo = JSON.parseObject(object.getString("result"), SoRpcVoForApp.class);
                }
            }
        } catch (Exception e) {
            // Any failure, malformed JSON included, is logged with its cause and replaced by a
            // JSONException with a fixed message.
            LogUtils.e(e.getMessage(), e);
            throw new JSONException("json解析出错！");
        }
        return vo;
    }
}
