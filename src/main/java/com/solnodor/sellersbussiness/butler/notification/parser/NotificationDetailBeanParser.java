package com.solnodor.sellersbussiness.butler.notification.parser;

import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationVo;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one notice: "data" holds the fields of NotificationVo (id, title, effectTime, hasRead,
 * noticeContent, isHref, attach*, previousId, nextId, ...). Returns the notice, or a Failure.
 */
public class NotificationDetailBeanParser extends AbstractNotificaionParser<BaseType> {

	static {
		// Runs once when the class loads, so NotificationVo is registered with initMethodCache
		// before any parse fills one.
		initMethodCache(NotificationVo.class);
	}

	@Override
	public BaseType parse(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		ValidationResult validationResult = validateJsonResult(json);
		// A failed check returns before "data" is read, so a failure answer need not carry it.
		if (!validationResult.isSuccess()) {
			return new Failure(validationResult.getMessage());
		}
		NotificationVo vo = new NotificationVo();
		// getJSONObject throws JSONException when "data" is missing or not an object.
		fillJson2TargetObject(vo, json.getJSONObject("data"));
		return vo;
	}
}
