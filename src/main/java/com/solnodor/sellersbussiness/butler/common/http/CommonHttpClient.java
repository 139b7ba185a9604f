package com.solnodor.sellersbussiness.butler.common.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.HttpRedirectHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 通用http访问接口
 */
public interface CommonHttpClient {
    /**
     * 同步请求
     * @param method get|post
     * @param params 请求参数
     */
    ResponseStream requestSync(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException;

    /**
     * 同步请求
     * @param method get|post
     */
    ResponseStream requestSync(HttpRequest.HttpMethod method, String url)
            throws HttpException;

    /**
     * 异步请求
     * @param method get|post
     * @param params 请求参数
     * @param callBack 请求回调
     */
    public <T> HttpHandler<T> request(HttpRequest.HttpMethod method, String url, RequestParams params,
                                      RequestCallBack<T> callBack);

    /**
     * 异步请求
     * @param method get|post
     * @param callBack 请求回调
     */
    public <T> HttpHandler<T> request(HttpRequest.HttpMethod method, String url,
                                      RequestCallBack<T> callBack);

    /**
     * Returns the same client so calls can be chained. BulterHttpUtils signs app-host parameters,
     * while CommonHttpUtils sends them exactly as given.
     */
    public CommonHttpClient setHttpRedirectHandler(HttpRedirectHandler httpRedirectHandler);
}
