/*
 * Runs a sticky background service that watches for network connectivity changes from onCreate
 * until onDestroy. Each time an available active network appears, it sends a store-info request
 * and runs auto-login if the reply carries the EXCEPTION code. It then marks the user online in
 * preferences, restarts the message service when the stored user's push flag is 0, and broadcasts
 * the online status. onCreate sets up the preferences and database handles before registering the
 * receiver, because the receiver reads both.
 */
package com.solnodor.sellersbussiness.butler.common.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.im.bean.vo.UserStatus;
import com.solnodor.sellersbussiness.butler.login.biz.LoginManager;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.parsers.CommonParse;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import java.util.Map;

/**
 * 监听网络状态变化，网络可用时重新激活会话并启动消息服务
 */
public class NetworkStateListenService extends Service {
    private static final String tag = "com.solnodor.sellersbussiness.service.NetworkStateListenService";
    /**
     * Holds the latest active network info and is overwritten on every connectivity broadcast.
     */
    private NetworkInfo info;
    private Context mContext = this;
    private DbUtils db;
    private SharePreferenceUtil spu;

    /**
     * Handles each CONNECTIVITY_ACTION broadcast; when no network is active or it is unavailable,
     * only a log line is written.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();// 获取网络状态变化的请求
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(tag, "Network state changed");
                connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);// 创建ConnectivityManager对象
                info = connectivityManager.getActiveNetworkInfo();// 获取NetworkInfo对象
                if (info != null && info.isAvailable()) {// 判断有无网络
                    String name = info.getTypeName();// 获取网络类型（WIFI or
                    // mobile）
                    Log.d(tag, "Network available");
                    Log.d(tag, "Network TYPE:" + name);
                    // The store-info request is started before the status is marked online, and
                    // its reply is handled only in the task callback.
                    activate(context);
                    spu.setUserStatus(UserStatus.online.getUserStatus());

                    // Looks up the user row by the stored user id; a DbException is logged and
                    // leaves user null.
                    User user = null;
                    try {
                        user = db.findFirst(Selector.from(User.class).where("userId", "=",
                                spu.getUserId()));
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage());
                    }

                    // The message service is restarted only for a found user whose push flag is 0;
                    // a missing row or any other flag value leaves it alone.
                    if (user != null && user.getPushFlag() == 0) {
                        // 重启消息服务
                        GetMsgService.startService(context);
                    }
                    // 发送用户状态
                    // 发送广播，接收就用
                    Intent broadCast = new Intent();
                    broadCast.setAction("com.solnodor.sellersbussiness.status");
                    broadCast.putExtra("userstatus", UserStatus.online.getUserStatus());
                    context.sendBroadcast(broadCast);
                } else {
                    Log.d(tag, "Network unavailable");
                }
            }
        }
    };
    private ConnectivityManager connectivityManager;

    /**
     * Sends the merchant id from the "userinfo" preferences and acts on the reply only in the case
     * checked below.
     */
    private void activate(Context context) {
        // 每次联网 都调用这个方法
        SharePreferenceUtil spu = new SharePreferenceUtil(this, "userinfo");
        Map<Object, Object> paramMap = new ArrayMap<Object, Object>();
        paramMap.put("merchantId", spu.getMerchantId());
        BaseTask baseTask = new BaseTask(this, "http://seller.shop.example/app/home/getStoreInfo.do",
                paramMap, new CommonParse(),
                new BaseTask.ResultCallBack() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void ComTaskResult(Object bean) {
                        try {
                            // 返回-999时自动重新登录
                            if (bean != null && ((CommonBean) bean).getCode() != BulterResponseCode.SUCCESS.code()) {
                                if (((CommonBean) bean).getCode() == BulterResponseCode.EXCEPTION.code()) {
                                    LoginManager.getInstance(context).autoLogin(null);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                    }
                });
        baseTask.execute();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter mFilter = new IntentFilter();
        // The preferences and database handles must be set before registration, since the receiver
        // uses both as soon as a broadcast arrives.
        spu = new SharePreferenceUtil(this, "userinfo");
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        db = DbKit.getDatabase();
        registerReceiver(mReceiver, mFilter);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, so monitoring
        // resumes. On such a restart the intent may be null, and it is not used here.
        return Service.START_STICKY;
    }

    /**
     * start and startService build the same explicit intent, and so do stop and stopService.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, NetworkStateListenService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, NetworkStateListenService.class));
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, NetworkStateListenService.class);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, NetworkStateListenService.class);
        context.stopService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate so that no callbacks reach the service after
        // it ends.
        unregisterReceiver(mReceiver);
    }

}
