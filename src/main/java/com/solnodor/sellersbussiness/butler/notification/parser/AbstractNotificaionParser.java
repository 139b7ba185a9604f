package com.solnodor.sellersbussiness.butler.notification.parser;

import com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the parsers for the merchant back-office answers {"code": 0, "codeMsg": "...", "data":
 * ...}: code 0 is success, any other code is a failure described by codeMsg. Beans are filled
 * from a JSON object through their setters, one per key (dates come as epoch milliseconds).
 */
public abstract class AbstractNotificaionParser<T extends BaseType> extends AbstractParser<T> {

	/** Setters of each bean class by property name. */
	private static final Map<Class<?>, Map<String, Method>> methodCache = new ConcurrentHashMap<Class<?>, Map<String, Method>>();

	/**
	 * Caches the public one-argument setters of clazz, e.g. setNoticeContent under "noticeContent".
	 */
	public static void initMethodCache(Class<?> clazz) {
		Map<String, Method> setters = new HashMap<String, Method>();
		for (Method method : clazz.getMethods()) {
			String name = method.getName();
			if (name.length() > 3 && name.startsWith("set") && method.getParameterTypes().length == 1) {
				setters.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), method);
			}
		}
		methodCache.put(clazz, setters);
	}

	/**
	 * Checks an answer, given as a JSONObject or as its text.
	 */
	public static ValidationResult validateJsonResult(Object json) {
		try {
			JSONObject jsonObject = json instanceof JSONObject ? (JSONObject) json : new JSONObject(String.valueOf(json));
			return new ValidationResult(jsonObject.getInt("code") == 0, jsonObject.optString("codeMsg"));
		} catch (JSONException e) {
			return new ValidationResult(false, e.getMessage());
		}
	}

	/**
	 * Sets each key of json that target has a setter for; null values and unknown keys are
	 * skipped.
	 */
	public static void fillJson2TargetObject(BaseType target, JSONObject json) throws JSONException {
		if (!methodCache.containsKey(target.getClass())) {
			initMethodCache(target.getClass());
		}
		Map<String, Method> setters = methodCache.get(target.getClass());
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Method setter = setters.get(key);
			if (setter == null || json.isNull(key)) {
				continue;
			}
			Class<?> type = setter.getParameterTypes()[0];
			Object value;
			if (type == String.class) {
				value = json.getString(key);
			} else if (type == Long.class || type == long.class) {
				value = json.getLong(key);
			} else if (type == Integer.class || type == int.class) {
				value = json.getInt(key);
			} else if (type == Double.class || type == double.class) {
				value = json.getDouble(key);
			} else if (type == Boolean.class || type == boolean.class) {
				value = json.getBoolean(key);
			} else if (type == Date.class) {
				value = new Date(json.getLong(key));
			} else {
				value = json.get(key);
			}
			try {
				setter.invoke(target, value);
			} catch (Exception e) {
				throw new JSONException("cannot set " + key + ": " + e);
			}
		}
	}

	/**
	 * A failed answer, returned by the parsers in place of the bean.
	 */
	public static class Failure implements BaseType {
		private final String message;

		public Failure(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}

	public static class ValidationResult {
		private final boolean success;
		private final String message;

		public ValidationResult(boolean success, String message) {
			this.success = success;
			this.message = message;
		}

		public boolean isSuccess() {
			return success;
		}

		public String getMessage() {
			return message;
		}
	}
}
