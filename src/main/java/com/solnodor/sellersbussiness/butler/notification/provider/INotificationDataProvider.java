/*
 * Declares the asynchronous notification operations. Each takes the calling Activity, a request
 * parameter map and a BaseTask.ResultCallBack that receives the outcome instead of a return value.
 */
package com.solnodor.sellersbussiness.butler.notification.provider;

import android.app.Activity;

import com.solnodor.sellersbussiness.butler.common.http.BaseTask;

import java.util.Map;

/**
 * 
 * 获取通知数据接口
 * 
 * 
 */
public interface INotificationDataProvider {
	/**
	 * 请求通知列表
	 */
	public abstract void requestNotifications(Activity activity,
			Map<Object, Object> paramMap, BaseTask.ResultCallBack oncallBack);


	/**
	 * 获取通知明细
	 */
	public abstract void requestNotifictionDetails(
			Activity activity, Map<Object, Object> paramMap,
			BaseTask.ResultCallBack oncallBack);

	/**
	 * 获取通知类型和消息数量
	 */
	public abstract void requestNotifictionTypeNumber(
			Activity activity, Map<Object, Object> paramMap,
			BaseTask.ResultCallBack oncallBack);
	
	/**
	 * Marks notifications as read; the mock implementation leaves this empty and never calls the
	 * callback.
	 */
	public abstract void setNotifictionStatusToRead(Activity activity,
			Map<Object, Object> paramMap, BaseTask.ResultCallBack oncallBack);
	
	/**
	 * Deletes notifications; the mock implementation leaves this empty as well.
	 */
	public abstract void deleteNotifications(Activity activity,
			Map<Object, Object> paramMap, BaseTask.ResultCallBack oncallBack);
	
}
