/*
 * Holds a generic response: code, codeMsg, the shttpResult text and a payload left unparsed as a
 * JSONTokener.
 */
package com.solnodor.sellersbussiness.platform.bean.model;

import org.json.JSONTokener;

public class CommonBean extends ActionBean {
    private static final long serialVersionUID = 1L;

    private int code;
    private String codeMsg;
    /**
     * Reading a JSONTokener advances its position, so each read of the payload continues from
     * where the previous read stopped.
     */
    private JSONTokener data;
    private String shttpResult;

    public int getCode() {
        return code;
    }

    public String getCodeMsg() {
        return codeMsg;
    }

    public JSONTokener getData() {
        return data;
    }

    public String getShttpResult() {
        return shttpResult;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCodeMsg(String codeMsg) {
        this.codeMsg = codeMsg;
    }

    public void setData(JSONTokener data) {
        this.data = data;
    }

    public void setShttpResult(String shttpResult) {
        this.shttpResult = shttpResult;
    }

}
