/*
 * Describes one conversation entry stored by the xUtils database layer in the TalkRecords table:
 * the other party's name, remark, ids and logo, plus the last unread message text, a date string,
 * a Date time, the unread count, a service user id and the type and name of an attached file.
 * Fields map to columns of the same name, and records are told apart by userId alone.
 */
package com.solnodor.sellersbussiness.butler.im.bean.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import java.util.Date;

@Table(name = "TalkRecords")
public class TalkRecordsEntity extends EntityBase implements BaseType {

	@Column(column = "logoUrl")
	public String logoUrl;

	@Column(column = "lastNoReadMessage")
	public String lastNoReadMessage;

	/**
	 * Holds a date as a String in a column named Date; it is separate from the time field, which
	 * holds a java.util.Date, and this class does not keep the two in step. The field name does
	 * not hide the Date type, since Java resolves names in type positions as types.
	 */
	@Column(column = "Date")
	public String Date;

	@Column(column = "time")
	private Date time;

	@Column(column = "noReadNum")
	private int noReadNum;

	@Column(column = "csrId")
	private String csrId;

	/**
	 * Stays 0 for records built by either constructor, since neither sets it.
	 */
	@Column(column = "fileType")
	private int fileType = 0;

	@Column(column = "fileName")
	private String fileName;

	public TalkRecordsEntity() {

	}

	/**
	 * Copies only name, remark, userId, memberId and logo; the unread count, last message, date,
	 * time, csrId and file fields start at 0 or null, so unread state is not carried into the
	 * copy.
	 */
	public TalkRecordsEntity(TalkRecordsEntity userbean) {
		this.uerName = userbean.uerName;
		this.csrRemark = userbean.csrRemark;
		this.userId = userbean.userId;
		this.memberId = userbean.memberId;
		this.logoUrl = userbean.logoUrl;
	}

	/**
	 * Sets the same five fields as the copy constructor, leaving the unread count and file data at
	 * their defaults.
	 */
	public TalkRecordsEntity(String uerName, String csrRemark, String userId,
			String member, String logo) {
		this.uerName = uerName;
		this.csrRemark = csrRemark;
		this.userId = userId;
		this.memberId = member;
		this.logoUrl = logo;
	}

	@Column(column = "uerName")
	public String uerName;

	@Column(column = "csrRemark")
	public String csrRemark;

	@Column(column = "userId")
	public String userId;
	@Column(column = "memberId")
	public String memberId;

	public String getUerName() {
		return uerName;
	}

	public void setUerName(String uerName) {
		this.uerName = uerName;
	}

	public String getCsrRemark() {
		return csrRemark;
	}

	public void setCsrRemark(String csrRemark) {
		this.csrRemark = csrRemark;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getLastNoReadMessage() {
		return lastNoReadMessage;
	}

	public void setLastNoReadMessage(String lastNoReadMessage) {
		this.lastNoReadMessage = lastNoReadMessage;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		// Assigns the String field named Date.
		Date = date;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getNoReadNum() {
		return noReadNum;
	}

	public void setNoReadNum(int noReadNum) {
		this.noReadNum = noReadNum;
	}

	public String getCsrId() {
		return csrId;
	}

	public void setCsrId(String csrId) {
		this.csrId = csrId;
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

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (object == this) {
			return true;
		}
		// As with the contact entity, identity is userId alone. An argument without a userId
		// equals no other record.
		if (object instanceof TalkRecordsEntity) {
			TalkRecordsEntity user = (TalkRecordsEntity) object;
			if (user.getUserId() != null && user.getUserId().equals(this.userId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		// Shows name, remark, userId and logo only; unread and file fields are left out.
		return "TalkRecordsEntity [uerName=" + uerName + ",csrRemark="
				+ csrRemark + ", userId=" + userId + ",logoUrl=" + logoUrl + "]";
	}
}
