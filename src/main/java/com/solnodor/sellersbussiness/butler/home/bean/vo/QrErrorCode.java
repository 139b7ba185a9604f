/*
 * Lists the result codes of the QR-code login steps, scan and confirm, and gives each its integer:
 * 0 for success, -1 for a system error, and 1 to 14 for specific failures.
 */
package com.solnodor.sellersbussiness.butler.home.bean.vo;

public enum QrErrorCode {
    SUCCESS(0),//无错误
    SYS_ERROR(-1),//系统异常

    SCAN_TIME_OUT(1),//扫一扫过期，请刷新二维码
    ALREADY_SCAN(2),//二维码已被扫描（唯一性）
    NOT_SACNED(3),//无效的扫一扫操作
    CONFIRM_TIME_OUT(4),//确认登录时间已过期
    ALREADY_CONFIRM(5),//二维码已被确认登录（唯一性）
    NOT_CONFIRM(6),//无效的确认登录操作
    SUT_INVALID(7),//无效的SUT
    CODE_INVALID(8),//无效的登录码
    UUID_EMPTY(9),//UUID为空
    SUT_EMPTY(10),//SUT为空
    CODE_EMPTY(11),//code码为空
    PARAM_ERROR(12),//参数错误
    SECURITY_CHECK_ERROR(13),//安全验证失败
    UN_MATCH_USERID_DEVICE(14);//确认登录的userId和扫码的userId不一致
    private int qrErrorCode;

    private QrErrorCode(int qrErrorCode){
        this.qrErrorCode = qrErrorCode;
    }

    public int getQrErrorCode(){
        return qrErrorCode;
    }

    /**
     * Scans values() in order and returns the constant whose code matches. Any code not listed,
     * such as 15 or -2, gives null, so callers must check before use.
     */
    public static QrErrorCode getQrErrorCode(int qrErrorCode){
        for (QrErrorCode code : values()) {
            if(qrErrorCode == code.qrErrorCode){
                return code;
            }
        }
        return null;
    }

}
