/*
 * Carries the server's code and message for a version check next to the update details, which
 * callers read through getAppVersionUpdateVo.
 */
package com.solnodor.sellersbussiness.butler.home.dto;

import com.solnodor.sellersbussiness.platform.bean.vo.AppVersionUpdateVo;

/**
 * Result of the version check: return code, its tips, and the version info on success.
 */
public class AppVersionManagerVo {

    private String code;
    private String codeMsg;
    /**
     * Stays null until set, so callers check it before reading version fields.
     */
    private AppVersionUpdateVo appVersionUpdateVo;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeMsg() {
        return codeMsg;
    }

    public void setCodeMsg(String codeMsg) {
        this.codeMsg = codeMsg;
    }

    public AppVersionUpdateVo getAppVersionUpdateVo() {
        return appVersionUpdateVo;
    }

    public void setAppVersionUpdateVo(AppVersionUpdateVo appVersionUpdateVo) {
        this.appVersionUpdateVo = appVersionUpdateVo;
    }
}
