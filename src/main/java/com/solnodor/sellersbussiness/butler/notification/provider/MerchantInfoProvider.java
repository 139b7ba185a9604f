/*
 * Fetches merchant information by running a BaseTask against a fixed endpoint, with
 * MerchantInfoParser turning the response into the result handed to the caller's callback.
 */
package com.solnodor.sellersbussiness.butler.notification.provider;

import android.app.Activity;

import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.home.parser.MerchantInfoParser;
import com.solnodor.sellersbussiness.platform.util.asynctask.ConcurrentAsyncTask;

import java.util.Map;

/**
 * 获取商家信息
 * 
 */
public class MerchantInfoProvider implements IMerchantInfoProvider {


	@Override
	public ConcurrentAsyncTask<String, Void, Object> requestMerchantInfo(Activity activity,Map<Object, Object> paramMap,
			BaseTask.ResultCallBack oncallBack) {
		BaseTask task = new BaseTask(activity,
				"http://merchant-portal.example/app/home/getMerchantInfo.do", paramMap,
				new MerchantInfoParser(), oncallBack);
		// Returns the started task, so the caller keeps a handle on the running request.
		return task.execute();
	}
	
	
}
