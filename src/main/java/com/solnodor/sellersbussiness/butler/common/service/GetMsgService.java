/*
 * Keeps a single background message-fetching thread (ChatRunnable) alive and routes each batch of
 * chat messages it delivers. The thread reports every batch to ChatMessageListener, which posts
 * customer messages and parsed order or product messages on EventBus. It then either broadcasts
 * the whole batch inside the app, when the screen is on and the app is not in the background, or
 * hands it to the main-thread handler. The handler stores each message, updates the talk record
 * and recent contact rows, plays a sound and posts the unread notification. The static
 * ChatRunnable.isRunning and isStop flags control thread start and the restart in onDestroy, and
 * notification id 0 is shared by the unread notification and the ongoing "running in background"
 * notification.
 */
package com.solnodor.sellersbussiness.butler.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.message.OrderMessageHandle;
import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.ContactBuyerUtil;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMessageBean;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.ChatMessageResult;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.butler.im.bean.vo.OrderOrProductBuryMessage;
import com.solnodor.sellersbussiness.butler.im.bean.vo.SendType;
import com.solnodor.sellersbussiness.butler.im.bean.vo.UserStatus;
import com.solnodor.sellersbussiness.butler.im.biz.ChatFaceConstant;
import com.solnodor.sellersbussiness.butler.im.biz.ChatRunnable;
import com.solnodor.sellersbussiness.butler.im.biz.MessageListener;
import com.solnodor.sellersbussiness.platform.bean.model.TranObject;
import com.solnodor.sellersbussiness.platform.util.DateUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 非免打就开服务去获取消息
 */
public class GetMsgService extends Service {
    /**
     * The service itself, used as the Context for toasts, the media player, pending intents and
     * the power manager lookup.
     */
    private Context mContext = this;
    private NotificationManager mnotificationManager;
    private Notification mNotification;
    /**
     * The only what value the handler acts on; any other message is ignored.
     */
    private static final int MSG = 1;
    /**
     * Backed by the "userinfo" preferences; supplies the current user id (stored as csrId), login
     * name, background flag and user status, and is only usable after onCreate has run.
     */
    private SharePreferenceUtil spu;
    private MyApplication application;
    /**
     * Every read and write of chat records, talk records and recent contacts in this service goes
     * through this one instance, set in onCreate.
     */
    private DbUtils db;

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册得到退出键广播的接收器
        IntentFilter filter = new IntentFilter();
        // Broadcasts with this action reach backKeyReceiver, which shows the ongoing background
        // notification.
        filter.addAction("com.solnodor.sellersbussiness.backKey");
        registerReceiver(backKeyReceiver, filter);
        db = DbKit.getDatabase();
        mnotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The application object also holds the unread message counter that the handler reads and
        // raises.
        application = (MyApplication) getApplicationContext();//获取全局状态数据
        application.setMnotificationManager(mnotificationManager);//把notificationManager放进去
        spu = new SharePreferenceUtil(this, "userinfo");
    }

    /**
     * 如果消息线程未在运行，则启动新线程获取消息
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The isRunning check and the thread start happen under the ChatRunnable class monitor, so
        // a repeated start command does not launch a second fetching thread while one is marked as
        // running.
        synchronized (ChatRunnable.class) {
            if (!ChatRunnable.isRunning) {
                // Clears any stop request left by onDestroy before the new thread begins.
                ChatRunnable.isStop = false;
                new Thread(new ChatRunnable(mContext, new ChatMessageListener())).start();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which together
        // with onDestroy keeps fetching going.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isStop already true means a stop was requested, so the service tears down; otherwise it
        // flags the running thread to stop and starts a fresh copy of itself.
        if (ChatRunnable.isStop) {
            unregisterReceiver(backKeyReceiver);
            // 通知消失
            mnotificationManager.cancel(0);
            this.stopSelf();
        } else {
            // 在銷毀的時候創建一個新的服務，盡量讓服务一直運行
            ChatRunnable.isStop = true;
            try {
                // Blocks the calling thread for 100 ms between raising the stop flag and
                // requesting the restart.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(this, GetMsgService.class);
            startService(serviceIntent);
        }
    }

    /**
     * 处理收到的消息：前台亮屏时发广播，否则交给handler显示通知
     */
    class ChatMessageListener implements MessageListener {

        @Override
        public void message(TranObject msg) {
            // A null batch is how the fetching thread signals a failed request, so the user is
            // told to check the network.
            if (msg == null) {
                ToastUtils.showToast(mContext, "您的网络不通，请检查网络情况!!");
            } else {
                List<ChatMessageBean> customerToMerchantMsg = extractChatMsg(msg);
                // Any message sent from a customer in this batch switches the stored user status
                // to online.
                if (customerToMerchantMsg.size() > 0) {
                    // 用户的状态变成在线
                    spu.setUserStatus(UserStatus.online.getUserStatus());
                }
                for (ChatMessageBean cmb : customerToMerchantMsg) {
                    // Each customer-to-CSR message is posted as its own event, in batch order.
                    EventBus.getDefault().post(new FlightMsgTipService.NewMsgEvent(cmb));
                }

                List<ChatMessageBean> chatOrderMsg = extractOrderMsg(msg);
                for (ChatMessageBean cmb : chatOrderMsg) {
                    // Order messages with an empty body carry nothing to parse and are skipped.
                    if (TextUtils.isEmpty(cmb.messageBody)){
                        continue;
                    }
                    //解析顾客返回商品或者订单消息
                    OrderOrProductBuryMessage orderOrProductBuryMessage = new OrderOrProductBuryMessage();
                    boolean parsed = orderOrProductBuryMessage.messageParse(cmb.messageBody);
                    if (parsed){
                        // Posted sticky, so a subscriber that registers later still receives the
                        // most recent parsed order or product message.
                        EventBus.getDefault().postSticky(orderOrProductBuryMessage);
                    }else {
                        Log.e("MessageParse", "顾客正在查看的商品或者订单消息解析失败" + cmb.messageBody);
                    }
                }
                // 空闲推送消息到handle
                PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                // The batch goes to the open screens only when the screen is on and the app is not
                // flagged as in the background; otherwise it takes the notification path through
                // the handler.
                if (manager.isScreenOn() && !spu.getIsOnBack()) {
                    // 发送广播，接收消息才用
                    Intent broadCast = new Intent();
                    broadCast.setAction("com.solnodor.sellersbussiness.message");
                    // Limiting the package and requiring Constants.MESSAGE_PERMISSION keeps the
                    // broadcast within this app and its permission holders.
                    broadCast.setPackage(mContext.getPackageName());
                    broadCast.putExtra("chatmessage", msg);
                    sendBroadcast(broadCast, Constants.MESSAGE_PERMISSION);
                } else {
                    // The handler is created during field initialization of the service, so it
                    // runs on the main looper and the batch crosses over from the fetching thread
                    // here.
                    Message message = handler.obtainMessage();
                    message.what = MSG;
                    message.getData().putSerializable("msg", msg);
                    handler.sendMessage(message);
                }
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG:
                    // The unread count is read once before the loop, so every callback sets the
                    // same total. For example, with 3 unread and a batch of 2 messages the count
                    // becomes 5, however many callbacks run, and system push messages are included
                    // in msgCount.
                    int newChatMessage = application.getMessageNum();
                    @SuppressWarnings("unchecked")
                    TranObject<ChatMessageResult> tranObject = (TranObject<ChatMessageResult>) msg
                            .getData().getSerializable("msg");
                    if (tranObject != null && tranObject.object.msgs.size() > 0) {
                        // The ticker text always shows the body of the batch's last message,
                        // whatever message triggered the callback.
                        String content = tranObject.object.msgs.get(tranObject.object.msgs.size() - 1).messageBody;
                        String customerId = tranObject.object.msgs.get(0).customerId;
                        final int msgCount = tranObject.object.msgs.size();
                        for (int i = 0; i < tranObject.object.msgs.size(); i++) {
                            ChatMessageBean cmb = tranObject.object.msgs.get(i);
                            // 订单推送消息单独处理
                            if (cmb.messageType == MessageType.SYSTEM_PUSH_MSG) {
                                OrderMessageHandle orderMessageHandle = new OrderMessageHandle(
                                        application);
                                orderMessageHandle.sendNotification(cmb);
                                continue;
                            }
                            final ChatMsgEntity chatMsgEntityTemp = getChatInfo(cmb);
                            // 插入到流水表中
                            try {
                                // Each non-push message is saved to the chat flow table before the
                                // contact lookup; a failed save is only logged and processing
                                // continues.
                                db.saveBindingId(chatMsgEntityTemp);
                            } catch (DbException e2) {
                                e2.printStackTrace();
                            }
                            // Only messages from a customer play the sound; each plays on its own
                            // MediaPlayer, which releases itself when playback completes.
                            if (cmb.sendType == SendType.customerToCSR) {
                                // 播放声音
                                MediaPlayer player = MediaPlayer.create(mContext,
                                        R.raw.gj_sound_ticktock);
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });
                                player.start();
                            }
                            // contactBuyer supplies the recent contact entity for this message,
                            // and all further record and notification work happens inside its
                            // callback.
                            ContactBuyerUtil.getInstance(getApplicationContext()).contactBuyer(cmb,
                                    new ContactBuyerUtil.ChatCallback() {

                                        @Override
                                        public void handle(final RecentContractsEntity user, ChatMessageBean cmb) {
                                            TalkRecordsEntity tr = null;
                                            try {
                                                // A talk record is identified by the current user id
                                                // as csrId plus the customer's user id; a lookup
                                                // failure leaves tr null, so a new record is
                                                // created.
                                                tr = db.findFirst(Selector
                                                        .from(TalkRecordsEntity.class)
                                                        .where("csrId", "=", spu.getUserId())
                                                        .and("userId", "=", user.getUserId()));
                                            } catch (DbException e1) {
                                                e1.printStackTrace();
                                            }

                                            TalkRecordsEntity talkRecordsEntity = new TalkRecordsEntity();

                                            // A new conversation starts with one unread message;
                                            // an existing one has its last message, time and file
                                            // info replaced and its unread count raised by one, so
                                            // 4 becomes 5.
                                            if (tr == null) {
                                                talkRecordsEntity.setUserId(cmb.customerId);
                                                talkRecordsEntity.setUerName(user.getUerName());
                                                talkRecordsEntity.setCsrRemark(user.getCsrRemark());
                                                talkRecordsEntity.setDate(DateUtils.getDateEN());
                                                talkRecordsEntity.setLogoUrl(user.getLogoUrl());
                                                talkRecordsEntity.setTime(new Date());
                                                talkRecordsEntity.setCsrId(spu.getUserId());
                                                // 没有未读则添加默认
                                                talkRecordsEntity.setNoReadNum(1);
                                                talkRecordsEntity.setFileType(cmb.fileType);
                                                talkRecordsEntity.setFileName(cmb.fileName);
                                                talkRecordsEntity
                                                        .setLastNoReadMessage(cmb.messageBody);
                                                try {
                                                    db.saveBindingId(talkRecordsEntity);
                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                tr.setLastNoReadMessage(cmb.messageBody);
                                                tr.setTime(new Date());
                                                tr.setFileType(cmb.fileType);
                                                tr.setFileName(cmb.fileName);
                                                tr.setDate(DateUtils.getDateEN());
                                                tr.setNoReadNum(tr.getNoReadNum() + 1);
                                                try {
                                                    db.update(tr, null);
                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            try {
                                                // Recent contacts are upserted by the same csrId and
                                                // userId pair; an existing row lends its id and
                                                // csrId, so the update overwrites that row instead
                                                // of adding another.
                                                RecentContractsEntity rc = db
                                                        .findFirst(Selector
                                                                .from(RecentContractsEntity.class)
                                                                .where("userId", "=",
                                                                        user.getUserId())
                                                                .and("csrId", "=",
                                                                        spu.getUserId()));
                                                if (rc == null) {
                                                    // 如果最近联系人为null，添加一条
                                                    user.setOnline(true);
                                                    user.setCsrId(spu.getUserId());
                                                    user.setTime(new Date());
                                                    db.saveBindingId(user);
                                                } else {
                                                    user.setId(rc.getId());
                                                    user.setCsrId(rc.getCsrId());
                                                    user.setOnline(true);
                                                    user.setTime(new Date());
                                                    db.update(user, null);
                                                }

                                                // 没有跳转，显示通知栏
                                                String userName = spu.getLoginName();

                                                // 通知栏的滚动文字
                                                CharSequence tickerText;
                                                // 通知栏的标题
                                                CharSequence contentTitle = userName;
                                                ChatMessageBean cmbLast = tranObject.object.msgs
                                                        .get(tranObject.object.msgs
                                                                .size() - 1);
                                                // fileType 0 is handled as text: emoticon image tags
                                                // are turned back into face text by
                                                // deCodeFromServer, and Html.fromHtml then strips
                                                // the remaining markup. Type 1 shows an image label,
                                                // and any other type shows a file label.
                                                if (cmbLast.fileType == 0) {
                                                    tickerText = userName
                                                            + ":"
                                                            + Html.fromHtml(TextUtils.isEmpty(content) ? "" : deCodeFromServer(
                                                            content).toString());
                                                } else if (cmbLast.fileType == 1) {
                                                    tickerText = userName + ":[图片]";
                                                } else {
                                                    tickerText = userName + ":[文件]";
                                                }
                                                application.setMessageNum(newChatMessage
                                                        + msgCount);
                                                // The icon to use in the
                                                // notification bar. This icon
                                                // should be a transparent
                                                // image
                                                int icon = R.drawable.logo_middle;

                                                // The time that the event
                                                // occurred, expressed in
                                                // milliseconds since the epoch
                                                long when = java.lang.System.currentTimeMillis();

                                                // Here we set up the intent
                                                // which will be launched if
                                                // the user selects the
                                                // notification and pulls down
                                                // the notification shade
                                                mNotification = new Notification(icon, tickerText,
                                                        when);
                                                // FLAG_NO_CLEAR keeps the unread notification from
                                                // being removed by a clear-all action.
                                                mNotification.flags |= Notification.FLAG_NO_CLEAR;
                                                mNotification.contentView = null;
                                                Intent intent = new Intent(mContext,
                                                        MainActivity.class);
                                                PendingIntent contentIntent = PendingIntent
                                                        .getActivity(mContext, 0, intent, 0);

                                                // Now we set that intent as
                                                // the notification's content
                                                // intent
                                                // Set the info for the views
                                                // that show in the
                                                // notification panel.
                                                mNotification.setLatestEventInfo(mContext,
                                                        contentTitle, "您有"
                                                                + application.getMessageNum()
                                                                + "条未读消息", contentIntent);
                                                // 发出通知
                                                mnotificationManager.notify(0, mNotification);
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                        }
                    }
                    break;
            }
        }
    };

    /**
     * 得到可以展示的msg
     */
    public ChatMsgEntity getChatInfo(ChatMessageBean cmb) {
        // The source flag is 0 for a message from the customer and 1 for any other send type.
        int source = 1;
        // 来自用户
        if (cmb.sendType == SendType.customerToCSR) {
            source = 0;
        }
        ChatMsgEntity info = new ChatMsgEntity();
        info.setMessage(cmb.messageBody);
        info.setFromOrTo(source);
        info.setDate(cmb.sendTime);
        info.setFileType(cmb.fileType);
        info.setFileName(cmb.fileName);
        info.setCustomerId(cmb.customerId);
        info.setUserId(spu.getUserId());
        info.setCustomerId(cmb.customerId);
        info.setMsgId(cmb.msgId);
        try {
            // 取出该客户对应的最近联系人，使用其logo
            RecentContractsEntity rc = db.findFirst(Selector.from(RecentContractsEntity.class)
                    .where("csrId", "=", spu.getUserId()).and("userId", "=", cmb.customerId));
            if (rc != null) {
                info.setLogoUrl(rc.getLogoUrl());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // 默认设置成在线
        info.setOnline(true);
        return info;
    }

    /**
     * 截取服务器返回的消息 得到聊天消息
     */
    public List<ChatMessageBean> extractChatMsg(TranObject<ChatMessageResult> obj) {
        List<ChatMessageBean> result = new ArrayList<ChatMessageBean>();
        // A null batch or an empty message list gives an empty result, never null.
        if (obj != null && obj.object.msgs.size() > 0) {
            int msgCount = obj.object.msgs.size();
            for (int i = 0; i < msgCount; i++) {
                ChatMessageBean cmb = obj.object.msgs.get(i);
                // 识别是用户——>商家
                if (cmb.sendType == SendType.customerToCSR) {
                    result.add(cmb);
                }
            }
        }
        return result;
    }

    /**
     * 截取服务器返回的消息 得到订单与与商品信息
     */
    public List<ChatMessageBean> extractOrderMsg(TranObject<ChatMessageResult> obj) {
        List<ChatMessageBean> result = new ArrayList<ChatMessageBean>();
        if (obj != null && obj.object.msgs.size() > 0) {
            int msgCount = obj.object.msgs.size();
            for (int i = 0; i < msgCount; i++) {
                ChatMessageBean cmb = obj.object.msgs.get(i);
                // Selects messages by message type, not by sender, so order messages from either
                // direction are returned.
                if (cmb.messageType == MessageType.MESSAGETYPE_ORDER) {
                    result.add(cmb);
                }
            }
        }
        return result;
    }

    /**
     * 由于服务器上存储的消息是由html格式存储的，因此需要将其转换成正常格式后供用户阅读
     */
    public SpannableStringBuilder deCodeFromServer(String mesString) {
        // Empty input returns null, so callers must check for empty text before using the result.
        if (TextUtils.isEmpty(mesString)) {
            return null;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(mesString);
        // Matches a whole img tag whose src value is quoted with either single or double quotes;
        // m.group() returns the full tag text.
        String regex = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
        LogUtils.e("content=========" + mesString);
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(mesString);
        // 将表情
        // 的转义
        // 代码还原成表情
        while (m.find()) {// 遍历所有的表情的转义字符
            String tempText = m.group();
            try {
                // Only tags whose text contains both "em/" and ".gif" are treated as emoticons;
                // other img tags are left as they are.
                if (tempText.indexOf("em/") == -1 || tempText.indexOf(".gif") == -1) {
                    continue;
                }
                // The text between "em/" and ".gif" is parsed as the face index; for example, a
                // src ending in em/12.gif looks up facesTextArray entry 12.
                String num = tempText.substring(tempText.indexOf("em/") + 3,
                        tempText.indexOf(".gif"));
                String regexReplace = ChatFaceConstant.facesTextArray.get(Integer.parseInt(num));
                // If the index is not a number or is out of range, the exception is logged and the
                // tag remains in the text.
                sb.replace(m.start(), m.end(), regexReplace);
                // The replacement shifts all later offsets, so the matcher is rebuilt over the new
                // text and scanning restarts from the beginning; tags already replaced no longer
                // match, and skipped tags are just skipped again.
                m = p.matcher(sb.toString());
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        return sb;

    }

    // 得到退出键广播的接收器
    private BroadcastReceiver backKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires on the back-key broadcast registered in onCreate; shows a short toast, then
            // the ongoing notification.
            Toast.makeText(context, "1号管家进入后台运行", Toast.LENGTH_SHORT).show();
            setMsgNotification();
        }

    };

    private void setMsgNotification() {
        SharePreferenceUtil spuAd = new SharePreferenceUtil(this, "openad");
        // Records when the app went to the background, in the "openad" preferences.
        spuAd.setExitSystemDate(new Date());
        // 在顶部常驻：
        // Set the icon, scrolling text and timestamp
        // The icon to use in the notification bar. This icon should be
        // a transparent image with just interesting assets drawn on it
        int icon = R.drawable.logo_middle;
        // 通知栏的滚动文字
        CharSequence tickerText = "";
        long when = java.lang.System.currentTimeMillis();
        mNotification = new Notification(icon, tickerText, when);
        // Set up the notification to ongoing
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotification.contentView = null;

        // Here we set up the intent which will be launched if the user
        // selects the notification and pulls down the notification shade
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_UPDATE_CURRENT refreshes an existing pending intent for MainActivity with this
        // intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Now we set that intent as the notification's content
        // Intent.
        // Set the info for the views that show in the notification
        // panel.
        mNotification.setLatestEventInfo(mContext, spu.getLoginName(), "1号管家正在后台运行",
                contentIntent);
        // Shares id 0 with the unread notification, so a later message notification replaces this
        // one.
        mnotificationManager.notify(0, mNotification);
    }

    /**
     * 启动消息服务
     */
    public static void startService(Context context) {
        // Calling this again only reruns onStartCommand, which starts no new thread while
        // ChatRunnable.isRunning is true.
        Intent intent = new Intent(context, GetMsgService.class);
        context.startService(intent);
    }
}
