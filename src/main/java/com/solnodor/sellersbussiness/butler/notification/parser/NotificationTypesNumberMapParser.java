package com.solnodor.sellersbussiness.butler.notification.parser;

import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the unread count per notice type: "data" maps each type code ("-1" all, "-2" important,
 * then the server's types) to its count. Returns an IBaseTypeAdapter holding the map, or a Failure.
 */
public class NotificationTypesNumberMapParser extends AbstractNotificaionParser<BaseType> {

	@Override
	public BaseType parse(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		ValidationResult validationResult = validateJsonResult(json);
		// Unlike the other parsers, a failure is wrapped in the adapter too, so callers always get
		// an IBaseTypeAdapter and must test whether get() is a Failure.
		final Object value;
		if (validationResult.isSuccess()) {
			JSONObject data = json.getJSONObject("data");
			Map<String, Integer> numbers = new HashMap<String, Integer>();
			Iterator<String> codes = data.keys();
			while (codes.hasNext()) {
				String code = codes.next();
				// getInt throws JSONException for a count that is neither a number nor a numeric
				// string.
				numbers.put(code, data.getInt(code));
			}
			value = numbers;
		} else {
			value = new Failure(validationResult.getMessage());
		}
		return new IBaseTypeAdapter() {
			@Override
			public Object get() {
				return value;
			}
		};
	}
}
