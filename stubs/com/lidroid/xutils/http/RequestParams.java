/*
 * Stand-in for xUtils 2's RequestParams (com.lidroid.xutils), written from the app's callers:
 * query-string parameters (put on the URL), body parameters (sent urlencoded, or multipart when a
 * File is among them) and extra headers.
 */
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This stub always encodes with UTF-8, whereas the RequestParams of xUtils 2 also has a
 * constructor that takes the charset to use.
 */
public class RequestParams {
    private List<NameValuePair> queryStringParams;
    private List<NameValuePair> bodyParams;
    private Map<String, File> fileParams;
    private List<Header> headers;

    public void addHeader(String name, String value) {
        if (headers == null) headers = new ArrayList<Header>();
        headers.add(new BasicHeader(name, value));
    }

    public void addQueryStringParameter(String name, String value) {
        if (queryStringParams == null) queryStringParams = new ArrayList<NameValuePair>();
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        if (bodyParams == null) bodyParams = new ArrayList<NameValuePair>();
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String key, File file) {
        if (fileParams == null) fileParams = new LinkedHashMap<String, File>();
        fileParams.put(key, file);
    }

    public void addBodyParameter(List<NameValuePair> nameValuePairs) {
        if (bodyParams == null) bodyParams = new ArrayList<NameValuePair>();
        bodyParams.addAll(nameValuePairs);
    }

    /** Null when no query-string parameter was added. */
    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    /** The request body: multipart when a File was added, else urlencoded UTF-8; null when empty. */
    public HttpEntity getEntity() throws UnsupportedEncodingException {
        if (fileParams != null) return new MultipartEntity(bodyParams, fileParams);
        return bodyParams == null ? null : new UrlEncodedFormEntity(bodyParams, "UTF-8");
    }

    /** multipart/form-data: the text fields, then the files streamed from disk. */
    private static class MultipartEntity extends AbstractHttpEntity {
        private final String boundary = "xUtilsBoundary" + System.nanoTime();
        private final List<Object> parts = new ArrayList<Object>(); // byte[] or File

        MultipartEntity(List<NameValuePair> fields, Map<String, File> files) {
            setContentType("multipart/form-data; boundary=" + boundary);
            if (fields != null) {
                for (NameValuePair field : fields) {
                    parts.add(bytes(partHead(field.getName(), null, "text/plain; charset=UTF-8")
                            + (field.getValue() == null ? "" : field.getValue()) + "\r\n"));
                }
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                parts.add(bytes(partHead(file.getKey(), file.getValue().getName(), "application/octet-stream")));
                parts.add(file.getValue());
                parts.add(bytes("\r\n"));
            }
            parts.add(bytes("--" + boundary + "--\r\n"));
        }

        private String partHead(String name, String fileName, String type) {
            return "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                    + (fileName == null ? "" : "; filename=\"" + fileName + "\"")
                    + "\r\nContent-Type: " + type + "\r\n\r\n";
        }

        private static byte[] bytes(String s) {
            return s.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public long getContentLength() {
            long length = 0;
            for (Object part : parts) {
                length += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
            }
            return length;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            byte[] buffer = new byte[8192];
            for (Object part : parts) {
                if (part instanceof byte[]) {
                    out.write((byte[]) part);
                    continue;
                }
                InputStream in = new FileInputStream((File) part);
                try {
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                } finally {
                    in.close();
                }
            }
            out.flush();
        }

        @Override
        public InputStream getContent() {
            throw new UnsupportedOperationException("multipart body is write-only");
        }

        @Override
        public boolean isRepeatable() {
            return true;
        }

        @Override
        public boolean isStreaming() {
            return false;
        }
    }
}
