/*
 * Gives the shared HTTP client factory and reads a response entity's body, unzipping it when it is
 * gzip-encoded.
 */
package com.solnodor.sellersbussiness.platform.util.commons;

import com.solnodor.sellersbussiness.platform.util.network.HttpClientUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;

/**
 * HTTP helpers for downloading remote resources.
 */
public class RemoteResourceFetcher {

    public static HttpClient createHttpClient() {
        // Delegates to HttpClientUtils, so both entry points yield the same client setup.
        return HttpClientUtils.createHttpClient();
    }

    /**
     * The entity's content, unzipped when its Content-Encoding is gzip.
     */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream in = entity.getContent();
        Header encoding = entity.getContentEncoding();
        // A case-insensitive substring test, so "GZIP" or "x-gzip" also unzips. The caller closes
        // the returned stream.
        if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
            in = new GZIPInputStream(in);
        }
        return in;
    }
}
