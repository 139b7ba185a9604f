/*
 * Runs one signed GET on a background thread through the application-wide AppHttpApiV1 and hands
 * the parsed result to a callback when it finishes.
 */
package com.solnodor.sellersbussiness.butler.common.http;

import android.content.Context;

import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.asynctask.ConcurrentAsyncTask;

import java.util.Map;

public class BaseTask extends ConcurrentAsyncTask<String, Void, Object> {
    protected ResultCallBack callBack;
    protected Map<Object, Object> paramMap;
    protected String url;
    protected Context mContext;
    protected AbstractParser parser;

    public BaseTask(Context mContext, String url, Map<Object, Object> paramMap,
                    AbstractParser parser,ResultCallBack oncallBack) {
        this.callBack = oncallBack;
        this.mContext = mContext;
        this.paramMap = paramMap;
        this.url = url;
        this.parser = parser;
    }

    /**
     * The varargs passed to execute are ignored; url, paramMap and parser come from the
     * constructor. Any exception is logged and null is returned, so the callback sees null both
     * for failures and for a parser that yields null.
     */
    @Override
    protected Object doInBackground(String... params) {
        Object bean = null;
        try {
            bean = getHttp().getParseReturnObj(paramMap, this.url, this.parser);
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
        return bean;
    }

    @Override
    protected void onPostExecute(Object result) {
        // A cancelled task never calls back, and an exception thrown by the callback is logged
        // rather than propagated.
        if (!isCancelled()) {
            try {
                callBack.ComTaskResult(result);
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }

        }
    }

    /**
     * Requires the application object to be MyApplication; otherwise the cast throws.
     */
    protected AppHttpApiV1 getHttp() {
        return ((MyApplication) mContext.getApplicationContext()).getAppHttp();
    }


    public interface ResultCallBack {
        void ComTaskResult(Object result);
    }

}
