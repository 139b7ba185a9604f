/*
 * Parses a merchant-info reply by validating the top-level object. On success its "data" object is
 * copied into a new MerchantInfoVo; otherwise a Failure carrying the validation message is
 * returned. Callers must therefore check which BaseType they got.
 */
package com.solnodor.sellersbussiness.butler.home.parser;

import com.solnodor.sellersbussiness.butler.home.bean.vo.MerchantInfoVo;
import com.solnodor.sellersbussiness.butler.notification.parser.AbstractNotificaionParser;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MerchantInfoParser extends AbstractNotificaionParser<BaseType> {

    static {
        // Runs once when the class loads, before any parse call fills a MerchantInfoVo.
        initMethodCache(MerchantInfoVo.class);
    }
    @Override
    public BaseType parse(String returnstr) throws JSONException {
        BaseType baseType = new MerchantInfoVo();
        JSONTokener jsonParser = new JSONTokener(returnstr);
        // A reply whose top value is not an object fails this cast.
        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();

        ValidationResult validationResult = validateJsonResult(jsonObject);
        if (validationResult.isSuccess()) {
            JSONObject jobject = jsonObject.getJSONObject("data");
            fillJson2TargetObject(baseType, jobject);
        } else {
            baseType = new Failure(validationResult.getMessage());
        }
        return baseType;
    }
}
