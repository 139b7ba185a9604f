package com.solnodor.sellersbussiness.platform.parsers.json;

import com.solnodor.sellersbussiness.platform.parsers.types.Group;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses a JSON array into a Group, each element going through the sub-parser.
 */
public class GroupParser extends AbstractParser<Group> {

	private Parser<? extends BaseType> mSubParser;

	public GroupParser(Parser<? extends BaseType> subParser) {
		mSubParser = subParser;
	}

	/**
	 * Each element of the array is an object for the sub-parser.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Group parse(JSONArray array) throws JSONException {
		Group<BaseType> group = new Group<BaseType>();
		for (int i = 0; i < array.length(); i++) {
			// An element that is not an object makes getJSONObject throw JSONException.
			group.add(mSubParser.parse(array.getJSONObject(i)));
		}
		return group;
	}

	/**
	 * The array form [[key, ...], [[value, ...], ...]]: one item per value row, each read with the
	 * key row.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Group parseGroupArray(JSONArray array) throws JSONException {
		// For [["id","name"],[[1,"a"],[2,"b"]]] this gives two items.
		JSONArray keyArray = array.getJSONArray(0);
		JSONArray valueArrays = array.getJSONArray(1);
		Group<BaseType> group = new Group<BaseType>();
		for (int i = 0; i < valueArrays.length(); i++) {
			// The sub-parser matches each value row to keyArray.
			group.add(mSubParser.parseArray(keyArray, valueArrays.getJSONArray(i)));
		}
		return group;
	}
}
