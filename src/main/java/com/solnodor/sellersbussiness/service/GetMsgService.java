/*
 * Keeps a background message receiver alive and turns received chat messages into entities for
 * display. onStartCommand launches an AppState runnable with a MsgReceiveCallback on a new thread
 * when AppState.running is false. It also clears AppState.allowExit, so a later destroy restarts
 * the service instead of tearing it down. onDestroy reads that static flag to choose between
 * teardown and restart. buildChatMsg and showForegroundNotification use fields set in onCreate.
 */
package com.solnodor.sellersbussiness.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.solnodor.sellersbussiness.activity.MainActivity;
import com.solnodor.sellersbussiness.application.MyApplication;
import com.solnodor.sellersbussiness.bean.im.ChatMessageBean;
import com.solnodor.sellersbussiness.bean.im.SendType;
import com.solnodor.sellersbussiness.chat.ChatManager;
import com.solnodor.sellersbussiness.entities.ChatMsgEntity;
import com.solnodor.sellersbussiness.entities.RecentContractsEntity;
import com.solnodor.sellersbussiness.msg.AppState;
import com.solnodor.sellersbussiness.util.LogUtil;
import com.solnodor.sellersbussiness.util.UserPrefs;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetMsgService extends Service {

    public static void start2(Context context) {
        context.startService(new Intent(context, GetMsgService.class));
    }

    MyApplication application;
    DbUtils dbUtils;
    Context context = this;
    Notification notification;

    NotificationManager notificationManager;
    UserPrefs userPrefs;

    /**
     * Registered for the back-key action in onCreate and unregistered only on the allowExit path
     * of onDestroy.
     */
    private BroadcastReceiver backKeyReceiver = new BackKeyReceiver(this);

    Handler handler = new MsgHandler(this);

    /**
     * Posts an ongoing notification under id 0, the id that onDestroy cancels. It reads userPrefs
     * and notificationManager, so onCreate must have run first.
     */
    final void showForegroundNotification() {

        long when = System.currentTimeMillis();
        // 通知图标资源
        notification = new Notification(2130837760, "", when);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.contentView = null;

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, userPrefs.getDisplayName(), "店铺助手正在后台运行", contentIntent);
        notificationManager.notify(0, notification);
    }

    /**
     * Returns null, not an empty builder, for null or empty input, so callers must handle null.
     */
    public SpannableStringBuilder replaceEmojiTags(String string) {
        SpannableStringBuilder spannableString = null;
        if (TextUtils.isEmpty(string)) {
            return spannableString;
        }
        spannableString = new SpannableStringBuilder(string);
        LogUtil.debug("content=========" + string);
        java.util.regex.Pattern pattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
        java.util.regex.Matcher matcher = pattern.matcher(string);
        while (matcher.find()) {
            String group = matcher.group();
            try {
                // Only tags whose text contains both em/ and .gif are replaced. The id is the text
                // between them, so a src ending in em/12.gif gives 12 and is replaced by
                // ChatManager.emojiTexts.get(12).
                if (group.indexOf("em/") != -1) {// 有表情标记
                    if (group.indexOf(".gif") != -1) {// 有gif表情标记
                        String emojiId = group.substring(group.indexOf("em/") + 3, group.indexOf(".gif"));
                        String wobf = ChatManager.emojiTexts.get(Integer.parseInt(emojiId));
                        spannableString.replace(matcher.start(), matcher.end(), wobf);
                        // The replacement changes the text length and shifts later offsets, so the
                        // matcher is rebuilt on the new text and the search starts over; the
                        // replaced tag is gone and is not found again.
                        matcher = pattern.matcher(spannableString.toString());
                    }
                }
            } catch (Exception e) {
                LogUtil.error(e.getMessage(), e);
            }
        }
        return spannableString;
    }

    public ChatMsgEntity buildChatMsg(ChatMessageBean bean) {

        // Messages sent from customer to CSR get 0; any other send type gets 1.
        int fromto = 0;
        if (bean.sendType == SendType.customerToCSR) {
            fromto = 0;
        } else {
            fromto = 1;
        }
        ChatMsgEntity entity = new ChatMsgEntity();
        entity.setMessage(bean.messageBody);
        entity.setFromOrTo(fromto);
        entity.setTime(new Date());
        entity.setDate(bean.sendTime);
        entity.setFileType(bean.fileType);
        entity.setFileName(bean.fileName);
        entity.setCustomerId(bean.customerId);
        entity.setUserId(userPrefs.getUserId());
        entity.setCustomerId(bean.customerId);
        entity.setMsgId(bean.msgId);

        try {
            // Finds the recent-contact row whose csrId is the current user and whose userId is the
            // message's customer; only the first match supplies the logo.
            Selector selector2 = Selector.from(RecentContractsEntity.class).where("csrId", "=", userPrefs.getUserId())
                    .and("userId", "=", bean.customerId);

            RecentContractsEntity rece = dbUtils.findFirst(selector2);

            if (rece != null) {
                entity.setLogoUrl(rece.getLogoUrl());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        entity.setOnline(true);

        return entity;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter si = new IntentFilter();
        si.addAction("com.solnodor.sellersbussiness.backKey");
        registerReceiver(backKeyReceiver, si);

        dbUtils = DbUtils.create(context);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        application = (MyApplication) getApplicationContext();
        application.setNotificationManager(notificationManager);
        userPrefs = new UserPrefs(this, "userinfo");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On the restart path the receiver stays registered and notification 0 is kept. allowExit
        // is set to true before the restart, and the new instance's onStartCommand clears it again
        // only if AppState.running is false.
        if (AppState.allowExit) {
            unregisterReceiver(backKeyReceiver);
            notificationManager.cancel(0);
            stopSelf();
        } else {
            // 非主动退出时重新启动服务
            AppState.allowExit = true;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            intent.setClass(this, GetMsgService.class);
            startService(intent);

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The running check and the thread launch happen under one lock on AppState.class, so two
        // start commands cannot interleave between them.
        synchronized (AppState.class) {
            if (!AppState.running) {
                AppState.allowExit = false;
                new Thread(new AppState(context, new MsgReceiveCallback(this))).start();
            }
        }
        return START_STICKY;
    }

}
