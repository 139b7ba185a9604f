/*
 * Turns a JSON reply into an Advertisement. org.json reads the top-level object and its "splash"
 * and "home" arrays, and fastjson binds each array's items to AdAttrVo.
 */
package com.solnodor.sellersbussiness.butler.home.parser;

import com.alibaba.fastjson.JSON;
import com.solnodor.sellersbussiness.butler.home.dto.AdAttrVo;
import com.solnodor.sellersbussiness.butler.home.dto.Advertisement;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告解析器
 */
public class AdInfoParser {
    public static Advertisement parser(String returnstr) {
        Advertisement advertisement = new Advertisement();

        // An empty input, or a JSONException such as a missing "splash" key, returns the
        // Advertisement with no list set. A missing "home" leaves only splash set.
        if (!StringUtils.isEmpty(returnstr)) {
            try {
                JSONObject jsonObject = new JSONObject(returnstr);

                advertisement.setSplash(JSON.parseArray(jsonObject.getJSONArray("splash").toString(), AdAttrVo.class));
                advertisement.setHome(JSON.parseArray(jsonObject.getJSONArray("home").toString(), AdAttrVo.class));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return advertisement;
    }
}
