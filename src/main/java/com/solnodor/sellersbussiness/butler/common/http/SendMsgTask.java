/*
 * Runs one HTTP request off the main thread and hands the parsed result to a callback. The
 * constructor stores the context, URL, parameters, parser and a caller-supplied holder.
 * doInBackground gets the app's shared HTTP client through the application context and asks it to
 * post the parameters and parse the reply. onPostExecute then passes the result and the same
 * holder to the callback, unless the task was cancelled.
 */
package com.solnodor.sellersbussiness.butler.common.http;

import android.content.Context;

import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.asynctask.ConcurrentAsyncTask;

import java.util.Map;

/**
 * 消息请求类
 */
public class SendMsgTask extends ConcurrentAsyncTask<String, Void, Object> {
	protected Context mContext;
	protected Map<Object,Object> paramMap;
	protected ResultCallBack callBack;
	protected String url;
	protected AbstractParser parser;
	
	/**
	 * Opaque to this class: it is handed back untouched so the caller can tell which request a
	 * result belongs to.
	 */
	protected Object hodler;
	public SendMsgTask(Context mContext,Object hodler, 
					   String url, Map<Object,Object> paramMap, 
					   AbstractParser parser,ResultCallBack oncallBack) {
		super();
		callBack = oncallBack;
		this.mContext = mContext;
		this.paramMap = paramMap;
		this.url = url; 
		this.parser =parser; 
		
		this.hodler = hodler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	};
	
	@Override
	protected Object doInBackground(String... params) {
		// Any exception is logged and leaves bean null, so the callback gets null on failure. The
		// execute params are ignored; the URL comes from the constructor.
		Object bean=null;
		try {
			bean=getHttp().getParseReturnObj(paramMap, url, parser);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		return bean;
	}

	@Override
	protected void onPostExecute(Object result) {
		// A cancelled task never reaches the callback, so callers get no result for it at all.
		if(!isCancelled()){
			if(callBack!=null){
				callBack.ComTaskResult(result,hodler);
			}
		}
	}
	
	protected  AppHttpApiV1 getHttp(){
		// The application context must be a MyApplication, or the cast throws ClassCastException
		// inside doInBackground.
		return ((MyApplication)mContext.getApplicationContext()).getAppHttp();
	}
	
	/**
	 * 请求结果回调
	 */
	public static interface ResultCallBack{
		public abstract void ComTaskResult(Object result, Object hodler);
	}
}
