/*
 * Builds the signed parameter set for a request, turns it into an HTTP GET through an
 * HttpApiWithAuth wrapper and returns whatever the caller's parser makes of the response.
 * Construction creates the DefaultHttpClient and applies APN proxy settings for the current
 * network type. It also registers a receiver that reapplies those settings on every connectivity
 * change. Each getParseReturnObj call merges the caller's map with a timestamp and the user id,
 * ticket, tdif and merchant id from the userinfo preferences, then adds signMsg. For the seller
 * app URL it RSA-encrypts the whole query into a single paramStrs value.
 */
package com.solnodor.sellersbussiness.butler.common.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.platform.http.HttpApiWithAuth;
import com.solnodor.sellersbussiness.platform.http.json.AbstractHttpApi;
import com.solnodor.sellersbussiness.platform.parsers.json.AbstractParser;
import com.solnodor.sellersbussiness.platform.util.AESUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.LOGGER;
import com.solnodor.sellersbussiness.platform.util.network.HttpClientUtils;
import com.solnodor.sellersbussiness.platform.util.network.NetUtils;
import com.solnodor.sellersbussiness.platform.util.network.NetworkProxy;
import com.solnodor.sellersbussiness.platform.util.security.RSAUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("rawtypes")
public class AppHttpApiV1 {
    private static final String TAG = "AppHttpApiV1";
    private AbstractHttpApi mHttpApi;
    private final DefaultHttpClient mHttpClient;
    private Context mContext;

    public AppHttpApiV1(String domain, String clientVersion,
                        boolean useOAuth, Context context) {
        mHttpClient = HttpClientUtils.createHttpClient();
        mContext = context;
        if (useOAuth) {
            this.mHttpApi = new HttpApiWithAuth(mHttpClient, clientVersion,
                    mContext);
        } else {
            this.mHttpApi = new HttpApiWithAuth(mHttpClient, clientVersion,
                    mContext);
        }
        // 增加对网络信息的广播接收，用于代理设置等
        this.changeProxyParams();
        // A registration failure is only logged; the instance stays usable but keeps the proxy
        // settings chosen at construction.
        try {
            new ConnectivityBroadcastReceiver().register(context);
        } catch (Exception e) {
            LOGGER.e(TAG, e.getMessage(), e);
        }
    }

    public AbstractHttpApi getmHttpApi() {
        return mHttpApi;
    }

    /**
     * Reads the current network type and hands it to NetworkProxy; it is called once from the
     * constructor and again for each connectivity broadcast.
     */
    private void changeProxyParams() {
        String typeName = NetUtils.getNetType(mContext);
        NetworkProxy.setApn(typeName);
        NetworkProxy.judgeNetworkIsConnected(mContext);
    }

    private class ConnectivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // A failure here is logged and the previous proxy settings stay in effect.
                try {
                    changeProxyParams();
                } catch (Exception e) {
                    LOGGER.e("Exception", "", e);
                }
            }
        }

        public void register(Context context) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter
                    .addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, intentFilter);
        }
    }

    /**
     * Fills a fixed-size array: appTime at slot 0, the map entries from slot 1, then userId,
     * ticketId, tdif, merchantId when the map lacks it, and signMsg last. Example: a map of three
     * entries without merchantId gives 3 + 1 + 5 = 9 slots, filled as 0 appTime, 1-3 entries, 4
     * userId, 5 ticketId, 6 tdif, 7 merchantId, 8 signMsg. If merchantId is among the three, the
     * size is 8 and signMsg lands in slot 7.
     */
    private BasicNameValuePair[] getNameValuePairs(Map<Object, Object> paramMap) throws Exception {
        int paramsize;
        if (paramMap != null) {
            if(paramMap.containsKey("merchantId")) {
                paramsize = paramMap.size() + 1 + 4;
            }else {
                paramsize = paramMap.size() + 1 + 5;
            }
        }else {
            // With no map the array has 10 slots, but only slots 0 to 5 are filled and the rest
            // stay null.
            paramsize = 1 + 9;
        }
        long appTime = new Date().getTime();
        BasicNameValuePair[] nameValuePairs = new BasicNameValuePair[paramsize];
        nameValuePairs[0] = new BasicNameValuePair("appTime", String.valueOf(appTime));
        int i = 0;
        if (paramMap != null) {
            Iterator iterator = paramMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // Keys and values are converted with toString, so a null key or value throws and
                // the whole request fails.
                nameValuePairs[i + 1] = new BasicNameValuePair(entry.getKey().toString(), entry.getValue().toString());
                i++;
            }
        }
        SharePreferenceUtil spu = new SharePreferenceUtil(mContext,
                "userinfo");
        nameValuePairs[i + 1] = new BasicNameValuePair("userId", spu.getUserId());
        nameValuePairs[i + 2] = new BasicNameValuePair("ticketId", spu.getCommonticket());
        // When the map has initArea, the tdif slot is left null rather than shifted out.
        if(paramMap == null || !paramMap.containsKey("initArea")) {
            String tdif = AESUtils.getInstance(KeyUtils.getSalt()).decrypt(spu.getTdif());
            nameValuePairs[i + 3] = new BasicNameValuePair("tdif", tdif);
        }
        if(paramMap!=null && paramMap.containsKey("merchantId")) {
            // signMsg is computed from the array as filled so far, so it covers every pair placed
            // before it, null slots included, but not itself.
            nameValuePairs[i + 4] = new BasicNameValuePair("signMsg", CommonUtils.encryptURL(nameValuePairs, KeyUtils.getVisitorServiceSalt()));
        }else {
            nameValuePairs[i + 3 + 1] = new BasicNameValuePair("merchantId", "" + spu.getMerchantId());
            nameValuePairs[i + 3 + 2] = new BasicNameValuePair("signMsg", CommonUtils.encryptURL(nameValuePairs, KeyUtils.getVisitorServiceSalt()));
        }
        return nameValuePairs;
    }

    public Object getParseReturnObj(Map<Object, Object> paramMap,
                                    String url, AbstractParser abstractParser) throws Exception {
        Object obj = null;
        BasicNameValuePair[] nameValuePairs = getNameValuePairs(paramMap);

        HttpGet httpGet;
        // Only URLs containing the seller app prefix are encrypted. The pairs are joined as
        // name=value& with null slots skipped, and the result replaces the whole parameter list
        // with paramStrs plus a random r value.
        if (url.contains("http://seller.shopapp.example/app")) {
            //将所有参数放到一个
            StringBuffer paramStrs = new StringBuffer("");
            for (BasicNameValuePair param : nameValuePairs) {
                if (param != null) {
                    paramStrs.append(param.getName() + "=" + param.getValue() + "&");
                }
            }
            nameValuePairs = new BasicNameValuePair[]{
                    new BasicNameValuePair("paramStrs",
                            RSAUtils.encryptWithPublicKey(paramStrs.toString(), Constants.PUB_CODE))
                    , new BasicNameValuePair("r", String.valueOf(Math.random()))
            };
            httpGet = mHttpApi.createHttpGet(url, nameValuePairs);
        }else{
            httpGet = mHttpApi.createHttpGet(url, nameValuePairs);
        }
        // Any exception from signing, encryption, the request or the parser propagates to the
        // caller.
        obj = mHttpApi.doHttpRequest(httpGet, abstractParser);
        return obj;
    }
}
