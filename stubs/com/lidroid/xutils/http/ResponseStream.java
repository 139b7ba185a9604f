/*
 * Stand-in for xUtils 2's ResponseStream (com.lidroid.xutils), written from the app's callers:
 * the response of HttpUtils.sendSync, read as a String.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class ResponseStream {
    private final HttpResponse response;

    public ResponseStream(HttpResponse response) {
        this.response = response;
    }

    /** The body decoded with the charset the response names, UTF-8 when it names none. */
    public String readString() throws IOException {
        HttpEntity entity = response.getEntity();
        return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
    }
}
