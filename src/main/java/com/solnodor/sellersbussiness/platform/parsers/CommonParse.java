/*
 * Turns a raw HTTP response string into a CommonBean that keeps the raw text, the numeric code and
 * message, and, when the code is 0, a tokener over the data field for later parsing. Only the
 * string entry point of the JSON AbstractParser is overridden; the other entry points keep its
 * throwing defaults. Parse errors are logged instead of thrown, so callers get null for empty
 * input, or a bean filled only as far as parsing got.
 */
package com.solnodor.sellersbussiness.platform.parsers;

import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommonParse extends com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser<CommonBean> {
    public CommonParse() {
    }

    @Override
    public CommonBean parse(String returnstr) throws JSONException {

        System.out.println(returnstr);
        // Stays null when the input is empty, so callers must check for null before reading the
        // bean.
        CommonBean resultBean = null;
        try {
            if (!StringUtils.isEmpty(returnstr))

            {
                resultBean = new CommonBean();
                resultBean.setShttpResult(returnstr);
                JSONTokener jsonParser = new JSONTokener(returnstr);
                // 此时还未读取任何json文本，只处理读取结果为JSONObject对象的情况
                Object jsonObj = jsonParser.nextValue();
                if (jsonObj instanceof JSONObject) {
                    JSONObject temp = (JSONObject) jsonObj;
                    // A missing code field counts as 0, which is success, so a body like
                    // {"data":"x"} still has its data attached.
                    int code=0;
                    if(temp.has("code")){
                        code=temp.getInt("code");
                    }
                    resultBean.setCode(code);
                    if(temp.has("codeMsg")){
                        resultBean.setCodeMsg(temp.getString("codeMsg"));
                    }
                    // Only success attaches data; with a code of 5, for example, the message is
                    // logged and data stays unset.
                    if (code == 0) {
                        if(temp.has("data")){
                            if(!StringUtils.isEmpty(temp.getString("data"))){
                                // The data value is wrapped in a fresh tokener rather than parsed
                                // here, leaving its shape to whoever reads the bean.
                                JSONTokener temp2 = new JSONTokener(temp.getString("data"));
                                resultBean.setData(temp2);
                            }

                        }

                    } else {
                        LogUtils.e(resultBean.getCodeMsg());

                    }
                }
            }

        } catch (Exception e) {
            // Any failure, such as a non-numeric code, stops here; the bean returned keeps
            // whatever fields were set before the failure.
            LogUtils.e(e.getMessage(), e);
        }

        return resultBean;
    }
}
