package com.solnodor.sellersbussiness.butler.notification.provider;

import android.view.View;

/**
 * Receives commands raised from notification views.
 */
public interface INotificationCallback {
	/**
	 * 回调接口
	 * 
	 * @param commandName
	 *            命令名称
	 * @param view
	 *            事件触发view组件
	 * @param entry
	 *            通知
	 */
	public void doCommand(String commandName, View view, Object entry);
}
