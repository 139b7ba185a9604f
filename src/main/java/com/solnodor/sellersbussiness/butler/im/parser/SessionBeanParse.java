/*
 * Builds a SessionBean from a session reply. The raw text is kept on the bean, then one wrapping
 * character is cut from each end and the remainder is parsed as a JSON object. Each of errorCode,
 * sessionId or sid, customerId, result and desc is copied only when it is present and non-null.
 * Null or empty input returns null, and any parse error is logged and rethrown as a JSONException.
 */
package com.solnodor.sellersbussiness.butler.im.parser;

import com.solnodor.sellersbussiness.butler.im.bean.entity.SessionBean;
import com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 *
 * 获取sessionId
 *
 */
public class SessionBeanParse extends AbstractParser<SessionBean> {

    public SessionBean parse(String returnstr) throws JSONException {
        SessionBean resultBean = null;
        try {
            if (!StringUtils
                    .isEmpty(returnstr)) {
                resultBean = new SessionBean();
                // Stored before parsing starts. If parsing then fails, the bean is not returned,
                // because the catch rethrows.
                resultBean.setShttpResult(returnstr);
                //json格式整理
                String json = returnstr.substring(1, returnstr.length() - 1);
                JSONTokener jsonParser = new JSONTokener(json);
                JSONObject temp = (JSONObject) jsonParser.nextValue();

                if (!temp.isNull("errorCode")) {
                    int errorCode = temp.getInt("errorCode");
                    resultBean.setErrorCode(errorCode);
                }

                if (!temp.isNull("sessionId")) {
                    String sid = temp.getString("sessionId");
                    resultBean.setSid(sid);
                }
                if (!temp.isNull("customerId")) {
                    String customerId = temp.getString("customerId");
                    resultBean.setCustomerId(customerId);
                }


                if (!temp.isNull("result")) {
                    int result = temp.getInt("result");
                    resultBean.setResult(result);
                }

                // Read after sessionId, so when a reply holds both keys the sid value is the one
                // kept on the bean.
                if (!temp.isNull("sid")) {
                    String sid = temp.getString("sid");
                    resultBean.setSid(sid);
                }

                if (!temp.isNull("desc")) {
                    String desc = temp.getString("desc");
                    resultBean.setDesc(desc);
                }
            }

        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
            throw new JSONException("json解析出错！");
        }
        return resultBean;
    }

}
