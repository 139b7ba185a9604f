/*
 * Parses the online customer-service list. It strips the response's first and last character,
 * reads the result code and optional errorCode, and on code 0 parses the statuses text as an
 * array. Only entries whose onlineStatus equals ONLINE_FLG become CsrVo items, leaving out the
 * logged-in user taken from shared preferences. Any exception is logged and rethrown as a generic
 * JSONException.
 */
package com.solnodor.sellersbussiness.butler.im.parser;

import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.im.bean.entity.CsrListBean;
import com.solnodor.sellersbussiness.butler.im.bean.vo.CsrVo;
import com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 在线客服列表解析类
 */
public class CsrListParse extends AbstractParser<CsrListBean> {

	/**
	 * Compared as a string against each entry's onlineStatus.
	 */
	public static final String ONLINE_FLG = "103";
	
	/* (non-Javadoc)
	 * @see com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser#parse(java.lang.String)
	 */
	@Override
	public CsrListBean parse(String returnstr) throws JSONException {
		CsrListBean resultBean = null;
		try {

			// Empty input returns null; otherwise the bean always carries a list, which may be
			// empty.
			if (!StringUtils.isEmpty(returnstr)) {
				resultBean = new CsrListBean();
				List<CsrVo> csrList = new ArrayList<CsrVo>();
				resultBean.setCsrList(csrList);

				// There is no length check here: a one-character input makes substring throw, and
				// the catch turns that into a JSONException.
				String bodyJson = returnstr.substring(1,
						returnstr.length() - 1);
				
				resultBean.setShttpResult(bodyJson);  
				JSONTokener jsonParser = new JSONTokener(bodyJson);
				JSONObject temp = (JSONObject) jsonParser.nextValue();
				int code = temp.getInt("result");
				resultBean.setCode(code);
				if (temp.has("errorCode"))
					resultBean.setCodeMsg("errorCode:" + temp.getString("errorCode"));
				// A non-zero code still returns the bean, with its code set and an empty list.
				if (code == 0) {
					if(temp.has("statuses")) {
						JSONTokener statusParser = new JSONTokener(temp.getString("statuses"));
						if (statusParser != null) {
							JSONArray temp2 = (JSONArray) statusParser.nextValue();
							SharePreferenceUtil spu = MyApplication.getInstance().getSpu();
							String userId = spu.getUserId();
							for (int i = 0; i < temp2.length(); i++) {
								JSONObject jobject = temp2.getJSONObject(i);
								if (!jobject.isNull("onlineStatus") && ONLINE_FLG.equals(jobject.getString("onlineStatus"))) {
									CsrVo vo = new CsrVo();
									if (!jobject.isNull("uid")) {
										// 跳过当前登录的客服自己
										String uid = jobject.getString("uid");
										// Matching ignores case; entries without a uid are kept
										// with no id set.
										if (userId.equalsIgnoreCase(uid)) {
										    continue;
										}
										vo.setId(uid);
									}
									if (!jobject.isNull("uname")) {
										vo.setName(jobject.getString("uname"));
									}
									if (!jobject.isNull("headUrl")) {
										vo.setImg(jobject.getString("headUrl"));
									}
									vo.setOnlineStatus(jobject.getString("onlineStatus"));
									csrList.add(vo);
								}
							}
						}
					}
				} else {
					LogUtils.e("获取在线客服列表数据出错！");  
				}
			}

			return resultBean;
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			// Callers see only this generic message; the original exception is only logged.
			throw new JSONException("json解析出错！");
		}
	}
}
