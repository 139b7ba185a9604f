/*
 * Describes one recent contact stored by the xUtils database layer in the RecentContracts table,
 * with display name, remark, ids, logo, online flag, group and customer type. Most fields map to
 * columns of the same name, while the offline message count is marked transient and lives only in
 * memory. Two instances are equal when they share a non-null userId, whatever their other fields
 * hold.
 */
package com.solnodor.sellersbussiness.butler.im.bean.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import java.io.Serializable;
import java.util.Date;

@Table(name = "RecentContracts")
public class RecentContractsEntity extends EntityBase implements BaseType,
		Serializable {

	private static final long serialVersionUID = 1L;
	@Transient
	private int offlineNum;
	@Column(column = "logoUrl")
	public String logoUrl;
	@Column(column = "isOnline")
	public boolean isOnline;
	@Column(column = "sid")
	public String sid;

	@Column(column = "time")
	private Date time;

	@Column(column = "csrId")
	private String csrId;

	/**
	 * Leaves every field at its default; ChatMessageBean uses this form to give its customer field
	 * an empty contact.
	 */
	public RecentContractsEntity() {
	}

	/**
	 * Fills the eight identity and display fields from the arguments; sid, time, csrId and
	 * offlineNum stay at their defaults (null, null, null, 0).
	 */
	public RecentContractsEntity(int groupId, String uerName, String csrRemark,
			String userId, String memberID, String logo, boolean isOnline,
			int customerType) {
		this.groupId = groupId;
		this.uerName = uerName;
		this.csrRemark = csrRemark;
		this.userId = userId;
		this.memberId = memberID;
		this.logoUrl = logo;
		this.isOnline = isOnline;
		this.customerType = customerType;
	}

	/**
	 * Copies the same eight fields as the full constructor from another contact; sid, time, csrId
	 * and offlineNum are not carried over, so the copy has no time or csrId until they are set.
	 * Passing null throws NullPointerException on the first field read.
	 */
	public RecentContractsEntity(RecentContractsEntity userbean) {
		this.groupId = userbean.groupId;
		this.uerName = userbean.uerName;
		this.csrRemark = userbean.csrRemark;
		this.userId = userbean.userId;
		this.memberId = userbean.memberId;
		this.logoUrl = userbean.logoUrl;
		this.isOnline = userbean.isOnline;
		this.customerType = userbean.customerType;
	}

	@Column(column = "groupId")
	public int groupId;
	@Column(column = "uerName")
	public String uerName;

	@Column(column = "csrRemark")
	public String csrRemark;

	@Column(column = "userId")
	public String userId;
	@Column(column = "memberId")
	public String memberId;

	@Column(column = "customerType")
	private int customerType;


	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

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

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getCsrId() {
		return csrId;
	}

	public void setCsrId(String csrId) {
		this.csrId = csrId;
	}

	public int getOfflineNum() {
		return offlineNum;
	}

	public void setOfflineNum(int offlineNum) {
		this.offlineNum = offlineNum;
	}

	public int getCustomerType() {
		return customerType;
	}

	public void setCustomerType(int customerType) {
		this.customerType = customerType;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (object == this) {
			return true;
		}
		// Collection lookups such as contains and indexOf go through equals, so a contact matches
		// any other with the same userId even when name, logo or online state differ.
		if (object instanceof RecentContractsEntity) {
			RecentContractsEntity user = (RecentContractsEntity) object;
			// A contact whose userId is null is never equal to another instance.
			if (user.getUserId() != null && user.getUserId().equals(this.userId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		// Shows only name, userId and logo.
		return "RecentContractsEntity [uerName=" + uerName + ", userId="
				+ userId + "logoUrl=" + logoUrl + "]";
	}

}
