/*
 * Sends the seller portal's notification requests (list, detail, per-type counts, mark as read,
 * delete) through one shared, lazily created HTTP client and hands results to a caller's callback.
 * Each public method builds pairs with fillRequestParameters, adds the stored session ticket as a
 * cookie via setCookie, installs a fresh MyHttpRedirectHandler on the client, then issues a POST.
 * The three query methods put the pairs in the URL's query string and parse the JSON reply before
 * calling back. The two update methods send the pairs as the body and pass the raw reply through.
 * Failures are logged and shown as a toast, without a callback.
 */
package com.solnodor.sellersbussiness.butler.notification.provider;

import android.app.Activity;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.HttpRedirectHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpClient;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.notification.parser.NotificationDetailBeanParser;
import com.solnodor.sellersbussiness.butler.notification.parser.NotificationListItemParser;
import com.solnodor.sellersbussiness.butler.notification.parser.NotificationTypesNumberMapParser;
import com.solnodor.sellersbussiness.platform.parsers.json.JSONUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class NotificationDataProvider implements INotificationDataProvider {
    /**
     * Shared by every request made through this instance; stays null until getHttpClient first
     * runs.
     */
    private CommonHttpClient httpClient = null;
 
    
    /**
     * Synchronized so that concurrent first calls create the client only once; every later call
     * returns the same object.
     */
    private synchronized CommonHttpClient getHttpClient(){
        if (httpClient == null) {
            httpClient = CommonHttpUtils.getInstance();
        }
        return httpClient;
    }
    
    @Override
    public void requestNotifications(final Activity activity, 
                                          final Map<Object, Object> paramMap,
                                          final BaseTask.ResultCallBack oncallBack) {
        // Gets no body parameters: the filter pairs travel in the URL built below, and only the
        // cookie header is added here.
        RequestParams param = new RequestParams();
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Adds the cache-busting r value first, then one pair per non-null key of paramMap.
        fillRequestParameters(paramMap, nameValuePairs);
        String url = createHttpGetURL(
                "http://merchant.example/inshop_portal/notice/noticeListWithJsonResult.action", nameValuePairs);
        setCookie(activity, param);

        // Passing the callback means an expired-session redirect ends in ComTaskResult(null), so
        // the list caller must accept a null result as well as parsed items.
        MyHttpRedirectHandler redirectHandler = new MyHttpRedirectHandler(activity, oncallBack);
        // setHttpRedirectHandler returns the same client for chaining, so the handler installed
        // here replaces the previous one on the shared client. The request is a POST even though
        // its parameters are only in the URL.
        getHttpClient().setHttpRedirectHandler(redirectHandler).request(HttpRequest.HttpMethod.POST,url, param, new RequestCallBack<String>() {
        	@Override
        	public void onFailure(HttpException error, String msg) {
        		// On transport failure only a log line and a toast result; oncallBack is not
        		// called, so a caller waiting for a result hears nothing.
        		LogUtils.e("请求通知失败："+msg, error);
        		ToastUtils.showToast(activity, activity.getResources().getString(R.string.request_failed, msg
        				));
        	}
        	
        	@Override
        	public void onSuccess(ResponseInfo<String> responseInfo) {
                if (oncallBack != null) {
                    try {
                    	// consume2 turns the response text into list items with
                    	// NotificationListItemParser; if it throws, the catch below shows the
                    	// error message and the callback is skipped.
                    	oncallBack.ComTaskResult(JSONUtils.consume2(new NotificationListItemParser(),
        						responseInfo.result));
        			} catch (Exception e) {
        				LogUtils.e("请求通知失败", e);
        				ToastUtils.showToast(activity, activity.getResources().getString(R.string.request_failed, e.getMessage()));
        			} 
                }
        	}
		});
    }
    
    @Override
    public void requestNotifictionDetails(final Activity activity, 
                                          final Map<Object, Object> paramMap,
                                          final BaseTask.ResultCallBack oncallBack) {
        RequestParams param = new RequestParams();
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        fillRequestParameters(paramMap, nameValuePairs);
        String url = createHttpGetURL(
                "http://merchant.example/inshop_portal/notice/showNoticeWithJsonResult.action", nameValuePairs);
        setCookie(activity, param);

        // As with the list, a login redirect reports null to this callback instead of a detail
        // bean.
        MyHttpRedirectHandler redirectHandler = new MyHttpRedirectHandler(activity, oncallBack);
        getHttpClient().setHttpRedirectHandler(redirectHandler).request(HttpRequest.HttpMethod.POST,url, param, new RequestCallBack<String>() {
        	@Override
        	public void onFailure(HttpException error, String msg) {
        		LogUtils.e("请求通知详情失败："+msg, error);
        		ToastUtils.showToast(activity, activity.getResources().getString(R.string.request_failed, msg
        				));
        	}
        	
        	@Override
        	public void onSuccess(ResponseInfo<String> responseInfo) {
                if (oncallBack != null) {
                    try {
                    	// Parses the reply as a single notification detail bean.
                    	oncallBack.ComTaskResult(JSONUtils.consume2(new NotificationDetailBeanParser(),
        						responseInfo.result));
        			} catch (Exception e) {
        				LogUtils.e("请求通知详情失败", e);
        				ToastUtils.showToast(activity, activity.getResources().getString(R.string.request_failed, e.getMessage()));
        			} 
                }
        	}
		});
    }
    
    @Override
    public void requestNotifictionTypeNumber(final Activity activity, 
                                          final Map<Object, Object> paramMap,
                                          final BaseTask.ResultCallBack oncallBack) {
        RequestParams param = new RequestParams();
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        fillRequestParameters(paramMap, nameValuePairs);
        String url = createHttpGetURL(
                "http://merchant.example/inshop_portal/notice/showNoticeNum.action", nameValuePairs);
        setCookie(activity, param);

        // Built without the callback, so an expired-session redirect only shows a toast and this
        // request's caller gets no result.
        MyHttpRedirectHandler redirectHandler = new MyHttpRedirectHandler(activity);
        getHttpClient().setHttpRedirectHandler(redirectHandler).request(HttpRequest.HttpMethod.POST,url, param, new RequestCallBack<String>() {
        	@Override
        	public void onFailure(HttpException error, String msg) {
        		LogUtils.e("请求通知数量失败："+msg, error);
        		ToastUtils.showToast(activity, activity.getResources().getString(R.string.request_failed, msg
        				));
        	}
        	
        	@Override
        	public void onSuccess(ResponseInfo<String> responseInfo) {
                if (oncallBack != null) {
                    try {
                    	// Yields the per-type counts map parsed by
                    	// NotificationTypesNumberMapParser.
                    	oncallBack.ComTaskResult(JSONUtils.consume2(new NotificationTypesNumberMapParser(),
        						responseInfo.result));
        			} catch (Exception e) {
        				LogUtils.e("请求通知数量失败", e);
        				ToastUtils.showToast(activity, activity.getResources().getString(R.string.request_failed, e.getMessage()));
        			} 
                }
        	}
		});
    }
    
    /**
     * Appends the URL-encoded pairs as a query string. Example: pairs r=0.42 and id=7 on base
     * .../list.action give .../list.action?r=0.42&id=7; text is encoded as UTF-8, so a space
     * becomes '+'. With no pairs the base URL comes back unchanged, though the callers here always
     * pass at least r.
     */
    protected String createHttpGetURL(String baseURL, List<? extends NameValuePair> nameValuePairs) {
        String paramTxt = URLEncodedUtils.format(nameValuePairs, "UTF-8");
        if((paramTxt != null) && (paramTxt.length() != 0))
            paramTxt = '?' + paramTxt;
        return baseURL + paramTxt;
    }
    
    
    @Override
    public void setNotifictionStatusToRead(final Activity activity, 
            										final Map<Object, Object> paramMap,
                                          final BaseTask.ResultCallBack oncallBack) {
        RequestParams param = new RequestParams();
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        fillRequestParameters(paramMap, nameValuePairs);
        // Unlike the query methods, the pairs go in the POST body and the URL stays fixed.
        param.addBodyParameter(nameValuePairs);
        setCookie(activity, param);

        
        // No callback is handed to the handler, so a login redirect only shows a toast.
        MyHttpRedirectHandler redirectHandler = new MyHttpRedirectHandler(activity);
        getHttpClient().setHttpRedirectHandler(redirectHandler).
        				request(HttpRequest.HttpMethod.POST,"http://merchant.example/inshop_portal/notice/chengeNoticeStatusToReadWithJsonResult.action", param, new RequestCallBack<String>() {
        	@Override
        	public void onFailure(HttpException error, String msg) {
        		LogUtils.e("请求change status to read失败："+msg, error);
        		ToastUtils.showToast(activity, activity.getResources().getString(R.string.request_failed, msg
        				));
        	}
        	
        	@Override
        	public void onSuccess(ResponseInfo<String> responseInfo) {
                if (oncallBack != null) {
                    	// The raw response text is passed on without parsing; a failed call never
                    	// reaches the callback.
                    	oncallBack.ComTaskResult(responseInfo.result);
                }
        	}
		});
    }
    
    @Override
    public void deleteNotifications(final Activity activity, 
                                          final Map<Object, Object> paramMap,
                                          final BaseTask.ResultCallBack oncallBack) {
        RequestParams param = new RequestParams();
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        fillRequestParameters(paramMap, nameValuePairs);
        // paramMap's pairs, after r, are sent in the body as for the status change.
        param.addBodyParameter(nameValuePairs);
        setCookie(activity, param);

        MyHttpRedirectHandler redirectHandler = new MyHttpRedirectHandler(activity);
        getHttpClient().setHttpRedirectHandler(redirectHandler).request(HttpRequest.HttpMethod.POST,"http://merchant.example/inshop_portal/notice/deleteNoticeWithJsonResult.action", param, new RequestCallBack<String>() {
        	@Override
        	public void onFailure(HttpException error, String msg) {
        		LogUtils.e("请求删除通知失败："+msg, error);
        		ToastUtils.showToast(activity, activity.getResources().getString(R.string.request_failed, msg
        				));
        	}
        	
        	@Override
        	public void onSuccess(ResponseInfo<String> responseInfo) {
                if (oncallBack != null) {
                    	oncallBack.ComTaskResult(responseInfo.result);
                }
        	}
		});
    }
    

    /**
     * Reads the session ticket from the userinfo preferences and sends it as the sut cookie. An
     * empty or missing ticket is only logged: the header is still added, with an empty value or,
     * for null, the text "null" from string concatenation.
     */
    private void setCookie(final Activity activity, RequestParams params) {
        SharePreferenceUtil spu = new SharePreferenceUtil(activity, "userinfo");
        String token = spu.getCommonticket();
        if (StringUtils.isEmptyNull(token)) {
            LogUtils.e("session token is null, need to re-login to refresh SUT");
        } 
        params.addHeader("Cookie","sut="+token); 
    }
    
    /**
     * Turns paramMap into name/value pairs after a leading random r. Keys and values become text
     * via String.valueOf; a null key drops the entry and a null value becomes an empty string.
     * Pair order follows the map's iteration order, and two distinct keys with the same text, such
     * as Integer 1 and "1", yield two pairs with the same name.
     */
    protected void fillRequestParameters(Map<Object, Object> paramMap, List<NameValuePair> nameValuePairs) {
        // random value keeps responses from being served from a cache
        nameValuePairs.add(new BasicNameValuePair("r", String.valueOf(Math.random())));
        if(paramMap != null && !paramMap.isEmpty()){
            Iterator<Map.Entry<Object, Object>> iterator = paramMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Object, Object>  e= iterator.next(); 
                Object key = e.getKey();
                Object value = e.getValue();
               
                if(key == null)
                    continue;
                nameValuePairs.add(value == null ? new BasicNameValuePair(String.valueOf(key), "") : new BasicNameValuePair(String.valueOf(key), String.valueOf(value)));
            }
        }
    }

    /**
     * Watches redirect responses for a login page and reports the expired session to the user and,
     * when one is given, to the callback. A new instance is made per request, so each carries its
     * own activity and callback.
     */
    private class MyHttpRedirectHandler implements HttpRedirectHandler {
        private Activity activity;
         /**
          * Null when built with the one-argument constructor; then a login redirect produces no
          * callback.
          */
         private BaseTask.ResultCallBack resultCallback = null;
         
        public MyHttpRedirectHandler(Activity activity) {
            this.activity = activity;
        }
        
        public MyHttpRedirectHandler(Activity activity, BaseTask.ResultCallBack resultCallback) {
            this.activity = activity;
            this.resultCallback = resultCallback;
        }
        
        // a redirect to the login page means the session ticket has expired; redirects are never followed
        @Override
        public HttpRequestBase getDirectRequest(final HttpResponse response) {
        	// Responses without a Location header, or pointing anywhere but a login page, lead to
        	// no action.
        	if (response.containsHeader("Location")) {
                String value = response.getFirstHeader("Location").getValue();
                // Plain substring checks: any Location containing the account host or the text
                // login counts, so a URL with login only in its query string also matches.
                if (value != null && (value.contains("account.example") || value.contains("login"))) {
                	
                	// The toast and callback are posted to the activity's UI thread rather than
                	// run on the thread calling this handler.
                	activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
                            ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.sut_fail));
                            
                            BaseTask.ResultCallBack callback = resultCallback;
                            if (callback != null) {
                                    // A null result signals the expired session; callers of the
                                    // list and detail requests must handle it apart from parsed
                                    // data.
                                    callback.ComTaskResult(null);
                            }
						}
					});
                }
            }
            return null;
        }
        
        /**
         * Builds a follow-up GET to the Location target, copying the first Set-Cookie value into
         * its Cookie header; returns null when there is no Location header.
         */
        public HttpRequestBase getDirectRequest2(HttpResponse response) {
            HttpGet get = null;
            if (response.containsHeader("Location")) {
                String value = response.getFirstHeader("Location").getValue();
                get = new HttpGet(value);
  
                if (response.containsHeader("Set-Cookie")) {
                    value = response.getFirstHeader("Set-Cookie").getValue();
                    get.addHeader("Cookie", value);
                }
            }

            return get;
        }
    }
}
