/*
 * Builds a Resp from a JSON object, the shape JSONUtils hands over after unwrapping the outer key.
 */
package com.solnodor.sellersbussiness.platform.parsers.json;

import com.solnodor.sellersbussiness.platform.parsers.types.Resp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从json对象解析Resp
 * 
 */
public class RespParser extends AbstractParser<Resp> {
	/**
	 * 解析
	 */
	@Override
	public Resp parse(JSONObject json) throws JSONException {
		Resp obj = new Resp();
		// Absent fields are left unset instead of raising an error, so {} yields an empty Resp.
		if (json.has("infocode")) {
			obj.setInfocode(json.getString("infocode"));
		}
		if (json.has("infotext")) {
			obj.setInfotext(json.getString("infotext"));
		}
		return obj;
	}
}
