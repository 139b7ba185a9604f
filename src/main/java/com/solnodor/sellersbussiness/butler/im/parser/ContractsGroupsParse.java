/*
 * Turns a response into a list of ContractsGroupsEntity. It first replaces the text with its data
 * member, then reads that as a JSON array, building one entity per element with defaults for
 * absent or null fields. It returns null only for empty text; once array parsing starts, a JSON
 * failure leaves the list empty or holding the entries read so far.
 */
package com.solnodor.sellersbussiness.butler.im.parser;

import com.solnodor.sellersbussiness.butler.im.bean.entity.ContractsGroupsEntity;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 联系人分组列表返回解析类
 */
public class ContractsGroupsParse {
	
	/**
	 * 解析联系人分组列表
	 * @param returnstr
	 * @return
	 */
	public static List<ContractsGroupsEntity> parse(String returnstr){
		List<ContractsGroupsEntity> contractsGroups = null;
		if (!StringUtils.isEmpty(returnstr)) {
			try {
				JSONObject jsonObject = new JSONObject(returnstr);
				returnstr = jsonObject.getString("data");
			} catch (JSONException e1) {
				// On failure returnstr keeps the whole response, which the array step below then
				// tries to read.
				LogUtils.e(e1.getMessage(), e1);
			}
		}
		
		try {
			if (!StringUtils.isEmpty(returnstr)) {
				// Created before parsing so that a later failure still returns a list rather than
				// null.
				contractsGroups = new ArrayList<ContractsGroupsEntity>();
				JSONTokener jsonParser = new JSONTokener(returnstr);
				// If "data" is not an array this throws a JSONException, which is caught and
				// logged below.
				JSONArray temp = new JSONArray(jsonParser);
				for (int i = 0; i < temp.length(); i++) {
					// These defaults (0 and empty string) are used for members that are missing or
					// JSON null.
					int groupId = 0;
					String groupName = "";
					int groupType = 0;
					int onlineNum = 0;
					int totalNum = 0;
					String createTime = "";
					JSONObject jobject = temp.getJSONObject(i);
					if (!jobject.isNull("id"))
						groupId = jobject.getInt("id");
					if (!jobject.isNull("groupName"))
						groupName = jobject.getString("groupName");
					if (!jobject.isNull("groupType"))
						groupType = jobject.getInt("groupType");
					if (!jobject.isNull("onlineNum"))
						onlineNum = jobject.getInt("onlineNum");
					if (!jobject.isNull("totalNum"))
						totalNum = jobject.getInt("totalNum");
					if (!jobject.isNull("createTime"))
						createTime = jobject.getString("createTime");
					
					ContractsGroupsEntity contractsGroupsEntity = new ContractsGroupsEntity(groupId, groupName, groupType, onlineNum, totalNum, createTime);
					contractsGroups.add(contractsGroupsEntity);
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e.getMessage());
		}
        return contractsGroups;
	}
}
