/*
 * Polls the store-info endpoint on a fixed schedule for as long as the alarm set by startService
 * stays armed. Each alarm delivery starts this service. onStartCommand spawns a short thread that
 * posts an empty message to a handler on the main looper, and the handler builds and runs a
 * BaseTask for the current merchant. The task's result goes to PollingStoreInfoCallback, which
 * triggers an automatic login when the response code equals BulterResponseCode.EXCEPTION.
 * stopService cancels the alarm only when it is given the same service class and action that
 * startService used.
 */
package com.solnodor.sellersbussiness.butler.common.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.login.biz.LoginManager;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.parsers.CommonParse;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import java.util.HashMap;
import java.util.Map;

public class UserOnlinePolingService extends Service {
    public static void startService(Context context, int time, Class<?> service, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, service);
        intent.setAction(action);
        // Request code 0 with FLAG_UPDATE_CURRENT makes an equal intent resolve to the same
        // PendingIntent. That lets stopService, given the same service and action, cancel it.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The first delivery is due at once and then repeats every time seconds; for example, time
        // 30 gives an interval of 30000 ms. ELAPSED_REALTIME does not wake a sleeping device, so a
        // delivery that falls due during sleep waits until the device wakes. The product is
        // computed in int, so time must stay below about 2147483 for the interval to stay
        // positive.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), time
                * 1000, pendingIntent);
    }

    /**
     * Cancels the repeating alarm but does not stop an instance of the service that is already
     * running.
     */
    public static void stopService(Context context, Class<?> service, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, service);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * The handler is bound to the main looper in its constructor, so messages sent from
     * PollingThread are handled on the main thread.
     */
    Handler handler = new PollingHandler(this);

    public void requestStoreInfo() {

        // The merchant id is read from the userinfo preferences on every poll, so a change of
        // merchant takes effect from the next alarm.
        SharePreferenceUtil prefs = new SharePreferenceUtil(this, "userinfo");
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put("merchantId", prefs.getMerchantId());
        BaseTask task = new BaseTask(this, "http://seller.example/app/home/getStoreInfo.do", map,
                new CommonParse(), new PollingStoreInfoCallback(this));

        task.execute(new String[0]);

    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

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

        // START_NOT_STICKY means the system does not recreate the service if it is killed; the
        // next alarm starts it again.
        new PollingThread(this).start();
        return START_NOT_STICKY;

    }

    /** Runs requestStoreInfo on the main thread, where BaseTask must start. */
    private static class PollingHandler extends Handler {
        private final UserOnlinePolingService service;

        PollingHandler(UserOnlinePolingService service) {
            super(Looper.getMainLooper());
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            service.requestStoreInfo();
        }
    }

    /** One poll: hands the request over to the service's handler. */
    private static class PollingThread extends Thread {
        private final UserOnlinePolingService service;

        PollingThread(UserOnlinePolingService service) {
            this.service = service;
        }

        @Override
        public void run() {
            service.handler.sendEmptyMessage(0);
        }
    }

    /** Code -999 means the ticket is no longer valid: log in again, as NetworkStateListenService does. */
    private static class PollingStoreInfoCallback implements BaseTask.ResultCallBack {
        private final Context context;

        PollingStoreInfoCallback(Context context) {
            this.context = context;
        }

        @Override
        public void ComTaskResult(Object bean) {
            // A null result is ignored. A non-null one is cast to CommonBean, so the cast relies
            // on the parser given to BaseTask producing that type.
            if (bean != null && ((CommonBean) bean).getCode() == BulterResponseCode.EXCEPTION.code()) {
                LoginManager.getInstance(context).autoLogin(null);
            }
        }
    }

}
