/*
 * Looks up a buyer's display name and logo on the seller server and hands them to a callback as a
 * RecentContractsEntity. All three contactBuyer overloads POST the buyer id as endUserId to the
 * same endpoint and read the JSON code. On a success code they prefer endUserRealName over
 * endUserName and use an empty logo when none is sent. The callback runs only on a success code;
 * empty bodies, other codes, parse errors and network failures end without calling it. The
 * instance is a lazily created singleton shared by all callers.
 */
package com.solnodor.sellersbussiness.butler.common.util;

import android.app.Activity;
import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.solnodor.sellersbussiness.butler.common.http.BulterHttpUtils;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMessageBean;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ContactBuyerUtil {
    private static ContactBuyerUtil contactBuyerUtil;
    private static  SharePreferenceUtil spu;
    private Context context;
    private ContactBuyerUtil(){}
    /**
     * Only the first call's context is stored and used to open the userinfo preferences; later
     * contexts are ignored. Setting customTagPrefix changes a static field of the xUtils LogUtils,
     * so it affects every other xUtils log call as well.
     */
    public static ContactBuyerUtil  getInstance(Context context){
        if (contactBuyerUtil==null) {
            contactBuyerUtil=new ContactBuyerUtil();
            contactBuyerUtil.context=context;
            spu=new SharePreferenceUtil(context, "userinfo");
            LogUtils.customTagPrefix = "ContactBuyerUtil";
        }
        return contactBuyerUtil;
    }
    
    /**
     * Receives the filled entity from the overloads that take a buyer id.
     */
    public interface CustomerCallback {
        public void handle(RecentContractsEntity user);
    }
    
    /**
     * Receives the entity together with the message whose customerId was looked up.
     */
    public interface ChatCallback {
        public void handle(RecentContractsEntity user , ChatMessageBean cmb);
    }
    
    
    
    /**
     * 与买家联系
     * @param activity
     * @param endUserId
     * @param customerCallback
     */
    public void contactBuyer(final Activity activity, final String endUserId,final CustomerCallback customerCallback){
        // A fresh entity for each call, filled inside onSuccess before it is handed to the
        // callback.
        final RecentContractsEntity user = new RecentContractsEntity();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("endUserId", endUserId);
        BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.POST, "http://seller.shop.example/app/home/getEndUserInfo.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (!StringUtils.isEmpty(responseInfo.result)) {
                        JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                        // A body whose top-level value is not a JSON object fails this cast; the
                        // catch below logs it and the callback is not called.
                        JSONObject temp =  (JSONObject) jsonParser.nextValue();
                        int code = temp.getInt("code");
                        // Only this overload reacts to the EXCEPTION code, by reloading keys
                        // through CommonUtils.handleAccessCheckFaild with the given activity.
                        if(code == BulterResponseCode.EXCEPTION.code()) {
                            CommonUtils.handleAccessCheckFaild(activity);
                        }else {
                            String userName = "";
                            String logoUrl = "";
                            if (code == BulterResponseCode.SUCCESS.code()) {
                                JSONObject vo = temp.getJSONObject("data");
                                // endUserRealName wins when present, so a real name A and a user
                                // name a01 give A; with neither key the name stays empty.
                                if (vo.has("endUserRealName")) {
                                    userName = vo.getString("endUserRealName");
                                } else if (vo.has("endUserName")) {
                                    userName = vo.getString("endUserName");
                                }
                                if (vo.has("logoUrl")) {
                                    logoUrl = vo.getString("logoUrl");
                                }

                                user.setUserId(endUserId);
                                user.setUerName(userName);
                                user.setLogoUrl(logoUrl);
                                // Not reached for other codes, so callers cannot rely on this
                                // callback always being called.
                                customerCallback.handle(user);
                            }
                        }
                    }
                }catch (Exception e) {
                    com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(),e);
                }
                
            }
            
            // Network failures are ignored, so the callback is never called for them.
            @Override
            public void onFailure(HttpException arg0, String arg1) {}
        });

    }
    
    /**
     * 与买家联系
     * @param cmb
     * @param chatCallback
     */
    public void contactBuyer(ChatMessageBean cmb,final ChatCallback chatCallback){
        final RecentContractsEntity user = new RecentContractsEntity();
        // Captured so the callback gets back the same message object that was queried.
        final ChatMessageBean temp_cmb = cmb;
        RequestParams params = new RequestParams();
        // cmb.customerId is read here, so a null cmb throws before any request is made.
        params.addQueryStringParameter("endUserId", cmb.customerId);
        BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.POST, "http://seller.shop.example/app/home/getEndUserInfo.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (!StringUtils.isEmpty(responseInfo.result)) {
                        JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                        JSONObject temp =  (JSONObject) jsonParser.nextValue();
                        int result = temp.getInt("code");
                        String userName = "";
                        String logoUrl = "";
                        // Unlike the Activity overload, an EXCEPTION code is handled like any
                        // other non-success code and ends without a callback.
                        if (result == BulterResponseCode.SUCCESS.code()) {
                            JSONObject vo = temp.getJSONObject("data");
                            if(vo.has("endUserRealName")){
                                userName = vo.getString("endUserRealName");
                            }else if(vo.has("endUserName")){
                                userName = vo.getString("endUserName");
                            }
                            if(vo.has("logoUrl")){
                                logoUrl = vo.getString("logoUrl");
                            }

                            // The id comes from the captured message, not from the response.
                            user.setUserId(temp_cmb.customerId);
                            user.setUerName(userName);
                            user.setLogoUrl(logoUrl);
                            chatCallback.handle(user,temp_cmb);
                        }
                    }
                }catch (Exception e) {
                    com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(),e);
                }
                
            }
            
            @Override
            public void onFailure(HttpException arg0, String arg1) {}
        });

    }
    
    /**
     * 根据买家ID响应买家信息
     * @param customerId
     * @param customerCallback
     */
    public void contactBuyer(String customerId,final CustomerCallback customerCallback){
        final RecentContractsEntity user = new RecentContractsEntity();
        // Same lookup as the Activity overload but without the EXCEPTION handling.
        final String temp_customerId = customerId;
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("endUserId", customerId);
        BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.POST, "http://seller.shop.example/app/home/getEndUserInfo.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (!StringUtils.isEmpty(responseInfo.result)) {
                        JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                        JSONObject temp =  (JSONObject) jsonParser.nextValue();
                        int result = temp.getInt("code");
                        String userName = "";
                        String logoUrl = "";
                        if (result == BulterResponseCode.SUCCESS.code()) {
                            JSONObject vo = temp.getJSONObject("data");
                            if(vo.has("endUserRealName")){
                                userName = vo.getString("endUserRealName");
                            }else if(vo.has("endUserName")){
                                userName = vo.getString("endUserName");
                            }
                            if(vo.has("logoUrl")){
                                logoUrl = vo.getString("logoUrl");
                            }

                            // The id set is the one queried, not one taken from the response.
                            user.setUserId(temp_customerId);
                            user.setUerName(userName);
                            user.setLogoUrl(logoUrl);
                            customerCallback.handle(user);
                           
                        }
                    }
                }catch (Exception e) {
                    com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(),e);
                }
                
            }
            
            @Override
            public void onFailure(HttpException arg0, String arg1) {}
        });

    }
}
