package com.solnodor.sellersbussiness.butler.notification.parser;

import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationListItemVo;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationListItemVoList;
import com.solnodor.sellersbussiness.butler.notification.provider.NotificationHolder;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a page of the notice list. "data" holds the paging state under the names of
 * NotificationListItemVoList (limit, start, end, totalCount, notficeType, sort, dir, ...), the
 * notices in "noticeList" and, optionally, the notice types (code to name) in "noticeTypes",
 * which fill NotificationHolder the first time. Returns the list, or a Failure.
 */
public class NotificationListItemParser extends AbstractNotificaionParser<BaseType> {

	static {
		// Both classes are registered: the page state fills the list object, and each notice fills
		// an item.
		initMethodCache(NotificationListItemVoList.class);
		initMethodCache(NotificationListItemVo.class);
	}

	@Override
	public BaseType parse(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		ValidationResult validationResult = validateJsonResult(json);
		if (!validationResult.isSuccess()) {
			return new Failure(validationResult.getMessage());
		}
		JSONObject data = json.getJSONObject("data");
		NotificationListItemVoList list = new NotificationListItemVoList();
		fillJson2TargetObject(list, data);
		// getJSONArray throws JSONException when "noticeList" is absent; an empty array gives an
		// empty list.
		JSONArray notices = data.getJSONArray("noticeList");
		for (int i = 0; i < notices.length(); i++) {
			NotificationListItemVo vo = new NotificationListItemVo();
			fillJson2TargetObject(vo, notices.getJSONObject(i));
			list.add(vo);
		}
		// optJSONObject gives null when "noticeTypes" is absent, so an answer without types is
		// accepted.
		JSONObject types = data.optJSONObject("noticeTypes");
		// The types are taken only once; later pages leave NotificationHolder as it is, even if
		// they carry types.
		if (types != null && !NotificationHolder.hasInitNotificationTypes()) {
			// LinkedHashMap keeps the codes in the order keys() returns them.
			Map<String, String> typeMap = new LinkedHashMap<String, String>();
			Iterator<String> codes = types.keys();
			while (codes.hasNext()) {
				String code = codes.next();
				typeMap.put(code, types.getString(code));
			}
			NotificationHolder.initNotificationTypes(typeMap);
		}
		return list;
	}
}
