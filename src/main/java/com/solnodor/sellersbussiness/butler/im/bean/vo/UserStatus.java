/*
 * Maps four presence states to the codes 100 to 103, read through getUserStatus.
 */
package com.solnodor.sellersbussiness.butler.im.bean.vo;


public enum UserStatus {
	offline(100),
	hangUp(101),
	leave(102),
	online(103);

	private int userStatus;

	private UserStatus(int onlineStatus) {
		this.userStatus = onlineStatus;
	}

	public int getUserStatus() {
		return this.userStatus;
	}
}
