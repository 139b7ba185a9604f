/*
 * Returns a CommonBean whose HTTP result is the response with its first and last character
 * removed, with no code or data set. Null is returned for empty input or input of two characters
 * or fewer.
 */
package com.solnodor.sellersbussiness.butler.im.parser;

import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import org.json.JSONException;

/**
 * 检查是否开通快速消息
 */
public class CheckOpenImParse extends AbstractParser<CommonBean> {

	/* (non-Javadoc)
	 * @see com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser#parse(java.lang.String)
	 */
	@Override
	public CommonBean parse(String returnstr) throws JSONException {
		// Echoes the raw response to standard output before any checks.
		System.out.println(returnstr);
		CommonBean resultBean = null;
		try {

			if (!StringUtils.isEmpty(returnstr) && returnstr.length() > 2) {
				resultBean = new CommonBean();
				String result = returnstr.substring(1, returnstr.length() - 1);
				resultBean.setShttpResult(result);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultBean;
	}

}
