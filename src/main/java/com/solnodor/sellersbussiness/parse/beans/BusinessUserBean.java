/*
 * Holds a response carrying one BusinessUser with its code, codeMsg and shttpResult text. It
 * extends the ActionBean of this package, so it is Serializable; serializing it with a non-null
 * user needs BusinessUser to be serializable as well, or writing fails.
 */
package com.solnodor.sellersbussiness.parse.beans;

import com.solnodor.sellersbussiness.entities.BusinessUser;

public class BusinessUserBean extends ActionBean {
    private static final long serialVersionUID = 1L;

    private int code;
    private String codeMsg;
    private String shttpResult;

    private BusinessUser user;

    public int getCode() {
        return code;

    }

    public String getCodeMsg() {
        return codeMsg;
    }

    public String getShttpResult() {
        return shttpResult;
    }

    public BusinessUser getUser() {
        return user;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCodeMsg(String codeMsg) {
        this.codeMsg = codeMsg;
    }

    public void setShttpResult(String shttpResult) {
        this.shttpResult = shttpResult;
    }

    public void setUser(BusinessUser user) {
        this.user = user;
    }

}
