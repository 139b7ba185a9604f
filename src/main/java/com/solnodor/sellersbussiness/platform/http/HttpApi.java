package com.solnodor.sellersbussiness.platform.http;

import com.solnodor.sellersbussiness.platform.error.CommParseException;
import com.solnodor.sellersbussiness.platform.parsers.Parser;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;
import com.solnodor.sellersbussiness.platform.util.commons.CommException;

import java.io.IOException;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * 
 * 网络连接
 * 
 *
 */
public interface HttpApi {

    /**
     * 执行网络请求
     * @param httpRequest HttpRequestBase
     * @param parser  实际相应类型的解析器
     * @return 返回相应类型的响应信息
     */
    BaseType doHttpRequest(HttpRequestBase httpRequest, Parser<? extends BaseType> parser)
            throws CommParseException, CommException, IOException;

    /**
     * 构造HttpPost请求
     * @param url 请求地址
     * @param nvps  post提交参数
     * @return HttpPost
     */
    HttpPost createHttpPost(String url, NameValuePair... nvps);

    /**
     * 构造HttpGet请求
     * @param url 请求地址
     * @param nvps  GET提交参数
     */
    HttpGet createHttpGet(String url, NameValuePair... nvps);
}
