/*
 * Contract for JSON parsers, with one method for each input shape JSONUtils can pass: raw text, an
 * object, an array, and the key/value array form in single-row and group variants.
 */
package com.solnodor.sellersbussiness.platform.parsers.json;

import com.solnodor.sellersbussiness.platform.parsers.types.Group;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析返回的数据类型
 * 
 */
public interface Parser<T extends BaseType> {
	public T parse(String content) throws JSONException;

	public T parse(JSONObject json) throws JSONException;

	public Group parse(JSONArray array) throws JSONException;

	/**
	 * valueArray is one row whose entries line up by position with the names in keyArray.
	 */
	public T parseArray(JSONArray keyArray, JSONArray valueArray)
			throws JSONException;

	public Group parseGroupArray(JSONArray array) throws JSONException;
}
