/*
 * Wraps a User returned with a result, an errorCode and a desc. The accessors are plain and do no
 * checks, so user stays null until setUser stores a reference, and the two int codes are kept
 * independent of each other.
 */
package com.solnodor.sellersbussiness.butler.im.bean.entity;

import com.solnodor.sellersbussiness.platform.bean.model.ActionBean;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;

public class UserResultBean extends ActionBean {
    private static final long serialVersionUID = 1L;

    private String desc;
    private int errorCode;
    private int result;
    private User user;

    public String getDesc() {
        return desc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getResult() {
        return result;
    }

    public User getUser() {
        return user;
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

    public void setUser(User user) {
        this.user = user;
    }

}
