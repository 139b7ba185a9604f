/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), written from the app's callers: requests on
 * httpclient's DefaultHttpClient (ThreadSafeClientConnManager, http and https), sent on a thread
 * pool with callbacks on the main thread (send) or blocking (sendSync). The client never follows
 * redirects itself; 301/302 responses go to the configured HttpRedirectHandler, which by default
 * follows the Location header with a GET, as xUtils 2 did.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.HttpRedirectHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    private static final ThreadFactory DAEMON_THREADS = new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    };

    private final DefaultHttpClient httpClient;
    /**
     * Each HttpUtils object gets its own pool of three daemon threads in this stub, while xUtils 2
     * queues the requests of every instance on one static executor.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3, DAEMON_THREADS);
    private HttpRedirectHandler httpRedirectHandler = new HttpRedirectHandler() {
        public HttpRequestBase getDirectRequest(HttpResponse response) {
            if (!response.containsHeader("Location")) return null;
            HttpGet get = new HttpGet(response.getFirstHeader("Location").getValue());
            if (response.containsHeader("Set-Cookie")) {
                get.addHeader("Cookie", response.getFirstHeader("Set-Cookie").getValue());
            }
            return get;
        }
    };

    public HttpUtils() {
        this(15 * 1000);
    }

    public HttpUtils(int connTimeout) {
        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setTimeout(params, connTimeout);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
        ConnManagerParams.setMaxTotalConnections(params, 10);
        HttpConnectionParams.setConnectionTimeout(params, connTimeout);
        HttpConnectionParams.setSoTimeout(params, connTimeout);
        HttpClientParams.setRedirecting(params, false);
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // Unlike xUtils 2, this stub adds no retry handler to the client and no interceptors that
        // ask for gzip bodies and unpack them, so requests go out as httpclient builds them.
        httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        executor.shutdown(); // requests already queued still run
        executor = Executors.newFixedThreadPool(threadPoolSize, DAEMON_THREADS);
        return this;
    }

    public HttpUtils configHttpRedirectHandler(HttpRedirectHandler httpRedirectHandler) {
        this.httpRedirectHandler = httpRedirectHandler;
        return this;
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(httpClient, httpRedirectHandler, method, url, params, callBack);
        executor.execute(handler);
        return handler;
    }

    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
        return new ResponseStream(new HttpHandler<Object>(httpClient, httpRedirectHandler, method, url, params, null).execute());
    }
}
