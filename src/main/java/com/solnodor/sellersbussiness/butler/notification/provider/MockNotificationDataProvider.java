/*
 * Implements the notification data interface without a network. Each request starts a
 * MockAsyncTask whose first parameter selects latest, detail or numbers. The task builds the
 * answer from DummyContent in the background, pads the run to a minimum duration, and passes the
 * result to the callback. Marking as read and deleting do nothing.
 */
package com.solnodor.sellersbussiness.butler.notification.provider;

import android.app.Activity;

import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationListItemVoList;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationVo;
import com.solnodor.sellersbussiness.platform.util.asynctask.ConcurrentAsyncTask;

import java.util.Map;

/**
 * 获取通知数据
 * 
 * 
 */
public class MockNotificationDataProvider implements INotificationDataProvider {

	class MockAsyncTask extends ConcurrentAsyncTask<String, Void, Object> {
		BaseTask.ResultCallBack callback;

		MockAsyncTask(BaseTask.ResultCallBack callback) {
			this.callback = callback;
		}

		@Override
		protected Object doInBackground(String... params) {
			long now = System.currentTimeMillis();
			long sleepTime = 1000;
			Object ret = null;
			// An unrecognised kind yields a null result after the default one-second wait.
			if ("latest".equalsIgnoreCase(params[0])) {
				NotificationListItemVoList data = new NotificationListItemVoList();
				// String.valueOf turns a missing start into the text "null", so both forms mean a
				// fresh load, which also registers the notification types once; any other start
				// value loads more.
				if (params[1] == null || "null".equalsIgnoreCase(params[1])) {
					data.addAll(DummyContent.getLatest());
					if (!NotificationHolder.hasInitNotificationTypes()) {
						NotificationHolder.initNotificationTypes(DummyContent.findNotifications());
					}
				} else {
					data.addAll(DummyContent.getMore());
				}
				ret = data;
			} else if ("detail".equalsIgnoreCase(params[0])) {
				sleepTime = 500;
				NotificationVo data = DummyContent.getNotificationDetail(Long.valueOf(params[1]));
				ret = data;

			} else if ("numbers".equalsIgnoreCase(params[0])) {
				sleepTime = 200;
				ret = DummyContent.findNotificationNumber();
			}

			long curTime = System.currentTimeMillis();

			// Pads elapsed time to the per-kind minimum: 1000 ms for lists, 500 for details, 200
			// for counts. For example, 150 ms of work on a list sleeps another 850 ms.
			if (curTime - now < sleepTime) {
				try {
					Thread.currentThread();
					Thread.sleep(sleepTime - (curTime - now));
				} catch (InterruptedException e) {
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Object result) {

			// 完成回调动作
			if (callback != null && !isCancelled()) {
				// Cancellation or a null callback drops the result silently.
				callback.ComTaskResult(result);
			}
		}
	}

	@Override
	public void requestNotifications(Activity activity,
			Map<Object, Object> paramMap, BaseTask.ResultCallBack oncallBack) {
		MockAsyncTask task = new MockAsyncTask(oncallBack);
		// Only whether this start value is missing is checked; its content is never parsed.
		task.execute("latest", String.valueOf(paramMap.get("inshopNoticeParamDto.start")));
	}

	@Override
	public void requestNotifictionDetails(Activity activity,
			Map<Object, Object> paramMap, BaseTask.ResultCallBack oncallBack) {
		MockAsyncTask task = new MockAsyncTask(oncallBack);
		// The task parses this with Long.valueOf, so a missing id arrives as "null" and throws
		// there.
		task.execute("detail", String.valueOf(paramMap.get("id")));
	}

	@Override
	public void requestNotifictionTypeNumber(Activity activity,
			Map<Object, Object> paramMap, BaseTask.ResultCallBack oncallBack) {
		MockAsyncTask task = new MockAsyncTask(oncallBack);
		// No second parameter is passed, and the numbers branch never reads one.
		task.execute("numbers");
	}

	@Override
	public void setNotifictionStatusToRead(Activity activity,
			Map<Object, Object> paramMap, BaseTask.ResultCallBack oncallBack) {
	}

	@Override
	public void deleteNotifications(Activity activity,
			Map<Object, Object> paramMap, BaseTask.ResultCallBack oncallBack) {
	}

}
