/*
 * Reads one contact from a reply whose data field holds a JSON object in string form. The outer
 * body is parsed, the data string passes through CommonUtils.formatRespText and is parsed again,
 * and its fields fill a new RecentContractsEntity stamped with the current time. Unlike the other
 * parsers here it is static and does not throw: every error is logged and null is returned, as it
 * also is for empty input.
 */
package com.solnodor.sellersbussiness.butler.im.parser;

import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * 
 * 获取单个联系人
 * 
 */
public class SingleContractsParse {

	public static RecentContractsEntity parse(String returnstr){
		RecentContractsEntity recentContractsEntity = null;
		try {
            if (!StringUtils
                    .isEmpty(returnstr)) {
                //json格式整理
                JSONObject jsonObject = new JSONObject(returnstr);

                // getString throws when data is missing, which ends in the catch and a null
                // result.
                String formattedData = CommonUtils.formatRespText(jsonObject.getString("data"));

                JSONObject jobject = new JSONObject(formattedData);
                // These defaults stand for any key that is absent or null: 0 for numbers, empty
                // strings for text, and false for the online flag.
                int groupId = 0;
                String customerName = "";
                String customerId ="";
                String memberId = "";
                String logoURL= "";
            	String csrRemark= "";
                boolean  isonline = false;
                int  customerType = 0;
                if (jsonObject != null) {
                	if (!jobject.isNull("groupId")) {
                		groupId = jobject.getInt("groupId");
                	}
                	if (!jobject.isNull("customerName")) {
                		customerName = jobject.getString("customerName");
                	}
                	// customerNickname is stored as csrRemark, which the constructor takes as its
                	// third argument.
                	if (!jobject.isNull("customerNickname")) {
                    	csrRemark = jobject.getString("customerNickname");
                	}
                	if (!jobject.isNull("customerId")) {
                		customerId = jobject.getString("customerId");
                	}
                	if (!jobject.isNull("memberId")) {
                		memberId = jobject.getString("memberId");
                	}
                	if (!jobject.isNull("logoURL")) {
                		logoURL = jobject.getString("logoURL");
                	}
                	if (!jobject.isNull("online")) {
                		isonline = jobject.getBoolean("online");
                	}
                	if (!jobject.isNull("customerType")) {
                		customerType = jobject.getInt("customerType");
                	}
                	recentContractsEntity = new RecentContractsEntity(groupId, customerName, csrRemark, customerId, memberId, logoURL , isonline,customerType);
                	recentContractsEntity.setTime(new Date());
                	// The offline count is set only when num is present; otherwise the entity
                	// keeps whatever its constructor gave it.
                	if (!jobject.isNull("num")) {
                		recentContractsEntity.setOfflineNum(jobject.getInt("num"));
                	}
                }
			}
        } catch (Exception e) {
        	LogUtils.e(e.getMessage());
        }
		return recentContractsEntity;
	}

}
