/*
 * Reads the data member of a JSON response, passes it through CommonUtils.formatRespText and
 * parses the result as an array of contacts. Each contact becomes a RecentContractsEntity stamped
 * with the current time, and online contacts are moved to the front of the list. Any exception is
 * logged and the list built so far is returned; null comes back only for empty input.
 */
package com.solnodor.sellersbussiness.butler.im.parser;

import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 联系人列表返回解析类
 */
public class ContractsParse {
	
	/**
	 * 解析联系人列表
	 * @param returnstr
	 * @return
	 */
	public static List<RecentContractsEntity> parse(String returnstr){
		List<RecentContractsEntity> customerList = null;
		try {
			if (!StringUtils.isEmpty(returnstr)) {
				customerList = new ArrayList<RecentContractsEntity>();
				JSONObject jsonObject = new JSONObject(returnstr);
				String json = CommonUtils.formatRespText(jsonObject.getString("data"));
			
				JSONTokener jsonParser = new JSONTokener(json);
				// The cast throws if the text is not a JSON array, and that lands in the catch
				// below with an empty list.
				JSONArray temp = (JSONArray) jsonParser.nextValue();
				for (int i = 0; i < temp.length(); i++) {
					int groupId = 0;
					String customerName = "";
					String customerId = "";
					String memberId = "";
					String logoURL = "";
					String csrRemark = "";
					boolean isOnline = false;
					int customerType = 0;
					
					JSONObject jobject = temp.getJSONObject(i);
					if (!jobject.isNull("groupId"))
						groupId = jobject.getInt("groupId");
					if (!jobject.isNull("customerName"))
						customerName = jobject.getString("customerName");
					if (!jobject.isNull("customerNickname"))
					    csrRemark = jobject.getString("customerNickname");
					if (!jobject.isNull("customerId"))
						customerId = jobject.getString("customerId");
					if (!jobject.isNull("memberId"))
						memberId = jobject.getString("memberId");
					if (!jobject.isNull("logoURL"))
						logoURL = jobject.getString("logoURL");
					if (!jobject.isNull("online"))
						isOnline = jobject.getBoolean("online");
					if (!jobject.isNull("customerType"))
						customerType = jobject.getInt("customerType");
					
					// customerNickname is passed in the csrRemark slot. Online contacts are then
					// inserted at index 0 one after another, so they end up in reverse response
					// order: online A then B gives [B, A, then the offline ones].
					RecentContractsEntity contract = new RecentContractsEntity(groupId, customerName, csrRemark, customerId, memberId, logoURL, isOnline, customerType);
					contract.setTime(new Date());
					// The num count is optional and is set only when present.
					if (!jobject.isNull("num"))
						contract.setOfflineNum(jobject.getInt("num"));
					// 在线联系人放在列表首位
					if (contract.isOnline)
						customerList.add(0, contract);
					else
						customerList.add(contract);
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
        return customerList;
	}
}
