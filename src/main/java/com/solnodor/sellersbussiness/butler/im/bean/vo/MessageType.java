/*
 * Maps each chat message kind, system notice and error status to its integer code, and
 * getMessageType turns a code back into a constant.
 */
package com.solnodor.sellersbussiness.butler.im.bean.vo;


public enum MessageType {
	COMMON_MSG(1),
	SYS_NEW_SESSION(2),
	SYS_MSG_CLOSE(3),
	SYS_CLOSE_CLIENT(4),
	FILE_UPLOAD_MSG(5),
	SAVE_RIGHT_INFO(6),
	REDIRECT_CSR_NOTIFY(7),
	REDIRECT_CUSTOMER_NOTIFY(8),
	CLOSE_SESSION_NOTIFY(9),
	RIGHT_UPDATE_NOTIFY(10),
	SYS_NOTIFY_CSR(11),

	SSO_LOGIN_INVAIL(-888),
	SESSION_INVAIL(11202),
	USER_INVAIL(11101),
	CLIENT_INVAIL(11402),
	OVER_CLIENT_MAX_NUM(11401),

	SYS_MUTI_RECIEVE(11003),
	SYS_NO_CSR(11301),
	SYS_TIME_OUT(11001),
	OFFLINE_MESSAGE(11201),
	COMMON_MESSAGE(100),

	/**
	 * Shares code 11402 with CLIENT_INVAIL; since getMessageType returns the first match in
	 * declaration order, code 11402 always comes back as CLIENT_INVAIL.
	 */
	CERTIFICATE_OVERDATE(11402),
	ALREADY_LOGIN(11403),
	NOT_AUTORITY(11302),
	NOTIFY_CSR_MSG(90),
    REDIRECT_VIRTUAL_NOTIFY_CSR(91),
    REDIRECT_VIRTUAL_NOTIFY_CUSTOMER(92),
	SYSTEM_PUSH_MSG(99),
	REALTIME_MESSAGE(0),
	REDIRECT_MSG(-777),
	RECEIVER_ADDR_MSG(12),
	MESSAGETYPE_ORDER(13),
	MESSAGETYPE_BLACKLIST(14),
	MESSAGETYPE_READ(15),
	AUTO_REPLY_MSG(93);

	private int msgType;

	private MessageType(int msgType) {
		this.msgType = msgType;
	}

	public int getMsgType() {
		return this.msgType;
	}

	/**
	 * Scans values() in declaration order and returns the first constant whose code equals the
	 * argument, or null for an unknown code such as 16, so callers must check for null.
	 */
	public static MessageType getMessageType(int msgType) {
		MessageType[] messageTypes = MessageType.values();
		for (int i = 0; i < messageTypes.length; i++) {
			MessageType messageType = messageTypes[i];
			if (msgType == messageType.getMsgType()) {
				return messageType;
			}
		}
		return null;
	}
}
