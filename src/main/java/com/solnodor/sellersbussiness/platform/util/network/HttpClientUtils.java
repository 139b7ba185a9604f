/*
 * Builds Apache HttpClient instances and sets the device and app headers sent with requests.
 * createHttpClient registers plain sockets for http on port 80 and a TLS-based factory for https
 * on 443. It takes timeouts and pool limits from createHttpParams, turns redirect following off,
 * and backs the client with a thread-safe connection pool. setCommonHeader is applied to each
 * request separately: every value passes through nvl, and a lookup that throws falls back to -1,
 * so an empty header means the source had no value while -1 means reading it failed.
 */
package com.solnodor.sellersbussiness.platform.util.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.solnodor.sellersbussiness.platform.util.commons.CommonApplication;
import com.solnodor.sellersbussiness.platform.util.commons.LOGGER;
import com.solnodor.sellersbussiness.platform.util.commons.SharePersistentUtils;
import com.solnodor.sellersbussiness.platform.util.deviceinfo.DeviceInfoUtils;

import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 获得 HttpClient 的封装
 *
 */
public class HttpClientUtils {
    /**
     * TAG
     */
    private static final String TAG = "HttpClientUtils";

    /**
     * 默认的超时时间
     */
    private static final int DEFAULT_TIMEOUT = 45;

    /**
     * 创建一个默认的HttpClient，过期时间 45 秒
     * 
     * @return DefaultHttpClient
     */
    public static final DefaultHttpClient createHttpClient() {
        // Delegates with the 45-second default.
        return createHttpClient(DEFAULT_TIMEOUT);
    }

    /**
     * 创建一个HttpClient
     * 
     * @param timeout 超时时间，单位：秒
     * @return DefaultHttpClient
     */
    public static final DefaultHttpClient createHttpClient(int timeout) {
        // 创建并初始化支持的模式
        SchemeRegistry supportedSchemes = new SchemeRegistry();

        // 注册http方式
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("http", sf, 80));

        // 注册https方式
        SSLSocketFactory ssf = getSSLSocketFactory();
        supportedSchemes.register(new Scheme("https", ssf, 443));

        // Redirect following is turned off after the params are built, so a 3xx response goes back
        // to the caller instead of being followed.
        HttpParams httpParams = createHttpParams(timeout);
        // 是否重定向
        HttpClientParams.setRedirecting(httpParams, false);

        // The thread-safe manager lets one client serve requests from several threads at once,
        // within the pool limits set in createHttpParams.
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
        DefaultHttpClient client = new DefaultHttpClient(ccm, httpParams);

        return (DefaultHttpClient) client;
    }

    /**
     * 构建一个https的套接字工厂，使用系统默认的证书校验.
     * 
     * @return 返回一个SSL安全套接字
     */
    private static SSLSocketFactory getSSLSocketFactory() {
        SSLContext ctx = null;
        try {
            ctx = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            LOGGER.e(TAG, e.getMessage(), e);
        }
        try {
            // Passing null for key managers, trust managers and the random source makes the
            // context use the platform defaults, so server certificates are checked against the
            // system's installed trust roots.
            ctx.init(null, null, null);
        } catch (KeyManagementException e) {
            LOGGER.e(TAG, e.getMessage(), e);
        }
        SSLSocketFactory ssf = new SSLSocketFactory(ctx.getSocketFactory());
        // The hostname check requires the certificate to name the host, and matches wildcards the
        // browser-compatible way, where *.example.com also covers deeper subdomains.
        ssf.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        return ssf;
    }

    /**
     * httpclient参数
     * 
     * @return
     */
    private static final HttpParams createHttpParams(int timeout) {
        // Timeouts arrive in seconds and are stored in milliseconds: 45 gives 45000 for both
        // connecting and waiting on data, and 0 turns both limits off.
        HttpParams params = new BasicHttpParams();

        // Turn off stale checking.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        HttpConnectionParams.setConnectionTimeout(params, timeout * 1000);

        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for
        // waiting for data.
        HttpConnectionParams.setSoTimeout(params, timeout * 1000);

        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // Set the timeout in milliseconds used when retrieving a connection from the
        // ThreadSafeClientConnManager.
        ConnManagerParams.setTimeout(params, 1000);

        // Set the maximum number of connections allowed
        ConnManagerParams.setMaxTotalConnections(params, 128);

        // Sets the maximum number of connections per route.
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(32);
        // With at most 32 connections per host and 128 in total, four busy hosts can fill the
        // whole pool; a request that waits longer than the 1000 ms set above for a free connection
        // fails with a timeout.
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

        return params;
    }

    /**
     * 设置通用请求头
     * 
     * @param context
     * @param httpRequest
     */
    public static final void setCommonHeader(Context context, HttpRequest httpRequest) {
        httpRequest.setHeader("X-Wap-Proxy-Cookie", "none");
        // Announces that compressed response bodies are accepted, so whoever reads the response
        // has to handle gzip or deflate content.
        httpRequest.setHeader("Accept-Encoding", "gzip,deflate");

        // imei
        try {
            // nvl turns a null or empty IMEI into an empty header; only an exception thrown by the
            // lookup produces -1.
            httpRequest.setHeader("imei", nvl(DeviceInfoUtils.getImei(context)));
        } catch (Exception e) {
            httpRequest.setHeader("imei", "-1");
        }

        // productorid
        httpRequest.setHeader("productorid", "-1");

        // ua
        try {
            httpRequest.setHeader("ua", nvl(android.os.Build.MODEL));
        } catch (Exception e) {
            httpRequest.setHeader("ua", "-1");
        }

        // 平台
        httpRequest.setHeader("platform", "android");

        // 系统
        httpRequest.setHeader("os", "android");

        // 客户端版本
        try {
            httpRequest.setHeader("version", nvl(CommonApplication.sVersion));
        } catch (Exception e) {
            httpRequest.setHeader("version", "-1");
        }

        // 系统版本
        try {
            // The release string is URL-encoded, so any space or non-ASCII character becomes a
            // percent escape before it goes into the header.
            httpRequest.setHeader("osv", nvl(URLEncoder.encode(android.os.Build.VERSION.RELEASE, "utf-8")));
        } catch (Exception e) {
            httpRequest.setHeader("osv", "-1");
        }

        // 渠道号
        try {
            httpRequest.setHeader("channelid", nvl(CommonApplication.sChannelId));
        } catch (Exception e) {
            httpRequest.setHeader("channelid", "-1");
        }

        // 品牌
        try {
            httpRequest.setHeader("brand", nvl(android.os.Build.BRAND));
        } catch (Exception e) {
            httpRequest.setHeader("brand", "-1");
        }

        // wifi网络的mac地址
        try {
            httpRequest.setHeader("m", nvl(DeviceInfoUtils.getMacAddress(context)));
        } catch (Exception e) {
            httpRequest.setHeader("m", "-1");
        }

        // 纬度
        try {
            // If no value is stored and getString returns null, URLEncoder.encode throws on it,
            // and the header falls back to -1 rather than the empty string.
            httpRequest.setHeader(
                    "lat",
                    nvl(URLEncoder.encode(SharePersistentUtils.getString(context, "lat"),
                            "utf-8")));
        } catch (Exception e) {
            httpRequest.setHeader("lat", "-1");
        }

        // 经度
        try {
            httpRequest.setHeader(
                    "lon",
                    nvl(URLEncoder.encode(SharePersistentUtils.getString(context, "lon"),
                            "utf-8")));
        } catch (Exception e) {
            httpRequest.setHeader("lon", "-1");
        }

        // cid
        try {
            httpRequest.setHeader(
                    "cid",
                    nvl(URLEncoder.encode(
                            SharePersistentUtils.getString(context, "hybrid_city_id"), "utf-8")));
        } catch (Exception e) {
            httpRequest.setHeader("cid", "-1");
        }

        // 分辨率
        try {
            httpRequest.setHeader("r", nvl(URLEncoder.encode(DeviceInfoUtils.getDisplay(context), "utf-8")));
        } catch (Exception e) {
            httpRequest.setHeader("r", "-1");
        }

        // 地图类型
        try {
            // A fixed map type; URL-encoding leaves 2 unchanged, so this header is always 2.
            httpRequest.setHeader("maptype", nvl(URLEncoder.encode("2", "utf-8")));
        } catch (Exception e) {
            httpRequest.setHeader("maptype", "-1");
        }

        // apn
        try {
            // Unlike lat and lon, the net type goes through nvl before it is encoded, so a null
            // value becomes an empty header rather than -1.
            httpRequest.setHeader("apn", nvl(URLEncoder.encode(nvl(NetUtils.getNetType(context)), "utf-8")));
        } catch (Exception e) {
            httpRequest.setHeader("apn", "-1");
        }

        // cpu
        try {
            httpRequest.setHeader("cpu", nvl(URLEncoder.encode(nvl(DeviceInfoUtils.getCpuName()), "utf-8")));
        } catch (Exception e) {
            httpRequest.setHeader("cpu", "-1");
        }
    }

    /**
     * 如果 null 或空 则返回 空值
     * 
     * @param param
     * @return
     */
    private static String nvl(String param) {
        // TextUtils.isEmpty treats null and the empty string alike, so both come back as the empty
        // string; any other string is returned unchanged.
        return TextUtils.isEmpty(param) ? "" : param;
    }
}
