/*
 * Holds one response that carries a list of CsrVo entries along with a result code, its message
 * and the shttpResult text. The accessors store and return fields as given, with no checks, so
 * unset fields stay null or zero.
 */
package com.solnodor.sellersbussiness.butler.im.bean.entity;

import com.solnodor.sellersbussiness.platform.bean.model.ActionBean;
import com.solnodor.sellersbussiness.butler.im.bean.vo.CsrVo;

import java.util.List;

public class CsrListBean extends ActionBean {
    private static final long serialVersionUID = 1L;

    private int code;
    private String codeMsg;
    private String shttpResult;

    /**
     * Stays null until setCsrList is called; the setter keeps the caller's list itself.
     */
    private List<CsrVo> csrList;

    public int getCode() {
        return code;
    }

    public String getCodeMsg() {
        return codeMsg;
    }

    public List<CsrVo> getCsrList() {
        return csrList;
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

    public void setCsrList(List<CsrVo> csrList) {
        this.csrList = csrList;
    }

    public void setShttpResult(String shttpResult) {
        this.shttpResult = shttpResult;
    }

}
