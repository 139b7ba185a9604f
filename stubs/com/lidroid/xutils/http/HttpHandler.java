/*
 * Stand-in for xUtils 2's HttpHandler (com.lidroid.xutils), written from the app's callers: one
 * request of HttpUtils. run() executes it on a pool thread and posts the RequestCallBack calls to
 * the main Looper; execute() is the blocking part, also used by HttpUtils.sendSync. After cancel()
 * no callback runs.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.HttpRedirectHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.util.EntityUtils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This stub reads the body as a String in a single attempt, whereas the HttpHandler of xUtils 2
 * retries failed requests and can also save the body to a file.
 */
public class HttpHandler<T> implements Runnable {
    private final HttpClient client;
    private final HttpRedirectHandler redirectHandler;
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final Handler mainHandler;
    private volatile boolean cancelled;
    private volatile HttpRequestBase current;

    public HttpHandler(HttpClient client, HttpRedirectHandler redirectHandler, HttpRequest.HttpMethod method,
                       String url, RequestParams params, RequestCallBack<T> callBack) {
        this.client = client;
        this.redirectHandler = redirectHandler;
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.mainHandler = callBack == null ? null : new Handler(Looper.getMainLooper());
        if (callBack != null) {
            post(new Runnable() {
                public void run() {
                    callBack.onStart();
                }
            });
        }
    }

    public void cancel() {
        cancelled = true;
        HttpRequestBase request = current;
        if (request != null) request.abort();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (cancelled) return;
        try {
            final T result = (T) new ResponseStream(execute()).readString();
            post(new Runnable() {
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>(result));
                }
            });
        } catch (Exception e) {
            final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
            post(new Runnable() {
                public void run() {
                    callBack.onFailure(error, error.getMessage());
                }
            });
        }
    }

    /**
     * Sends the request, passing 301/302 responses to the redirect handler. Returns a 2xx response;
     * any other outcome throws, with the status code when there is one.
     */
    public HttpResponse execute() throws HttpException {
        try {
            HttpRequestBase request = new HttpRequest(method, url, params);
            if (callBack != null && request instanceof HttpEntityEnclosingRequest) {
                reportUpload((HttpEntityEnclosingRequest) request);
            }
            while (true) {
                current = request;
                HttpResponse response = client.execute(request);
                int status = response.getStatusLine().getStatusCode();
                if (status >= 200 && status < 300) return response;
                request = null;
                // With no redirect handler this stub ends a 301 or 302 as a failure, whereas
                // xUtils 2 falls back to its default redirect handler and follows the redirect.
                if ((status == 301 || status == 302) && redirectHandler != null) {
                    request = redirectHandler.getDirectRequest(response);
                }
                EntityUtils.consume(response.getEntity());
                if (request == null) throw new HttpException(status, response.getStatusLine().getReasonPhrase());
                if (!request.getURI().isAbsolute()) request.setURI(current.getURI().resolve(request.getURI()));
            }
        } catch (IOException | RuntimeException e) {
            throw new HttpException(e);
        }
    }

    /** Wraps the body so that writing it posts onLoading(total, written, true). */
    private void reportUpload(HttpEntityEnclosingRequest request) {
        HttpEntity body = request.getEntity();
        if (body == null) return;
        final long total = body.getContentLength();
        request.setEntity(new HttpEntityWrapper(body) {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                wrappedEntity.writeTo(new FilterOutputStream(out) {
                    private long written;

                    @Override
                    public void write(int b) throws IOException {
                        write(new byte[]{(byte) b}, 0, 1);
                    }

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        out.write(b, off, len);
                        final long now = written += len;
                        post(new Runnable() {
                            public void run() {
                                callBack.onLoading(total, now, true);
                            }
                        });
                    }
                });
            }
        });
    }

    /** Runs the callback step on the main thread unless cancel() came first. */
    private void post(final Runnable step) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (!cancelled) step.run();
            }
        });
    }
}
