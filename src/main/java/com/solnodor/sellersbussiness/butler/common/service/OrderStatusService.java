/*
 * Polls one order's status from the server on a repeating alarm and posts an OrderStatusEvent on
 * the default EventBus once the reported status is anything other than 38. startService stores the
 * order id in the static orderCode and schedules an AlarmManager alarm that starts this service
 * again every given number of seconds. Each start posts an empty message from a worker thread to a
 * Handler, which calls checkOrderStatus. That method sends a GET for the order detail and parses
 * the reply. stopService cancels the alarm with a matching PendingIntent.
 */
package com.solnodor.sellersbussiness.butler.common.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solnodor.sellersbussiness.butler.common.http.BulterHttpUtils;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.sys.APPConfig;
import com.solnodor.sellersbussiness.butler.common.sys.AppUrl;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.order.bean.vo.SoRpcVoForApp;
import com.solnodor.sellersbussiness.butler.order.parser.SoDetailParse;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import de.greenrobot.event.EventBus;

public class OrderStatusService extends Service {

	public static final String ACTION = "com.solnodor.sellersnussiness.service.KeepOrderShipped";
	private Context mContext = this;
	  /**
	   * Static, so it is shared by startService and each service instance; it must be non-null
	   * before checkOrderStatus runs, which calls toString on it.
	   */
	  private static Long orderCode;
	    private HttpHandler<String> requestOrderDetail;
	    private SharePreferenceUtil spu;
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
	
	/**
	 * @return void
	 * @Description: 创建Service
	 */
	@Override
	public void onCreate() {
	}

	/**
	 * @return int
	 * @Description: 启动Service
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("orderId")) {
			// Only replaced when the extra is present; otherwise the value from an earlier start
			// or from startService is kept.
			orderCode = intent.getLongExtra("orderId", 0L);
		}
		// The thread only hands a message to the Handler, so the request itself is built on the
		// Handler's thread, the one that created the service.
		new KeepOrderShippedThread().start();
		// Not recreated if the system kills it; the repeating alarm starts it again at its next
		// interval anyway.
		return START_NOT_STICKY;
	}

	class KeepOrderShippedThread extends Thread {
		public void run() {
			Message msg = new Message();
			handler.sendMessage(msg);
		}
	}

	Handler handler = new Handler() {

		/**
		 * @return void
		 * @Description: 消息处理函数
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			checkOrderStatus();
		}

	};
	
	public void checkOrderStatus() {
	        spu = new SharePreferenceUtil(mContext,
	                APPConfig.SHARE_USERINFO);
	        // 请求订单详情
	        RequestParams params = new RequestParams();
	        params.addQueryStringParameter("orderId",
	        		orderCode.toString());
	        // A fresh random number each call makes every request URL different.
	        params.addQueryStringParameter("t", Math.random() + "");
	        // The merchantIdList parameter is left out entirely when no region ids are stored.
	        if (spu.getRegionIdList() != null) {
	            String merchantIdList = TextUtils
	                    .join(",", spu.getRegionIdList());
	            params.addQueryStringParameter("merchantIdList",
	                    merchantIdList);
	        }
	        // The handle is overwritten on each check, so only the latest request is kept.
	        requestOrderDetail = BulterHttpUtils.getInstance().request(
	                HttpRequest.HttpMethod.GET, AppUrl.SHOW_ORDER_DETAIL_O2O, params,
	                new RequestCallBack<String>() {
	                    @Override
	                    public void onSuccess(ResponseInfo<String> responseInfo) {
	                        SoDetailParse parser = new SoDetailParse();
	                        SoRpcVoForApp orderDetail = parser.parse(responseInfo.result);
	                        if (orderDetail != null) {
	                        	if (orderDetail.getCode() == BulterResponseCode.EXCEPTION
	                        			.code()) {
							                 // A service has no screen: the keys are loaded again, and the
							                 // failure dialog that needs an Activity is not shown.
							                 CommonUtils
							                         .handleAccessCheckFaild(null);
							         
							        }else{
							        	// Only status 38 is silent; every other status, including
							        	// unknown ones, posts the event on each alarm tick until
							        	// the alarm is stopped.
							        	if(orderDetail.getOrderStatus() != 38){
							        		 EventBus.getDefault().post(new OrderStatusEvent());
							        	}
							        }
	                        }
	                    }

	                    // Errors are dropped; the next alarm simply tries again.
	                    @Override
	                    public void onFailure(HttpException error, String msg) {
	                    }

	                });
	    }
	
	   
	    /**
	     * Carries no data; subscribers react to its type alone.
	     */
	    public static class OrderStatusEvent{}

	    

	/**
	 * @return void
	 * @Description: 销毁Service
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("Service:onDestroy");

	}

	/**
	 * @param context
	 *            上下文对象
	 * @param orderId
	 *            要检查状态的订单号
	 * @param seconds
	 *            定时任务时间 单位:秒
	 * @param cls
	 *            执行的service类类型
	 * @param action
	 *            启动service的Intent动作
	 * @Description: 实现定时启动某个服务
	 */
	public static void startService(Context context, Long orderId,
			int seconds, Class<?> cls, String action) {
		//启动AlarmManager 定时器
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// 启动服务
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		intent.putExtra("orderId", orderId);
		// Request code 0 with FLAG_UPDATE_CURRENT means a later call for the same class and action
		// reuses this PendingIntent with the new extras, and setRepeating then replaces the
		// earlier alarm, so only one order is polled at a time.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 每隔seconds秒启动一次
		// 1000毫秒=1秒  
		/**
		 * 触发服务的模式
		 * ELAPSED_REALTIME：在指定的延时后触发，但不唤醒设备(在设备睡眠 状态的时候不触发，等设备唤醒后才执行)
		 * ELAPSED_REALTIME_WAKEUP：在指定的延时后触发，并且唤醒设备
		 * RTC ：在指定的时刻触发，但不唤醒设备
		 * RTC_WAKEUP ：在指定的时刻触发，并且唤醒设备
		 * 
		 * 第一个参数是警报的类型
		 * 
		 * 第二个参数是警报开始的时间（相对系统启动时间的毫秒数）
		 * 
		 * 第三个参数是两次警报之间的时间间隔（毫秒数）
		 * 
		 * 第四个参数是警报触发的时候将要执行的操作
		 * 
		 */
		//开机到当前的时间(毫秒)
		long time = SystemClock.elapsedRealtime();
		// Setting the static here lets a check in this process use the id even before the Intent
		// extra is read.
		orderCode = orderId;
		//开启一个定时器
		alarmManager.setRepeating
		                (
		                 AlarmManager.ELAPSED_REALTIME,
		                 time, //从现在开始执行
		                 seconds * 1000,    //每隔一段时间启动服务
		                 pendingIntent    //执行的操作
		                 );
	}

	/**
	 * @Description: 停止服务
	 */
	public static void stopService(Context context, Class<?> cls, String action) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// Extras are left out because PendingIntent matching ignores them; class, action and
		// request code 0 must equal those in startService, or the cancel finds no alarm.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

}
