/*
 * Stand-in for xUtils 2's HttpRequest (com.lidroid.xutils), written from the app's callers: the
 * HttpMethod enum, and the httpclient request HttpUtils builds from a URL and RequestParams
 * (query parameters appended to the URL, headers, body).
 */
package com.lidroid.xutils.http.client;

import com.lidroid.xutils.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;

public class HttpRequest extends HttpEntityEnclosingRequestBase {

    /**
     * Only GET and POST here; xUtils' HttpMethod also has PUT, DELETE, HEAD and other verbs.
     */
    public enum HttpMethod {
        GET, POST
    }

    private final HttpMethod method;

    public HttpRequest(HttpMethod method, String url, RequestParams params) throws UnsupportedEncodingException {
        this.method = method;
        if (params != null) {
            if (params.getQueryStringParams() != null) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(params.getQueryStringParams(), "UTF-8");
            }
            if (params.getHeaders() != null) {
                for (Header header : params.getHeaders()) addHeader(header);
            }
            setEntity(params.getEntity());
        }
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        return method.name();
    }
}
