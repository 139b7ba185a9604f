/*
 * Holds a session result: sid and customerId together with result, errorCode and desc, plus the
 * shttpResult text. The getters and setters only read and write the private fields, so nothing is
 * validated and unset values are null or zero.
 */
package com.solnodor.sellersbussiness.butler.im.bean.entity;

import com.solnodor.sellersbussiness.platform.bean.model.ActionBean;

public class SessionBean extends ActionBean {
    private static final long serialVersionUID = 1L;

    private String customerId;
    private String desc;
    private int errorCode;
    private int result;
    private String shttpResult;
    /**
     * Null until setSid is called; the bean never derives it from its other fields.
     */
    private String sid;

    public String getCustomerId() {
        return customerId;
    }

    public String getDesc() {
        return desc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getResult() {
        return result;
    }

    public String getShttpResult() {
        return shttpResult;
    }

    public String getSid() {
        return sid;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setShttpResult(String shttpResult) {
        this.shttpResult = shttpResult;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

}
