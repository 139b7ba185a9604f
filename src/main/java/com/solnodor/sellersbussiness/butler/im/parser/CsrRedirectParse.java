/*
 * Reads the result code and optional errorCode of a redirect response into a CommonBean, keeping
 * the raw text as the HTTP result. Unlike the list parsers, it parses the text as-is with no
 * characters stripped. Empty input returns null; a missing result member or a body that is not an
 * object is logged and rethrown as a generic JSONException.
 */
package com.solnodor.sellersbussiness.butler.im.parser;

import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 *  客服转单解析类
 */
public class CsrRedirectParse extends AbstractParser<CommonBean> {

	/* (non-Javadoc)
	 * @see com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser#parse(java.lang.String)
	 */
	@Override
	public CommonBean parse(String returnstr) throws JSONException {
		CommonBean resultBean = null;
		try {

			if (!StringUtils.isEmpty(returnstr)) {
				resultBean = new CommonBean();
				resultBean.setShttpResult(returnstr);
				JSONTokener jsonParser = new JSONTokener(returnstr);
				JSONObject temp = (JSONObject) jsonParser.nextValue();
				int code = temp.getInt("result");
				resultBean.setCode(code);
				if (temp.has("errorCode"))
					resultBean.setCodeMsg("errorCode:" + temp.getString("errorCode"));
			}
			return resultBean;
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			throw new JSONException("json解析出错！");
		}
	}

}
