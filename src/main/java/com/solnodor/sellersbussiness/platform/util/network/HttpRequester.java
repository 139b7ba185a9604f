/*
 * Uploads form fields and files to a URL as a multipart/form-data POST and returns the response
 * body as text. Both methods build the same request: a PostFormEntity made from the params and
 * files, an imei header, a content type that names a fixed boundary, the proxy from NetworkProxy,
 * and a new client from HttpClientUtils with its 45-second timeouts. loopExecuteHttpRequest
 * returns an array holding the response first and a body string second; when that string is null,
 * the body is read from the response entity. Failures are rethrown as RuntimeException.
 */
package com.solnodor.sellersbussiness.platform.util.network;

import android.content.Context;

import com.solnodor.sellersbussiness.platform.util.commons.LOGGER;
import com.solnodor.sellersbussiness.platform.util.deviceinfo.DeviceInfoUtils;
import com.solnodor.sellersbussiness.platform.util.file.FormFile;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 简单的客户端http请求提交，以 multipart/form-data 格式上传文件
 * 
 */
public class HttpRequester {

    /**
     * 上传文件
     * 
     * @param actionUrl
     * @param params
     * @param file
     * @return
     */
    public static String post(String actionUrl, Map<String, String> params, FormFile file, Context context) {
        LOGGER.d("58", "actionUrl = " + actionUrl);
        try {
            HttpPost httpPost = new HttpPost(actionUrl);
            httpPost.setHeader("imei", DeviceInfoUtils.getImei(context));
            httpPost.setHeader("Charset", "UTF-8");
            // A multipart body is split on the boundary named in this header, so it has to match
            // the separator used in the entity's body.
            httpPost.setHeader("Content-Type", "multipart/form-data; boundary=---------7d4a6d158c9");

            // The single file is wrapped in a one-element array so that both methods use the same
            // entity constructor.
            PostFormEntity entity = new PostFormEntity(params, new FormFile[] { file });
            httpPost.setEntity(entity);
            NetworkProxy.setHttpProxy(httpPost);
            DefaultHttpClient httpClient = HttpClientUtils.createHttpClient();
            Object[] objs = NetworkProxy.loopExecuteHttpRequest(httpClient, httpPost);
            HttpResponse response = (HttpResponse) objs[0];
            String content = (String) objs[1];
            if (content == null) {
                // EntityUtils.toString decodes with the charset from the response's Content-Type,
                // or ISO-8859-1 if none is given.
                return EntityUtils.toString(response.getEntity());
            } else {
                return content;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 上传文件 使用 PostFormEntity
     * 
     * @param actionUrl 地址
     * @param params 参数
     * @param files 文件
     * @return 返回消息
     */
    public static String postByPostPormEntity(String actionUrl, Map<String, String> params, FormFile[] files, Context context) {
        try {
            final String BOUNDARY = "---------7d4a6d158c9"; // 数据分隔线
            final String MULTIPART_FORM_DATA = "multipart/form-data";
            HttpPost httpPost = new HttpPost(actionUrl);
            PostFormEntity entity = new PostFormEntity(params, files);
            httpPost.setHeader("imei", DeviceInfoUtils.getImei(context));
            httpPost.setHeader("Charset", "UTF-8");
            httpPost.setHeader("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);

            httpPost.setEntity(entity);
            NetworkProxy.setHttpProxy(httpPost);
            DefaultHttpClient httpClient = HttpClientUtils.createHttpClient();
            Object[] objs = NetworkProxy.loopExecuteHttpRequest(httpClient, httpPost);
            HttpResponse response = (HttpResponse) objs[0];
            String content = (String) objs[1];
            if (content == null) {
                return EntityUtils.toString(response.getEntity());
            } else {
                return content;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } catch (OutOfMemoryError memory) {
            throw new RuntimeException(memory);
        }
    }

}
