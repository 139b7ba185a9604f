/*
 * Builds page-view tracking requests and sends them as HTTP GETs to the tracker service in the
 * background. The public track method fills in missing referrer, tag and resource values from the
 * shared SharePreferenceUtil. It then packs all fields into a brace-wrapped, pipe-separated bd
 * string and, on a new thread, appends that string URL-encoded to the base URL. The URL is queued
 * on a fixed pool, where trackTask sends it with a user-id cookie. putCachedValue stores a page
 * id, tpa and tpi for the next track call to read, and clearCache removes them once that call has
 * queued its request.
 */
package com.solnodor.sellersbussiness.butler.common.tracker;

import android.os.Build;

import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.deviceinfo.DeviceInfoUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Tracker {

    private static final int REQUEST_TIMEOUT = 10 * 1000;//设置请求超时10秒钟
    private static final int SO_TIMEOUT = 10 * 1000;  //设置等待数据超时时间10秒钟
    /**
     * Read once when the class loads, so MyApplication.getInstance() must already return the
     * application before Tracker is first used.
     */
    private static SharePreferenceUtil spu=MyApplication.getInstance().getSpu();
    
    private static final String REFER_PAGE_TYPE="track.refer_page_type"; // 上页面ID
    private static final String REFER_PAGE_VALUE="track.refer_page_value"; // 上页面取值
    private static final String CACHED_PAGE_ID = "track.cached_page_id";
    private static final String CACHED_TPA = "track.cached_tpa";
    private static final String CACHED_TPI = "track.cached_tpi";

    
    /**
     * Ten fixed threads with a queue of 20; when both are full, CallerRunsPolicy makes the
     * submitting thread send the request itself instead of dropping it.
     */
    private static ExecutorService exec = new ThreadPoolExecutor(10, 10, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue(
                    20), new ThreadPoolExecutor.CallerRunsPolicy());
    
    /**
     * The base already ends with the query "?1=1", so every parameter appended later can start
     * with "&".
     */
    private static String TRACKERBASEURL = "http://tracker.shop.example/tracker/newInfo.do?1=1";
    
    /**
     * 统计请求线程队列
     * @param url
     */
    private static void track(final String url) {

        // Returns at once; the GET runs on a pool thread, or on the caller when the pool and queue
        // are full.
        exec.execute(new Runnable() {
            @Override
            public void run() {
                trackTask(url);
            }
        });

    }

    /**
     * 统计请求执行函数(网络请求)
     * @param url
     */
    private static void trackTask(String url) {

        // A URL that StringUtils.isEmpty reports as empty sends nothing.
        if (!StringUtils.isEmpty(url)) {
            LogUtils.e("url==="+URLDecoder.decode(url));
            BasicHttpParams httpParams = new BasicHttpParams();
            /** 设置连接超时时间 */
            HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
            /** 设置请求超时时间 */
            HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
            // A new client is made for each request and its connection manager is shut down in
            // finally, so no connection is reused across calls.
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            // 设置用户ID
            BasicClientCookie cookie = new BasicClientCookie("u_uid", spu.getUserId());
            cookie.setDomain("tracker.shop.example");
            cookie.setPath("/");
            httpClient.getCookieStore().addCookie(cookie);
            
            // Registers an "easy" spec based on BrowserCompatSpec whose validate is empty, so
            // cookies are not rejected by its checks; the parameter set below makes the client use
            // this spec.
            httpClient.getCookieSpecs().register("easy", new CookieSpecFactory() {
                
                @Override
                public CookieSpec newInstance(final HttpParams arg0) {
                    return new BrowserCompatSpec() { 
                       
                        @Override
                        public void validate(Cookie arg0, CookieOrigin arg1) throws MalformedCookieException { 
                            
                        }
                    };
                }
            });
            
            httpClient.getParams().setParameter("http.protocol.cookie-policy", "easy");
           
            try {
                HttpGet httpRequest = new HttpGet(url);
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                if (httpResponse != null) {
                    StatusLine status = httpResponse.getStatusLine();
                    // Only a 200 status is logged; other statuses and caught exceptions are not
                    // reported to callers, which have already returned.
                    if (status != null && status.getStatusCode() == 200) {
                        LogUtils.e("统计成功");
                    } 
                } 
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }

    }
    
    
    /**
     * 根据个参数组包浏览页面分析字符串，接收统计信息
     * @param w_pt
     * @param w_pv
     * @param w_rpt
     * @param w_rpv
     * @param b_oc
     * @param b_pyi
     * @param w_tpa
     * @param w_tpi
     */
    public static void track(String w_pt, String w_pv, String w_rpt, String w_rpv,
            String b_oc, String b_pyi, String w_tpa, String w_tpi) {
        // Same as the full overload with w_tpc set to an empty string.
        track(w_pt, w_pv, w_rpt, w_rpv, b_oc, b_pyi, w_tpa, w_tpi,"");
    }
    
    /**
     * 根据各个参数组包浏览页面分析字符串，接收统计信息
     * @param w_pt
     * @param w_pv
     * @param w_rpt
     * @param w_rpv
     * @param b_oc
     * @param b_pyi
     * @param w_tpa
     * @param w_tpi
     * @param w_tpc
     */
    public static void track(String w_pt, String w_pv, String w_rpt, String w_rpv,
            String b_oc, String b_pyi, String w_tpa, String w_tpi, String w_tpc) {
        //1. 缓存in pageId  +  page value 作为上一页面的page id + value。
        if (StringUtils.isEmpty(w_rpt)) {
            // With no referrer given, the previously stored page type becomes this call's referrer
            // and this page's type is stored for the next call; an explicit referrer leaves the
            // stored value untouched.
            w_rpt = spu.getReferPageType();
            spu.put(Tracker.REFER_PAGE_TYPE, w_pt);
        }
        if (StringUtils.isEmpty(w_rpv)) {
            w_rpv = spu.getReferPageValue();
            spu.put(Tracker.REFER_PAGE_VALUE, w_pv);
        }
        
        //取本次的tpa，或取上次的tpa 做为 本次的tpa。
        String _w_tpa = w_tpa;
        String _w_tpi = w_tpi;
        // Empty tpa or tpi fall back to the cached values read from spu.
        if (StringUtils.isEmpty(_w_tpa)) {
            _w_tpa = spu.getCacheTpa();
        }
        if (StringUtils.isEmpty(_w_tpi)) {
            _w_tpi = spu.getCacheTpi();
        }
        //2. 取 上次的in pageId 作为上页面ID。
        final String in_pageId = spu.getCachePageId();
        // A cached page id overrides the referrer type, but only when a referrer was already
        // found; if both the argument and the stored referrer are empty, w_rpt stays empty and is
        // sent as 0.
        if (!StringUtils.isEmpty(in_pageId) && !StringUtils.isEmpty(w_rpt)) {
          w_rpt = in_pageId;
        }
        
        final String u_uid = spu.getUserId();//用户ID
        final String guid = DeviceInfoUtils.getUUid(MyApplication.getInstance());
        final String sessionId = spu.getCommonticket();
        final String u_cm = String.valueOf(spu.getMerchantId());
        final String s_ctv = DeviceInfoUtils.getVersionString(MyApplication.getInstance());//客户端版本
       
        // Example: u_uid 7, w_pt home, guid g1, no session, empty referrer and values, merchant 5
        // and version 2.1 give
        // {u_uid=7|w_pt=home|guid=g1|w_rpt=0|w_pv=0|w_rpv=0|u_cm=5|s_ct=sellerapp|s_pt=MODEL|s_ctv=2.1|}.
        // Empty optional fields are omitted, w_rpt, w_pv and w_rpv default to 0, and s_ctv is
        // written even when empty.
        final String bd = "{" + 
                (StringUtils.isEmpty(u_uid) ? "" : ("u_uid=" + u_uid + "|"))  +  
                (StringUtils.isEmpty(w_pt) ? "" : ("w_pt=" + w_pt + "|"))  +   //页面标识名称
                (StringUtils.isEmpty(guid) ? "" : ("guid=" + guid + "|"))  +  //用户唯一标识
                (StringUtils.isEmpty(sessionId) ? "" : ("sessionId=" + sessionId + "|"))  +  //用户sessionId
                (StringUtils.isEmpty(w_rpt) ? "w_rpt=0|" : ("w_rpt=" + w_rpt + "|"))  +  // 上页面流转标识,页面ID（首页默认值为0）
                (StringUtils.isEmpty(w_pv) ? "w_pv=0|" : ("w_pv=" + w_pv + "|"))  +  //页面标识值
                (StringUtils.isEmpty(w_rpv) ? "w_rpv=0|" : ("w_rpv=" + w_rpv + "|"))  +  //上页面流转标识值,非首页
                (StringUtils.isEmpty(u_cm) ? "" : ("u_cm=" + u_cm + "|"))  +  // 商户ID
                (StringUtils.isEmpty(b_oc) ? "" : ("b_oc=" + b_oc + "|"))  +  // 商品编号  端外字段，提供端提供采集
                "s_ct=sellerapp|" + // 渠道来源标识（sellerapp为商家app，buyerapp为买家app）
                "s_pt=" + Build.MODEL + "|" + // 手机型号（端外字段，提供端提供采集）
                "s_ctv=" + s_ctv + "|" + // 客户端版本，端外字段，提供端提供采集
                (StringUtils.isEmpty(b_pyi) ? "" : ("b_pyi=" + b_pyi + "|"))  +
                (StringUtils.isEmpty(_w_tpa) ? "" : ("w_tpa=" + _w_tpa + "|"))  + //标签属性 标签由tag命名空间划分，关联标签由label命名空间划分
                (StringUtils.isEmpty(_w_tpi) ? "" : ("w_tpi=" + _w_tpi + "|"))  + //资源id 商品ID为以g(goods)开头的封装字符,促销活动ID为以a(acticity)开头的封装字符
               
                "}";
        
        try {
            // The URL is built on a separate thread, so the display lookup stays off the caller's
            // thread; the catch only covers starting that thread.
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    // Underscores in the display string become '*' before it is placed in the URL
                    // without encoding.
                    String s_rst = DeviceInfoUtils.getDisplay(MyApplication.getInstance()).replace("_", "*");
                    // Only bd and the OS release are URL-encoded; s_iev carries the lower-cased
                    // client version and is left out when that version is empty.
                    String uriAPI = TRACKERBASEURL +
                            (StringUtils.isEmpty(s_ctv) ? "" : ("&s_iev=" + s_ctv.toLowerCase())) + //端外字段，提供端提供采集  //用户端内核标识
                            "&s_plt=androidSystem" +  //端外字段，提供端提供采集  //终端操作系统
                            URLEncoder.encode(android.os.Build.VERSION.RELEASE) +  
                            "&s_rst=" + s_rst +  //端外字段，提供端提供采集  //屏幕分辨率
                            "&bd=" + URLEncoder.encode(bd);  
                    
                    track(uriAPI);
                    // Runs as soon as the request is queued, not when it completes.
                    clearCache();
                }
            }).start();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    protected static void trackPage(String pageTypeId){
        // Sends only a page type with b_pyi set to 1, leaving every other field to the fallbacks
        // in track.
        track(pageTypeId, null, null, null, null, "1", null, null, null);
    }
    
    protected static void trackPage(String pageTypeId,String tpa){
        // Like the one-argument form but also passes a tag attribute.
        track(pageTypeId, null, null, null, null, "1", tpa, null, null);
    };
    
    /**
     * Stores the page id, tpa and tpi that a later track call reads as its referrer id and as
     * fallback tpa and tpi.
     */
    protected static void putCachedValue(String page_id,String tpa,String tpi){
          spu.setCachePageId(page_id);
          spu.setCacheTpa(tpa);
          spu.setCacheTpi(tpi);
    }
    
    /**
     * Removes the cached page id, tpa and tpi keys through spu's editor.
     */
    protected static void clearCache(){
        spu.getEditor().remove(CACHED_PAGE_ID);
        spu.getEditor().remove(CACHED_TPA);
        spu.getEditor().remove(CACHED_TPI);
    }
}
