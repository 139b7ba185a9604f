/*
 * Exception raised when JSON data from the server cannot be parsed in the agreed format; it
 * carries only a message.
 */
package com.solnodor.sellersbussiness.platform.error;

import com.solnodor.sellersbussiness.platform.util.commons.CommException;

/**
 * Json解析数据服务端协商错误
 */
public class CommParseException extends CommException {
	
	private static final long serialVersionUID = 1L;

	public CommParseException(String detailMessage) {
		super(detailMessage);
	}

}
