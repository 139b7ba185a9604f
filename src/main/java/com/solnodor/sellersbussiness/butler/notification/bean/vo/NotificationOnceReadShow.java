package com.solnodor.sellersbussiness.butler.notification.bean.vo;

/**
 * EventBus event: a new order reminder arrived, so the "一键已读" (mark all read) button shows again.
 */
public class NotificationOnceReadShow {

	private boolean showOnceRead;

	public boolean isShowOnceRead() {
		return showOnceRead;
	}

	public void setShowOnceRead(boolean showOnceRead) {
		this.showOnceRead = showOnceRead;
	}
}
