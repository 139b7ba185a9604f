/*
 * Parses the recent-contacts response into RecentContractsEntity objects, one per array element,
 * with online contacts moved to the front. The outer wrapper characters are cut off, and
 * CommonUtils.formatRespText cleans escapes before org.json reads the array. Null or empty input
 * returns null. An error partway through is logged, and the contacts read so far are returned.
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
 * 最近联系人解析
 *
 */
public class RecentContractsParse {

    public static List<RecentContractsEntity> parse(String returnstr) {
        List<RecentContractsEntity> customerList = null;
        try {
            if (!StringUtils.isEmpty(returnstr)) {
                customerList = new ArrayList<RecentContractsEntity>();
                // 去除多余的转义字符
                String s = CommonUtils.formatRespText(returnstr.substring(1, returnstr.length() - 1));
                // The cleaned text must be a JSON array. Anything else fails this cast, and the
                // still-empty list is returned.
                JSONArray temp = (JSONArray) new JSONTokener(s).nextValue();

                for (int i = 0; i < temp.length(); i++) {
                    // Absent or JSON-null fields keep these defaults instead of throwing.
                    int groupId = 0;
                    String customerName = "";
                    String customerId = "";
                    String memberId = "";
                    String logoURL = "";
                    String csrRemark = "";
                    boolean isOnline = false;
                    int customerType = 0;
                    JSONObject jobject = temp.getJSONObject(i);
                    if (!jobject.isNull("groupId")) {
                        groupId = jobject.getInt("groupId");
                    }
                    if (!jobject.isNull("customerName")) {
                        customerName = jobject.getString("customerName");
                    }
                    if (!jobject.isNull("customerNickname")) {
                        // customerNickname is passed as the entity's csrRemark argument.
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
                        isOnline = jobject.getBoolean("online");
                    }
                    if (!jobject.isNull("customerType")) {
                        customerType = jobject.getInt("customerType");
                    }
                    RecentContractsEntity u = new RecentContractsEntity(groupId,
                            customerName, csrRemark, customerId,
                            memberId, logoURL, isOnline, customerType);
                    // Each entry is stamped with the parse time, not a server value.
                    u.setTime(new Date());
                    if (!jobject.isNull("num")) {
                        u.setOfflineNum(jobject.getInt("num"));
                    }
                    // Online contacts are inserted at the front, so they come before offline ones
                    // in reverse server order: online a, offline b and online c give c, a, b.
                    if (u.isOnline) {
                        customerList.add(0, u);
                    } else {
                        customerList.add(u);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        return customerList;
    }
}
