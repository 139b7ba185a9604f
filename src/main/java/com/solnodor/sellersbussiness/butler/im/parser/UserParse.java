/*
 * Parses the account reply into a UserResultBean, filling a User when result is 0 and the error
 * fields otherwise. There is no catch, so errors raised while parsing reach the caller.
 */
package com.solnodor.sellersbussiness.butler.im.parser;

import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.im.bean.entity.UserResultBean;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 服务员信息解析
 * 
 */
public class UserParse {
	
	public static UserResultBean parse(String returnstr)
			throws JSONException {
		// Created before the empty check, so empty input returns a bean with no fields set rather
		// than null.
		UserResultBean userResultBean = new UserResultBean();
		if (!StringUtils
				.isEmpty(returnstr)) {
			User user;
			// json格式整理
			JSONTokener jsonParser = new JSONTokener(returnstr);
			JSONObject temp = (JSONObject) jsonParser.nextValue();

			int result = temp.getInt("result");
			userResultBean.setResult(result);

			if (result == 0) {
				user = new User();
				// userId and userName are required on success; getString throws when either is
				// missing.
				user.setUserId(temp.getString("userId"));
				if(!temp.isNull("userLogo")){
					user.setUserLogo(temp.getString("userLogo"));
				}
				user.setName(temp.getString("userName"));
				if(!temp.isNull("config")){
					user.setConfig(temp.getString("config"));
				}
				if(!temp.isNull("cid")){
					user.setCid(temp.getString("cid"));
				}
				if(!temp.isNull("supplier")){
					user.setSupplier(temp.getBoolean("supplier"));
				}
				if(!temp.isNull("ticket")){
					user.setTicket(temp.getString("ticket"));
				}
				if (!temp.isNull("lQuickReplyDto")) {
					// The quick-reply list is kept twice: as raw text on the user and, below, as
					// the content string of each array element that has one, appended in array
					// order.
					user.setQuickWords(temp.getString("lQuickReplyDto"));
					//快捷回复
					JSONTokener QuickParser = new JSONTokener(temp.getString("lQuickReplyDto"));
					JSONArray Quick = (JSONArray) QuickParser.nextValue();
					for(int i = 0;i < Quick.length();i++){
						JSONObject quicktemp = Quick.getJSONObject(i);
						if(!quicktemp.isNull("content")){
							user.getQuickresponList().add(quicktemp.getString("content"));
						}
					}
				}
				userResultBean.setUser(user);
			} else {
				if(!temp.isNull("errorCode")){
					userResultBean.setErrorCode(temp.getInt("errorCode"));
				}
				if(!temp.isNull("desc")){
					userResultBean.setDesc("聊天模块：" + temp.getString("desc"));
				}
			}
		}
		return userResultBean;
	}

}
