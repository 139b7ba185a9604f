package com.solnodor.sellersbussiness.butler.notification.bean.vo;

/**
 * EventBus event: order reminders were all marked read; carries the unread total left.
 */
public class NotificationOnceRead {

	private int noReadTotalNum;

	public void setNoReadTotalNum(int noReadTotalNum) {
		this.noReadTotalNum = noReadTotalNum;
	}
}
