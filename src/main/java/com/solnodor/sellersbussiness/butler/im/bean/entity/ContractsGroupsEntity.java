package com.solnodor.sellersbussiness.butler.im.bean.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A contact group of the CSR; groupType is a ContractsGroupType value
 * (0 default, 1 own group, 2 blacklist).
 */
@Table(name = "ContractsGroups")
public class ContractsGroupsEntity extends EntityBase {

	private static final long serialVersionUID = 1L;

	@Column(column = "groupId")
	private int groupId;

	@Column(column = "groupName")
	private String groupName;

	@Column(column = "groupType")
	public int groupType;

	@Column(column = "onlineNum")
	private int onlineNum;

	@Column(column = "totalNum")
	private int totalNum;

	@Column(column = "createTime")
	private String createTime;

	@Column(column = "csrId")
	private String csrId;

	public ContractsGroupsEntity() {
	}

	public ContractsGroupsEntity(int groupId, String groupName, int groupType,
			int onlineNum, int totalNum, String createTime) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupType = groupType;
		this.onlineNum = onlineNum;
		this.totalNum = totalNum;
		this.createTime = createTime;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupType() {
		return groupType;
	}

	public int getOnlineNum() {
		return onlineNum;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public void setCsrId(String csrId) {
		this.csrId = csrId;
	}
}
