/*
 * Wraps a raw response in a CommonBean without parsing it. Input longer than two characters loses
 * its first and last character, and a JSONTokener over the rest is stored as data, while the raw
 * text is kept as the HTTP result. The code is 0 in both branches.
 */
package com.solnodor.sellersbussiness.butler.im.parser;

import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Long ID快速消息解析类
 */
public class ChatParse extends AbstractParser<CommonBean> {

	/* (non-Javadoc)
	 * @see com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser#parse(java.lang.String)
	 */
	@Override
	public CommonBean parse(String returnstr) throws JSONException {
		CommonBean resultBean = null;
		try {

			if (!StringUtils.isEmpty(returnstr) && returnstr.length() > 2) {
				resultBean = new CommonBean();
				resultBean.setShttpResult(returnstr);
				// For "[x]" this gives "x"; the length check above keeps the body from being
				// empty.
				String result = returnstr.substring(1, returnstr.length() - 1);
				JSONTokener jsonParser = new JSONTokener(result);
				resultBean.setCode(0);
				resultBean.setData(jsonParser);
			} else {
				resultBean = new CommonBean();
				resultBean.setCode(0);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultBean;
	}

}
