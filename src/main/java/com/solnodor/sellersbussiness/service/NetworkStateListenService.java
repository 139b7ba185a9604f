/*
 * Listens for connectivity changes for as long as the service lives and keeps itself running.
 * onCreate registers NetworkChangeReceiver for CONNECTIVITY_ACTION. onDestroy unregisters it and
 * at once starts the service again, so stop only replaces the running instance with a new one.
 * loadStoreInfo sends a store-info request for the saved merchant and passes the result to a
 * NetworkStoreInfoCallback built with this service and the given context.
 */
package com.solnodor.sellersbussiness.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.lidroid.xutils.DbUtils;
import com.solnodor.sellersbussiness.net.HttpRequestTask;
import com.solnodor.sellersbussiness.parse.parser.PromotionDetailParser;
import com.solnodor.sellersbussiness.util.UserPrefs;

import java.util.HashMap;
import java.util.Map;

public class NetworkStateListenService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, NetworkStateListenService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, NetworkStateListenService.class));
    }

    ConnectivityManager connectivityManager;
    DbUtils dbUtils;
    private Context context = this;

    private BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);

    NetworkInfo networkInfo;

    UserPrefs userPrefs;

    /**
     * The merchant id is read fresh from the userinfo preferences on each call; context2 is passed
     * to the callback unchanged.
     */
    final void loadStoreInfo(final Context context2) {

        UserPrefs prefs = new UserPrefs(this, "userinfo");
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put("merchantId", prefs.getMerchantId());
        HttpRequestTask task = new HttpRequestTask(this, "http://seller.example/app/home/getStoreInfo.do", map,
                new PromotionDetailParser(), new NetworkStoreInfoCallback(this, context2));
        task.send(new String[0]);

    }

    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter si = new IntentFilter();

        userPrefs = new UserPrefs(this, "userinfo");

        // 网络状态广播：android.net.conn.CONNECTIVITY_CHANGE
        si.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        dbUtils = DbUtils.create(context);
        registerReceiver(networkReceiver, si);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so each instance holds
        // exactly one registration.
        unregisterReceiver(networkReceiver);

        // 保持服务常驻
        start(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed; the value
        // returned by super is not used.
        return START_STICKY;
    }
}
