package com.solnodor.sellersbussiness.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.solnodor.sellersbussiness.net.HttpRequestTask;
import com.solnodor.sellersbussiness.parse.parser.PromotionDetailParser;
import com.solnodor.sellersbussiness.util.UserPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Service started by a repeating alarm. Each start command runs a PollingThread and asks for no
 * restart.
 */
public class UserOnlinePolingService extends Service {
    /**
     * time is in seconds: 30 gives a 30000 ms interval. The first alarm fires at once, on elapsed
     * time, which does not wake the device.
     */
    public static void startAlarm(Context context, int time, Class<?> service, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, service);
        intent.setAction(action);
        // Request code 0 with FLAG_UPDATE_CURRENT makes an equal intent resolve to the same
        // PendingIntent. That lets cancelAlarm, given the same service and action, cancel it.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), time
                * 1000, pendingIntent);
    }

    public static void cancelAlarm(Context context, Class<?> service, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, service);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    Handler handler = new PollingHandler(this);

    /**
     * Asks for store info for the stored merchantId; the reply goes to PollingStoreInfoCallback.
     */
    public void requestStoreInfo() {

        UserPrefs prefs = new UserPrefs(this, "userinfo");
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put("merchantId", prefs.getMerchantId());
        HttpRequestTask task = new HttpRequestTask(this, "http://seller.example/app/home/getStoreInfo.do", map,
                new PromotionDetailParser(), new PollingStoreInfoCallback(this));

        task.send(new String[0]);

    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * super.onCreate is not called here.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("Service:onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        new PollingThread(this).start();
        // START_NOT_STICKY: after a kill, the next alarm starts the service again instead of the
        // system.
        return START_NOT_STICKY;

    }

}
