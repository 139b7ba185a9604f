/*
 * Wraps the xUtils HttpUtils so that every request to the seller app prefix is rewritten before
 * sending. The caller's query parameters are merged with the merchant, ticket, business-mode,
 * user, timestamp and tdif values kept in the userinfo preferences, signed, and RSA-encrypted into
 * one paramStrs parameter. Requests to other URLs go out with their parameters unchanged. The
 * single lazily created instance also carries a response interceptor for invalid SSO tickets. The
 * preference reader is shared statically, so MyApplication must exist before the first getInstance
 * call.
 */
package com.solnodor.sellersbussiness.butler.common.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.HttpRedirectHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.solnodor.sellersbussiness.butler.common.interceptor.InvalidSSOTicketResponseInterceptor;
import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.platform.util.AESUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.security.RSAUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * HttpUtils添加修改版
 * 功能: 增加参数默认添加签名数据 请求拦截
 */
public class BulterHttpUtils extends HttpUtils implements CommonHttpClient {
    /**
     * The value is 10000, and it is passed to the HttpUtils constructor as the connection timeout.
     */
    private static int TIMEOUT_SECONDS = 10 * 1000;

    private static CommonHttpClient defaultHttp;

    private static SharePreferenceUtil spu;

    private BulterHttpUtils(int connTimeout) {
        super(connTimeout);
        // The interceptor sits on the underlying client, so it sees every response sent through
        // this instance, signed or not.
        addResponseInterceptor();
        init();
    }

    private synchronized void init() {
        if(spu==null) {
            spu = new SharePreferenceUtil(MyApplication.getInstance().getBaseContext(), "userinfo");
        }
    }

    private void addResponseInterceptor() {
        DefaultHttpClient httpClient = ((DefaultHttpClient) getHttpClient());
        httpClient.addResponseInterceptor(new InvalidSSOTicketResponseInterceptor());
    }

    /**
     * Synchronized lazy creation means every caller gets the same instance, typed as
     * CommonHttpClient.
     */
    public static synchronized CommonHttpClient getInstance() {
        if(defaultHttp == null) {
            defaultHttp = new BulterHttpUtils(TIMEOUT_SECONDS);
        }
        return defaultHttp;
    }

    @Override
    public ResponseStream requestSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        // If signing throws, signParams yields null, and that null is what sendSync receives.
        return super.sendSync(method, url, signParams(url, params));
    }

    @Override
    public ResponseStream requestSync(HttpRequest.HttpMethod method, String url) throws HttpException {
        return requestSync(method, url, new RequestParams());
    }

    @Override
    public <T> HttpHandler<T> request(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        return super.send(method, url, signParams(url, params), callBack);
    }

    @Override
    public <T> HttpHandler<T> request(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return request(method, url, new RequestParams(), callBack);
    }

    /**
     * Forces the signing path with the app prefix and returns only the paramStrs=value string, for
     * callers that build their own request. Returns null if signing fails, because the inner call
     * then yields null and the lookup on it throws.
     */
    public static String signParams(RequestParams params) {
        try {
            RequestParams signedParam = signParams("http://seller.shopapp.example/app", params);
            List<NameValuePair> list = signedParam.getQueryStringParams();
            for (NameValuePair nvp : list) {
                if ("paramStrs".equals(nvp.getName())) {
                    return "paramStrs=" + nvp.getValue();
                }
            }
        } catch (Exception e) {
            LogUtils.e("参数签名失败!");
        }
        return null;
    }
    private static RequestParams signParams(String url, RequestParams params) {
        // Uses startsWith, so the prefix must sit at the very start of the URL.
        if (url.startsWith("http://seller.shopapp.example/app")) {
            // 获取请求业务参数
            HashMap<String,String> paramMap = new HashMap<String,String>();
            try {
                List<NameValuePair> list = params.getQueryStringParams();
                if(list!=null) {
                    for (NameValuePair nvp : list) {
                        paramMap.put(nvp.getName(),nvp.getValue());
                    }
                }
                // 添加固定参数
                //存储签名的数据
                paramMap.put("merchantId", String.valueOf(spu.getMerchantId()));
                paramMap.put("ticketId", spu.getCommonticket());
                // businessMode and groupLevel are added together, and only when a business mode is
                // stored.
                if(spu.getBusinessMode()!=null){
                    paramMap.put("businessMode", ""+spu.getBusinessMode());
                    paramMap.put("groupLevel", ""+spu.getGroupLevel());
                }
                if(spu.getUserId()!=null) {
                    paramMap.put("userId", spu.getUserId());
                }
                paramMap.put("appTime", String.valueOf(new Date().getTime()));
                // tdif is added unless the caller sent isReqDif equal to 1 or no tdif is stored;
                // isReqDif itself stays in the signed set.
                if((!paramMap.containsKey("isReqDif") || !"1".equals(paramMap.get("isReqDif"))) && spu.getTdif()!=null) {
                    String tdif = AESUtils.getInstance(KeyUtils.getSalt()).decrypt(spu.getTdif());
                    paramMap.put("tdif", tdif);
                }
                params = buildQueryParam(paramMap);
            }catch (Exception e) {
                //只打印不抛出异常
                LogUtils.e("参数处理异常",e);
                // Failures are only logged, and the request proceeds with null params.
                params = null;
            }
        }
        return params;
    }


    /**
     * Builds name=value& for every entry and signs the same entries in the same HashMap order,
     * whatever order that is. It then appends signMsg last and RSA-encrypts the whole string.
     * Example: entries a=1 and b=2 give a=1&b=2&signMsg=<sig> before encryption. The random r
     * parameter travels outside the encrypted value.
     */
    private static RequestParams buildQueryParam(HashMap<String, String> paramMap) throws Exception {
        RequestParams param = new RequestParams();
        StringBuilder sb = new StringBuilder();
        List<BasicNameValuePair> signParamList = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue()).append("&");
            signParamList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        String signMsg = CommonUtils.encryptURL(signParamList.toArray
                        (new BasicNameValuePair[signParamList.size()])
                , KeyUtils.getVisitorServiceSalt());
        sb.append("signMsg=").append(signMsg);
        param.addQueryStringParameter("paramStrs", RSAUtils.encryptWithPublicKey(sb.toString(),Constants.PUB_CODE));
        param.addQueryStringParameter("r", String.valueOf(Math.random()));
        return param;
    }

    @Override
    public CommonHttpClient setHttpRedirectHandler(HttpRedirectHandler httpRedirectHandler) {
        this.configHttpRedirectHandler(httpRedirectHandler);
        return this;
    }
}
