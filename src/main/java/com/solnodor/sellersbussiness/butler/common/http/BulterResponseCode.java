/*
 * Pairs each named result, from success through SSO ticket expiry, with its numeric code and a
 * Chinese message, which code() and msg() read back.
 */
package com.solnodor.sellersbussiness.butler.common.http;

public enum BulterResponseCode {
    SUCCESS( 0, "请求成功"),       //请求成功
    EXCEPTION(-999, "请求响应异常"),    //请求异常
    INVALID_SSO_TICKET(101102, "sso ticket失效"),        //sso过期
    BIZ_TIMEOUT(101104, "业务接口异常");

    private int code;
    private String msg;

    BulterResponseCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int code() {
        return this.code;
    }

    public String msg() {
        return this.msg;
    }
}
