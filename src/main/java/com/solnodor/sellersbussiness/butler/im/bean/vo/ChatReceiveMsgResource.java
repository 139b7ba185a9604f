/*
 * Tags where a received message came from with the codes 0, 1 and 2; there is no lookup from a
 * code back to a constant.
 */
package com.solnodor.sellersbussiness.butler.im.bean.vo;


public enum ChatReceiveMsgResource {
	GENERAL(0), OFFLINE(1), HISTORY(2);

	private int receiveMsgSource;

	private ChatReceiveMsgResource(int receiveMsgSource) {
		this.receiveMsgSource = receiveMsgSource;
	}

	public int getReceiveMsgSource() {
		return this.receiveMsgSource;
	}

}
