/*
 * Holds one chat message count, read and written through a plain getter and setter.
 */
package com.solnodor.sellersbussiness.bean;

/**
 * 消息数量
 */
public class MessageNum {

	private int chatMessageNum ;

	public int getChatMessageNum() {
		return chatMessageNum;
	}

	public void setChatMessageNum(int chatMessageNum) {
		this.chatMessageNum = chatMessageNum;
	}
	
}
