/*
 * Stand-in for xUtils 2's HttpRedirectHandler (com.lidroid.xutils), written from the app's callers:
 * asked on the worker thread for the request that follows a 301/302 response; null means stop there.
 */
package com.lidroid.xutils.http.callback;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public interface HttpRedirectHandler {
    HttpRequestBase getDirectRequest(HttpResponse response);
}
