/*
 * Turns a JSON response string into a ProductForIm: empty input gives null, an error-code response
 * gives an object holding only that code, and any other response is read from its "data" member.
 */
package com.solnodor.sellersbussiness.butler.productPreserve.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.productPreserve.bean.vo.ProductForIm;
import com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

public class ProductParse extends AbstractParser<ProductForIm>{

	@Override
	public ProductForIm parse(String returnstr) throws JSONException {
		ProductForIm vo=null;
			try {
				if(!StringUtils.isEmpty(returnstr)){
					vo=new ProductForIm();					
					JSONObject object = JSON.parseObject(returnstr);
					// On a match with BulterResponseCode.EXCEPTION, the title, prices and other
					// fields of the returned object stay null.
					if(object != null &&  object.getIntValue("code") == BulterResponseCode.EXCEPTION.code()){
						vo.setCode(object.getIntValue("code"));
					}else{
						String result = object.getString("data");
						// Replaces the instance created above with one built from the "data"
						// member; if the parsed object was null, this branch throws, and the catch
						// turns that into a JSONException.
						vo = JSON.parseObject(result, ProductForIm.class);
					}
				}
			} catch (Exception e) {
				// Every failure, JSON syntax or otherwise, is logged and rethrown as a
				// JSONException with a fixed message, so callers see one exception type.
				LogUtils.e(e.getMessage(), e);
				throw new JSONException("json解析出错！");
			}
			
		
		
		return vo;
	}

}
