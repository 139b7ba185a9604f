/*
 * Wraps a home-page reply in a CommonBean with code 0. The bean keeps the raw text and a
 * JSONTokener over that text with its first and last characters removed, which the caller reads
 * from.
 */
package com.solnodor.sellersbussiness.butler.home.parser;

import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * 获取首页信息解析器
 *
 */
public class HomeInfoParser extends AbstractParser<CommonBean> {

    @Override
    public CommonBean parse(String returnstr) throws JSONException {
		System.out.println(returnstr);
        CommonBean resultBean = null;
        try {
            // More than two characters leaves something after trimming; for example "[1,2]"
            // becomes "1,2".
            if (!StringUtils.isEmpty(returnstr) && returnstr.length() > 2) { // 字符串格式校验

                resultBean = new CommonBean();
                resultBean.setShttpResult(returnstr);

                String result = returnstr.substring(1, returnstr.length()-1);

                JSONTokener jsonParser = new JSONTokener(result);

                resultBean.setCode(0);
                resultBean.setData(jsonParser);

            } else
            {
                // Empty or too-short input still gives code 0, but with no raw text and no data.
                resultBean = new CommonBean();
                resultBean.setCode(0);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
        return resultBean;
    }

}
