/*
 * Maps one chat message to a row of the ChatMsg table through xUtils DbUtils annotations. Column
 * fields are stored, while Transient fields live only in memory for the chat screen's display
 * state. Besides plain accessors, it records its creation time automatically and marks pending
 * picture uploads. It keeps fileType, fileName and isFail public alongside their setters.
 */
package com.solnodor.sellersbussiness.butler.im.bean.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.Date;

/**
 * One chat message between the logged-in CSR (userId) and a customer (customerId).
 * fromOrTo: 0 from the customer, 1 sent by the CSR, 2 a product link from the customer.
 * fileType: 0 text, 1 picture, 2 other file.
 */
@Table(name = "ChatMsg")
public class ChatMsgEntity extends EntityBase {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive long, so an unset id reads as 0.
	 */
	@Column(column = "msgId")
	private long msgId;

	@Column(column = "cid")
	private String cid;

	@Column(column = "userId")
	private String userId;

	@Column(column = "customerId")
	private String customerId;

	@Column(column = "message")
	private String message;

	/** send time as text, "yyyy-MM-dd HH:mm:ss" */
	@Column(column = "date")
	private String date;

	/** when the row was made */
	@Column(column = "time")
	private Date time = new Date();

	/**
	 * A plain int with the meanings given above; unset it stores 0, which reads as a message from
	 * the customer.
	 */
	@Column(column = "fromOrTo")
	private int fromOrTo;

	@Column(column = "fileType")
	public int fileType;

	@Column(column = "fileName")
	public String fileName;

	@Column(column = "logoUrl")
	private String logoUrl;

	@Column(column = "msgType")
	private int msgType;

	/** false while a picture still has to be uploaded */
	@Column(column = "upload")
	private boolean upload;

	/**
	 * Transient fields are not written to the table, so they read false again when a message is
	 * loaded from the database.
	 */
	@Transient
	private boolean online;

	/** shows the time above the message */
	@Transient
	private boolean after;

	@Transient
	private boolean sendByButton;

	/**
	 * Public and set through setFail; it has no getter, so readers use the field directly.
	 */
	@Transient
	public boolean isFail;

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getFromOrTo() {
		return fromOrTo;
	}

	public void setFromOrTo(int fromOrTo) {
		this.fromOrTo = fromOrTo;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public boolean isUpload() {
		return upload;
	}

	/**
	 * Defaults to false, so a new picture message counts as not yet uploaded until this is called
	 * with true.
	 */
	public void setUpload(boolean upload) {
		this.upload = upload;
	}

	/**
	 * Named getOnline rather than isOnline, unlike the other boolean getters.
	 */
	public boolean getOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isAfter() {
		return after;
	}

	public void setAfter(boolean after) {
		this.after = after;
	}

	public boolean isSendByButton() {
		return sendByButton;
	}

	public void setSendByButton(boolean sendByButton) {
		this.sendByButton = sendByButton;
	}

	public void setFail(boolean isFail) {
		this.isFail = isFail;
	}
}
