package com.solnodor.sellersbussiness.butler.im.bean.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.Date;

/**
 * An order notice pushed by the chat server (message type SYSTEM_PUSH_MSG); its body's
 * "msgType" is the sub-type below.
 */
@Table(name = "CommonMsg")
public class CommonMsgEntity extends EntityBase {

	private static final long serialVersionUID = 1L;

	/** an order was placed */
	public static final Integer ORDER_REMIND = 1;
	/** an order was paid */
	public static final Integer PAY_REMIND = 2;
	/** an unpaid order was cancelled */
	public static final Integer NOT_PAY_CANCEL_ORDER_REMIND = 3;
	/** a paid order was cancelled */
	public static final Integer PAY_CANCEL_ORDER_REMIND = 4;
	/** list category only (never stored): both kinds of cancelled order */
	public static final Integer VIRTUAL_CANCEL_ORDER = -1;

	@Column(column = "msgId")
	private long msgId;

	@Column(column = "userId")
	private String userId;

	@Column(column = "message")
	private String message;

	@Column(column = "time")
	private Date time;

	@Column(column = "date")
	private String date;

	@Column(column = "msgType")
	private int msgType;

	@Column(column = "subMsgType")
	private Integer subMsgType;

	@Column(column = "hasRead")
	private boolean hasRead;

	@Column(column = "soId")
	private Long soId;

	@Column(column = "endUserId")
	private String endUserId;

	@Column(column = "endUserName")
	private String endUserName;

	@Column(column = "nickName")
	private String nickName;

	@Column(column = "merchantId")
	private String merchantId;

	/** checked in the edit list */
	@Transient
	private boolean chk;

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public Integer getSubMsgType() {
		return subMsgType;
	}

	public void setSubMsgType(Integer subMsgType) {
		this.subMsgType = subMsgType;
	}

	public boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public Long getSoId() {
		return soId;
	}

	public void setSoId(Long soId) {
		this.soId = soId;
	}

	public void setEndUserId(String endUserId) {
		this.endUserId = endUserId;
	}

	public void setEndUserName(String endUserName) {
		this.endUserName = endUserName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public boolean isChk() {
		return chk;
	}

	public void setChk(boolean chk) {
		this.chk = chk;
	}
}
