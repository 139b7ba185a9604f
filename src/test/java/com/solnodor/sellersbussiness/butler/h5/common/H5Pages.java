package com.solnodor.sellersbussiness.butler.h5.common;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** For the web-page tests: what a page's script would send through the bridge, and a page as the stand-in serves it. */
public final class H5Pages {
    /**
     * Only static helpers; no instances.
     */
    private H5Pages() {
    }

    /** Calls the handler name with data (JSON text or null) as the page's WebViewJavascriptBridge.callHandler does. */
    public static void callHandler(WebView web, String name, String data) {
        ((WebViewJavascriptBridge) shadowOf(web).getJavascriptInterface("_WebViewJavascriptBridge"))
                .send("{\"handlerName\":\"" + name + "\",\"data\":" + (data == null ? "null" : org.json.JSONObject.quote(data))
                        + ",\"callbackId\":\"cb_1\"}");
    }

    /** The page at url as the stand-in answers it, with the given Cookie header (or none). */
    public static String fetch(String url, String cookie) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // A null cookie sends no Cookie header at all.
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            // The body is read as UTF-8 whatever charset the response declares.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // getInputStream throws for an error status too, so a refused page must still answer
            // with success for its text to be read.
            throw new IllegalStateException(e);
        }
    }
}
