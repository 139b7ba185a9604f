/*
 * Checked exception for system-level failures such as network or IO errors, carrying only a
 * message.
 */
package com.solnodor.sellersbussiness.platform.error;

import com.solnodor.sellersbussiness.platform.util.commons.CommException;

/**
 * 系统错误包括网络错误/IO错误等
 */
public class CommError extends CommException {

	private static final long serialVersionUID = 1L;

	public CommError(String detailMessage) {
		super(detailMessage);
	}

	
}
