package com.solnodor.sellersbussiness.butler.im.bean.vo;

/**
 * Kinds of contact group, with the server's groupType code.
 */
public enum ContractsGroupType {
	DEFAULT(0), GENERAL(1), BLACK(2);

	private int type;

	private ContractsGroupType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}
}
