/*
 * Feeds response text to a JSON Parser and maps JSON failures to CommParseException. consume2
 * hands the whole string to parse(String). consume peeks at the first non-blank character: arrays
 * go to the key/value path and everything else to the single-key object path. Each path returns
 * whatever BaseType the parser builds.
 */
package com.solnodor.sellersbussiness.platform.parsers.json;

import com.solnodor.sellersbussiness.platform.error.CommParseException;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 处理所有与json有关的类
 * 
 */

public class JSONUtils {
	/**
	 * 数据错误
	 */
	public static final String DATA_EXCEPTION = "数据错误，请反馈一下吧";

	/**
	 * Passes the raw text straight through; any JSONException, including the AbstractParser
	 * default, becomes a CommParseException with the fixed DATA_EXCEPTION text, and the original
	 * message is dropped.
	 */
	public static BaseType consume2(Parser<? extends BaseType> parser,
			String content) throws CommParseException {
		try {
			return parser.parse(content);
		} catch (JSONException e) {
			throw new CommParseException(DATA_EXCEPTION);
		}
	}

	/**
	 * 以'['开头的内容按数组格式解析，第一个元素为key数组，第二个元素为value数组的数组，
	 * 例如 [[pageNo, pageSize, pageCount], [[1, 20, 1]]]；其余按普通json对象解析
	 **/
	public static BaseType consume(Parser<? extends BaseType> parser,
			String content) throws CommParseException {
		JSONTokener tokener = new JSONTokener(content);
		final char nextClean;

		try {
			// nextClean skips whitespace, so "  [..." still takes the array path; the tokener
			// serves only this peek, and the full content is parsed again below. Empty content
			// gives no '[' and then fails in the JSONObject constructor.
			nextClean = tokener.nextClean();
		} catch (JSONException e) {
			throw new CommParseException("Error parsing JSON response: "
					+ e.getMessage());
		}

		// 第一个字符表明json内容的类型
		return nextClean == '[' ? parseArrayJsonData(parser, content)
				: parseStdJsonData(parser, content);
	}

	/**
	 * 将json转换为Bean父类 例如:{"foo":{...你的Json的内容...}} 或者
	 * {"error":"Something happened"}
	 */
	@SuppressWarnings("unchecked")
	private static BaseType parseStdJsonData(Parser<? extends BaseType> parser,
			String content) throws CommParseException {
		try {
			JSONObject json = new JSONObject(content);

			// Only the first key the iterator yields is examined; any other keys are ignored.
			Iterator<String> it = json.keys();
			if (!it.hasNext()) {
				throw new CommParseException(
						"Error parsing JSON response, object had no single child key.");
			}
			final String key = it.next();

			// The value of the error key becomes the exception message and is not passed to the
			// parser.
			if (key.equals("error")) {
				throw new CommParseException(json.getString(key));
			}

			// 判断json里面是对象还是数组
			Object obj = json.get(key);
			// The unwrapped value picks the overload: {"foo":[...]} goes to parse(JSONArray),
			// which returns a Group, and {"foo":{...}} goes to parse(JSONObject), which returns T.
			if (obj instanceof JSONArray) {// 数组
				return parser.parse((JSONArray) obj);
			} else if (obj instanceof JSONObject) {// 普通json对象
				return parser.parse((JSONObject) obj);
			} else {
				// A value that is neither object nor array cannot be parsed into a bean.
				throw new CommParseException(
						"Error parsing JSON response, first key held neither an object nor an array.");
			}
		} catch (JSONException ex) {
			throw new CommParseException("Error parsing JSON response: "
					+ ex.getMessage());
		}
	}

	/**
	 * 将json转换为Bean父类 例如:[..key..[..values..]]
	 */
	@SuppressWarnings("unchecked")
	private static BaseType parseArrayJsonData(
			Parser<? extends BaseType> parser, String content)
			throws CommParseException {
		JSONArray json;
		BaseType bt;
		try {
			json = new JSONArray(content);

			// Group parsers receive the whole outer array; every other parser gets the key array
			// and the first value row.
			if (parser instanceof GroupParser) {
				bt = parser.parseGroupArray(json);
			} else {
				// For [[pageNo, pageSize, pageCount], [[1, 20, 1]]], keyArray is [pageNo,
				// pageSize, pageCount] and valueArray is [[1, 20, 1]], so the parser gets the row
				// [1, 20, 1]; any further rows are ignored.
				JSONArray keyArray = json.getJSONArray(0);
				JSONArray valueArray = json.getJSONArray(1);
				// An empty value list such as [[a], []] is rejected here; a missing second element
				// already fails in getJSONArray and is reported as a JSON error.
				if (valueArray.length() < 1) {
					throw new CommParseException(
							"valueArray's dataArray's length is 0, can't parse to a BaseType.");
				}
				bt = parser.parseArray(keyArray, valueArray.getJSONArray(0));
			}
		} catch (JSONException ex) {
			throw new CommParseException("Error parsing JSON response: "
					+ ex.getMessage());
		}
		return bt;
	}

}
