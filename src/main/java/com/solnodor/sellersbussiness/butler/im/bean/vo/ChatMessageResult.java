/*
 * Bundles a batch of chat messages with a ticket string and result and error codes; msgs starts as
 * an empty list rather than null.
 */
package com.solnodor.sellersbussiness.butler.im.bean.vo;

import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMessageBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatMessageResult implements Serializable{
	private static final long serialVersionUID = 1L;

	public List<ChatMessageBean> msgs = new ArrayList<>();

	public String recTicket;

	public int result;

	public int errorCode;

}
