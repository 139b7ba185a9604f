package com.solnodor.sellersbussiness.platform.util.network;

import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.LOGGER;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json基础类</br>
 */
public class CommonJsonString {
    /**
     * log标志位
     */
    private static final String TAG = LogUtils.makeLogTag(CommonJsonString.class);
    /**
     * 返回码
     */
    private String mInfoCode;
    /**
     * 提示信息
     */
    private String mInfoText;
    /**
     * json对象
     */
    private JSONObject mJsonObject;
    /**
     * 结果
     */
    private String mResult;
    /**
     * 判断是否可以解析
     */
    private boolean canParse = true;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    /**
     * 构造函数
     *
     * @param returnstr 字符串</br>
     * @param msg 调试信息</br>
     * @param isIntercept true:拦截,false:不拦截</br>
     *            从字符串中拦截值</br>
     */
    public CommonJsonString(String returnstr, String msg, boolean isIntercept) throws JSONException {
        // Both JSON failures and missing required keys are rethrown as one JSONException with a
        // prefixed message; the msg argument is never used.
        try {
            LOGGER.d(TAG, "returnstr = " + returnstr);
            this.mJsonObject = new JSONObject(returnstr);
            if (isIntercept) {
                // getString throws when "infocode" is absent, so with interception on, that key is
                // required while "infotext" is optional.
                mInfoCode = mJsonObject.getString("infocode");
                if (mJsonObject.has("infotext")) {
                    mInfoText = mJsonObject.getString("infotext");
                }
                // "result" is read only for code "000000"; for any other code mResult stays null
                // and no exception is thrown.
                if ("000000".equals(mInfoCode)) {
                    mResult = mJsonObject.getString("result");
                }
            }
        } catch (JSONException e) {
            LOGGER.e(TAG, "", e);
            throw new JSONException("json格式出错: " + e.getMessage());
        }
    }

    public boolean canParse() {
        // Nothing in this class sets canParse to false, so this always returns true unless set
        // elsewhere.
        return this.canParse;
    }

    /**
     * 构造函数
     *
     * @param returnstr 字符串</br>
     * @throws JSONException
     */
    public CommonJsonString(String returnstr) throws JSONException {
        this(returnstr, null, true);
    }

    /**
     * 构造函数
     *
     * @param returnstr 字符串</br>
     * @param msg 调试信息</br>
     * @throws JSONException
     */
    public CommonJsonString(String returnstr, String msg) throws JSONException {
        this(returnstr, msg, true);
    }

    /**
     * 构造函数
     *
     * @param returnstr 字符串</br>
     * @param isIntercept true:拦截,false:不拦截</br>
     * @throws JSONException
     */
    public CommonJsonString(String returnstr, boolean isIntercept) throws JSONException {
        this(returnstr, null, isIntercept);
    }

    /**
     * 获取返回码
     *
     * @return String
     */
    public String getInfoCode() {
        return mInfoCode;
    }

    /**
     * 设置返回码
     *
     * @param infoCode
     */
    public void setInfoCode(String infoCode) {
        this.mInfoCode = infoCode;
    }

    /**
     * 获取提示信息
     *
     * @return String
     */
    public String getInfoText() {
        return mInfoText;
    }

    /**
     * 设置提示信息
     *
     * @param infoText
     */
    public void setInfoText(String infoText) {
        this.mInfoText = infoText;
    }

    /**
     * 判断json中是否存在某key
     *
     * @param key
     * @return true:存在,false:不存在
     */
    public boolean has(String key) {
        // These accessors read the whole parsed object, so they work even when interception was
        // turned off.
        return this.mJsonObject.has(key);
    }

    /**
     * 获取key对应的值
     *
     * @param string key
     * @return key对应的值
     * @throws JSONException
     */
    public String getString(String string) throws JSONException {
        return this.mJsonObject.getString(string);
    }

    /**
     * 获取key对应的值
     *
     * @param string key
     * @return key对应的值
     * @throws JSONException
     */
    public int getInt(String string) throws JSONException {
        return this.mJsonObject.getInt(string);
    }

    /**
     * 获取key对应的值
     *
     * @param string key
     * @return key对应的值
     * @throws JSONException
     */
    public double getDouble(String string) throws JSONException {
        return this.mJsonObject.getDouble(string);
    }

    /**
     * 获取key对应的值
     *
     * @param string key
     * @return key对应的值
     * @throws JSONException
     */
    public long getLong(String string) throws JSONException {
        return this.mJsonObject.getLong(string);
    }

    /**
     * 获取key对应的值
     *
     * @param string key
     * @return key对应的值
     * @throws JSONException
     */
    public JSONArray getJSONArray(String string) throws JSONException {
        return this.mJsonObject.getJSONArray(string);
    }

    /**
     * 获取key对应的值
     *
     * @param string key
     * @return key对应的值
     * @throws JSONException
     */
    public JSONObject getJSONObject(String string) throws JSONException {
        return this.mJsonObject.getJSONObject(string);
    }

}
