/*
 * Stand-in for xUtils 2's HttpException (com.lidroid.xutils), written from the app's callers:
 * a checked exception carrying the HTTP status code (0 when the request failed without one).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
