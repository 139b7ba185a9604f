/*
 * Holds one chat message as a mutable, serializable record: routing ids, body, direction, type,
 * send outcome and the contact it concerns. Two messages are equal when both msgId and sendTime
 * match, and hashCode mixes the same two fields, so instances behave consistently in hash sets or
 * maps keyed on that pair.
 */
package com.solnodor.sellersbussiness.butler.im.bean.entity;

import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.butler.im.bean.vo.SendType;

import java.io.Serializable;


public class ChatMessageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public long msgId;
	public String cid;
	public String csrId;
	public String customerId;
	public String messageBody;
	public String fileName;
	public SendType sendType;
	public int result;
	public int errorCode;
	public MessageType messageType;
	public int positionId;
	public String sendTime;
	/**
	 * Starts as an empty contact rather than null, so its fields can be read or set without a null
	 * check.
	 */
	public RecentContractsEntity customer = new RecentContractsEntity();
	public String fromId;
	public String toId;
	public String sessionId;

	public int fileType = 0;
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the upper 32 bits of the long id into the lower ones before mixing; for msgId 5
		// and a null sendTime the result is 31 * (31 + 5) + 0 = 1116.
		result = prime * result + (int) (msgId ^ (msgId >>> 32));
		result = prime * result
				+ ((sendTime == null) ? 0 : sendTime.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChatMessageBean other = (ChatMessageBean) obj;
		if (msgId != other.msgId)
			return false;
		// Two null send times count as matching.
		if (sendTime == null) {
			if (other.sendTime != null)
				return false;
		} else if (!sendTime.equals(other.sendTime))
			return false;
		return true;
	}


}
