package com.solnodor.sellersbussiness.butler.msg;

import java.util.List;

/**
 * Common part of the chat server's replies (decoded with fastjson): result 0 means success,
 * otherwise errorCode tells why (see MessageType); msgs are the messages it carries.
 */
public class BaseMsg {

	private int result;

	private int errorCode;

	private List<MsgEntry> msgs;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public List<MsgEntry> getMsgs() {
		return msgs;
	}

	public void setMsgs(List<MsgEntry> msgs) {
		this.msgs = msgs;
	}
}
