/*
 * Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils), written from the app's callers:
 * holds the response body (a String) handed to RequestCallBack.onSuccess.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    /**
     * Only the result here; xUtils' ResponseInfo also carries the status code and response
     * headers.
     */
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
