package com.solnodor.sellersbussiness.butler.notification.provider;

import android.app.Activity;

import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.platform.util.asynctask.ConcurrentAsyncTask;

import java.util.Map;

/**
 * 
 * 获取商家信息接口
 * 
 * 
 */
public interface IMerchantInfoProvider {
	/**
	 * 请求商家信息
	 */
	public abstract ConcurrentAsyncTask<String, Void, Object> requestMerchantInfo(Activity activity, Map<Object, Object> paramMap,
			BaseTask.ResultCallBack oncallBack);

}
