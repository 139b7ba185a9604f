/*
 * Sends HTTP requests through a DefaultHttpClient and hands each response to a parser. The
 * constructor registers a request interceptor that asks for gzip or deflate compression.
 * doHttpRequest first checks NetworkProxy for a connection, then delegates to the inherited
 * executeHttpRequest. Interceptors added or removed later change every subsequent request on that
 * client.
 */
package com.solnodor.sellersbussiness.platform.http;

import android.content.Context;
import android.text.TextUtils;

import com.solnodor.sellersbussiness.platform.error.CommParseException;
import com.solnodor.sellersbussiness.platform.http.json.AbstractHttpApi;
import com.solnodor.sellersbussiness.platform.parsers.json.Parser;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;
import com.solnodor.sellersbussiness.platform.util.commons.CommException;
import com.solnodor.sellersbussiness.platform.util.commons.LOGGER;
import com.solnodor.sellersbussiness.platform.util.network.NetworkProxy;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * 负责执行具体的Http请求活动.
 */
public class HttpApiWithAuth extends AbstractHttpApi {
    public static String TAG = HttpApiWithAuth.class.getSimpleName();

    private final Context mContext;

    public HttpApiWithAuth(DefaultHttpClient httpClient, String versionName, Context context) {
        super(httpClient, versionName, context);
        mContext = context;

        // The httpInterceptor field's initializer has already run here, because instance
        // initializers execute right after the super call. An Error during registration is logged
        // and swallowed, so construction still succeeds, just without the compression header.
        try {
            httpClient.addRequestInterceptor(httpInterceptor);
        } catch (Error e) {
            LOGGER.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 空值转换为空串
     * @param param 字符转换目标
     * @return 非空字符串
     */
    private String nvl(String param) {
        // Both null and zero-length input map to "".
        if (TextUtils.isEmpty(param)) {
            return "";
        }
        return param;
    }

    /**
     * 拦截器
     */
    private HttpRequestInterceptor httpInterceptor = new HttpRequestInterceptor() {
        // Called before each request is sent. addHeader appends, so an existing Accept-Encoding
        // header would stay alongside this one.
        @Override
        public void process(HttpRequest request, HttpContext context) throws HttpException,
                IOException {
            //启用http 压缩
            request.addHeader("Accept-Encoding", "gzip,deflate");
        }
    };

    /**
     * 执行Http请求并解析服务端数据.
     * @param httpRequest HttpPost/HttpGet
     * @param parser json解析器
     * @return 实际JSON解析结果
     * @throws CommException 网络不可用或系统错误
     */
    @Override
    public BaseType doHttpRequest(HttpRequestBase httpRequest, Parser<? extends BaseType> parser)
            throws CommParseException, CommException, IOException {

        // 无网络
        if (!NetworkProxy.isConnected()) {
            // Thrown before any request is sent, so no network IO happens while offline.
            throw new CommException("网络不可用,请检查网络!");
        }

        return executeHttpRequest(httpRequest, parser);

    }

    /**
     * 添加自定义拦截器. 使用该功能，需要自行控制拦截器的添加与删除
     * @param httpInterceptor
     */
    public void addHttpInterceptor(HttpRequestInterceptor httpInterceptor) {
        // A null interceptor is silently ignored.
        if (httpInterceptor != null) {
            mHttpClient.addRequestInterceptor(httpInterceptor);
        }
    }

    /**
     * 删除拦截器
     * @param clazz 拦截器类型
     */
    public void removeHttpInterceptorByClass(Class<? extends HttpRequestInterceptor> clazz) {
        // Interceptors are matched by exact class, so every registered instance of that class is
        // removed.
        mHttpClient.removeRequestInterceptorByClass(clazz);
    }

}
