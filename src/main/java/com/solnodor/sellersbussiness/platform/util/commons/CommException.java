/*
 * Checked exception that carries a message and an optional extra string, returned by getExtra; the
 * one-argument constructor leaves the extra null.
 */
package com.solnodor.sellersbussiness.platform.util.commons;

public class CommException extends Exception
{
    private static final long serialVersionUID = 1L;
    private String mExtra;

    public CommException(String msg)
    {
        super(msg);
    }

    public CommException(String msg, String extra)
    {
        super(msg);
        mExtra = extra;
    }

    public String getExtra()
    {
        return mExtra;
    }

    public CommException sendLogToService(String errorCode, String stackTrace) {
		return this;
	}
}
