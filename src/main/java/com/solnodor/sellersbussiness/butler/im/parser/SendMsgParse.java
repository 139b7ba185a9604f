/*
 * Turns the body returned by a message send into a SendMsgBean. It drops one wrapping character
 * from each end, parses the rest as a JSON object, and copies errorCode and result plus any
 * non-null desc, msgId, sendTime, messageType and csrId. Null or empty input yields null, and any
 * other failure is logged and rethrown as a JSONException.
 */
package com.solnodor.sellersbussiness.butler.im.parser;

import com.solnodor.sellersbussiness.butler.im.bean.entity.SendMsgBean;
import com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * 发送消息返回结果解析
 * 
 */
public class SendMsgParse extends AbstractParser<SendMsgBean> {

	public SendMsgBean parse(String returnstr) throws JSONException {
		SendMsgBean resultBean = null;
		try {
			if (!StringUtils
					.isEmpty(returnstr)) {
				resultBean = new SendMsgBean();
				//json格式整理
				String json = returnstr.substring(1, returnstr.length() - 1);
	    		JSONTokener jsonParser = new JSONTokener(json);  
	    		JSONObject temp = (JSONObject) jsonParser.nextValue();   
	    		
	    		// errorCode and result are required: getInt throws when either is missing, so a
	    		// reply without them fails the whole parse.
	    		int errorCode = temp.getInt("errorCode");
	    		int result = temp.getInt("result");
	    		if(!temp.isNull("desc")){
					String desc = temp.getString("desc");
					resultBean.desc = desc;					
				}
	    		if(!temp.isNull("msgId")){
					String msgId = temp.getString("msgId");					
					resultBean.msgId =  msgId;
	    		}
	    		if(!temp.isNull("sendTime")){
					String sendTime = temp.getString("sendTime");
					resultBean.sendTime = sendTime;		
	    		}	
	    		if(!temp.isNull("messageType")){
					String messageType = temp.getString("messageType");
					resultBean.messageType = messageType;		
	    		}	
	    		if(!temp.isNull("csrId")){
					String csrId = temp.getString("csrId");
					resultBean.csrId = csrId;			    			
	    		}
	    		resultBean.errorCode = errorCode;
	    		resultBean.result = result;
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			throw new JSONException("json解析出错！");
		}
		return resultBean;
	}

}
