/*
 * Base for JSON parsers in which every Parser entry point throws JSONException. A subclass
 * overrides only the input shapes it supports, and any other shape fails. JSONUtils turns that
 * exception into a CommParseException.
 */
package com.solnodor.sellersbussiness.platform.parsers.json;

import com.solnodor.sellersbussiness.platform.parsers.types.Group;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析器的默认实现，未覆盖的方法均抛出异常
 * 
 */
public abstract class AbstractParser<T extends BaseType> implements Parser<T> {

	@Override
	public T parse(String content) throws JSONException {
		throw new JSONException("Unexpected JSONArray parse type encountered.");
	}

	@Override
	public T parse(JSONObject json) throws JSONException {
		throw new JSONException("Unexpected JSONArray parse type encountered.");
	}

	@Override
	public Group parse(JSONArray array) throws JSONException {
		throw new JSONException("Unexpected JSONArray parse type encountered.");
	}

	/**
	 * JSONUtils calls this for the key/value array format with non-group parsers, passing the key
	 * array and a single row of values.
	 */
	@Override
	public T parseArray(JSONArray keyArray, JSONArray valueArray)
			throws JSONException {
		throw new JSONException("Unexpected JSONArray parse type encountered.");
	}

	@Override
	public Group parseGroupArray(JSONArray array) throws JSONException {
		throw new JSONException("Unexpected JSONArray parse type encountered.");
	}

}
