/*
 * Maps message direction to the codes 1 to 3; getSendType scans the constants and returns null for
 * any other code, such as 0 or 4.
 */
package com.solnodor.sellersbussiness.butler.im.bean.vo;


public enum SendType {
	customerToCSR(1),
	csrToCustomer(2),
	sysMsg(3);

	
	private int sendType;

	private SendType(int sendType) {
		this.sendType = sendType;
	}

	public int getSendType() {
		return this.sendType;
	}

	public static SendType getSendType(int sentType) {
		SendType[] sendTypes = SendType.values();
		for (int i = 0; i < sendTypes.length; i++) {
			SendType sendT = sendTypes[i];
			if (sentType == sendT.getSendType()) {
				return sendT;
			}
		}
		return null;

	}
}
