/*
 * Lists outcome codes for the H5 pages. Each one pairs a six-digit code string with a Chinese
 * message, and code() and msg() read them back.
 */
package com.solnodor.sellersbussiness.butler.h5.common;

public enum BaseH5ErrorCode {

    // 请求成功
    SUCCESS("000000", "请求成功"),
    // 入参有误
    INPUTPARAERROR("100001", "入参有误"),
    // 数据加密异常
    DATAENCRYPT("100002", "数据加密异常"),
    // 商家信息查询失败
    GETMERCHANTINFOFAILURE("100003", "商家信息查询失败"),
    // Ticket失效且尝试重新续命失败
    UPDATETICKETFAILURE("100004", "Ticket失效且尝试重新续命失败"),
    // 网络故障
    NETWORKERROR("100006", "网络故障");

    private String code;

    private String msg;

    BaseH5ErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String code() {
        return code;
    }

    public String msg() {
        return msg;
    }

}
