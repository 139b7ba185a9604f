/*
 * Plain counterpart of the signing client: the same CommonHttpClient calls go straight to xUtils
 * HttpUtils with the caller's parameters untouched. The single lazily created instance uses a
 * 10000 connection timeout and a request thread pool of 10. It also loads the shared userinfo
 * preference reader at construction, which needs MyApplication to exist.
 */
package com.solnodor.sellersbussiness.butler.common.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.HttpRedirectHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

public class CommonHttpUtils extends HttpUtils implements CommonHttpClient {
    private static int TIMEOUT_SECONDS = 10 * 1000;
    private static int REQUEST_POOL_SIZE = 10;

    private static CommonHttpClient defaultHttp;

    private static SharePreferenceUtil spu;

    /**
     * Uses the HttpUtils default timeout; getInstance never calls this constructor.
     */
    private CommonHttpUtils() {
        init();
    }
    private CommonHttpUtils(int connTimeout) {
        super(connTimeout);
        init();
    }

    private synchronized void init() {
        if (spu == null) {
            spu = new SharePreferenceUtil(MyApplication.getInstance().getBaseContext(), "userinfo");
        }
        // The pool size is set per instance, so every constructor path ends with a 10-thread
        // request pool.
        this.configRequestThreadPoolSize(REQUEST_POOL_SIZE);
    }

    /**
     * Double-checked locking takes the lock only while no instance exists, and the second null
     * check stops two racing threads from both constructing one.
     */
    public static CommonHttpClient getInstance() {
        if (defaultHttp == null) {
            synchronized (CommonHttpUtils.class) {
                if (defaultHttp == null) {
                    defaultHttp = new CommonHttpUtils(TIMEOUT_SECONDS);
                }
            }
        }
        return defaultHttp;
    }

    @Override
    public CommonHttpUtils setHttpRedirectHandler(HttpRedirectHandler httpRedirectHandler) {
        this.configHttpRedirectHandler(httpRedirectHandler);
        return this;
    }

    @Override
    public ResponseStream requestSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        return super.sendSync(method, url, params);
    }

    @Override
    public ResponseStream requestSync(HttpRequest.HttpMethod method, String url) throws HttpException {
        return requestSync(method, url, new RequestParams());
    }

    @Override
    public <T> HttpHandler<T> request(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        return super.send(method, url, params, callBack);
    }

    @Override
    public <T> HttpHandler<T> request(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return request(method, url, new RequestParams(), callBack);
    }
}
