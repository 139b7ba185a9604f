/*
 * BaseMsg subclass that adds one recTicket string with a plain getter and setter.
 */
package com.solnodor.sellersbussiness.butler.msg;

public class MsgResponse extends BaseMsg {

	private String recTicket;

	public String getRecTicket() {
		return recTicket;
	}

	public void setRecTicket(String recTicket) {
		this.recTicket = recTicket;
	}

}
