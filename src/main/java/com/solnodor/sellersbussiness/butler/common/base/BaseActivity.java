/*
 * Base activity that, while resumed, receives chat-message broadcasts and handles them, and
 * finishes itself on an exit broadcast or a left-to-right fling. Incoming messages go three ways
 * in getMessage: system pushes go to an order handler, error results start re-login flows, and
 * ordinary messages are stored locally and update the talk record and recent-contact rows for the
 * current user and that customer. onCreate must run first, since the preference helper, chat and
 * login managers, database and gesture detector it sets are used by every later step. Receivers
 * are registered in onResume and unregistered in onPause, so messages arrive only while the
 * activity is in front.
 */
package com.solnodor.sellersbussiness.butler.common.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.message.OrderMessageHandle;
import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.ContactBuyerUtil;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.common.util.GestureValidateUtil;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMessageBean;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.ChatMessageResult;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.butler.im.bean.vo.SendType;
import com.solnodor.sellersbussiness.butler.im.biz.ChatManager;
import com.solnodor.sellersbussiness.butler.im.biz.ChatRunnable;
import com.solnodor.sellersbussiness.butler.login.biz.LoginManager;
import com.solnodor.sellersbussiness.platform.bean.model.TranObject;
import com.solnodor.sellersbussiness.platform.util.AppUtils;
import com.solnodor.sellersbussiness.platform.util.DateUtils;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import java.util.Date;
import java.util.List;

public class BaseActivity extends FragmentActivity implements View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * Swipe thresholds in pixels and velocity. Example: a fling from x=100,y=300 to x=150,y=330
     * moves 50 > 20 across and 30 < 200 down, so with any non-zero velocity it counts as
     * left-to-right.
     */
    private int maxVerticalDistance = 200;
    private int horizontalMinDistance = 20;
    private int minVelocityX = 0;
    private MyApplication application;
    private SharePreferenceUtil spu;
    private ChatManager chatManager;
    private LoginManager loginManager;
    private DbUtils db;
    GestureDetector mGestureDetector;
    /**
     * Gate for swipe-to-finish; setIsFling lets a subclass turn it off.
     */
    private Boolean isFling = true;

    /**
     * Builds a display entity from a received bean, owned by the current user. The logo comes from
     * the recent-contact row matching this user as csrId and the customer as userId. If there is
     * no row or the query fails, the logo stays unset. Online is set to true in every case.
     */
    public ChatMsgEntity getChatInfo(ChatMessageBean cmb) {
        ChatMsgEntity info = new ChatMsgEntity();
        info.setMessage(cmb.messageBody);
        info.setFromOrTo(ChatManager.getFromOrTo(cmb.sendType, cmb.messageBody));
        info.setDate(cmb.sendTime);
        info.setFileType(cmb.fileType);
        info.setFileName(cmb.fileName);
        info.setCustomerId(cmb.customerId);
        info.setUserId(spu.getUserId());
        info.setCustomerId(cmb.customerId);
        info.setMsgId(cmb.msgId);
        info.setMsgType(cmb.messageType.getMsgType());
        try {
            RecentContractsEntity rc = db.findFirst(Selector
                    .from(RecentContractsEntity.class)
                    .where("csrId", "=", spu.getUserId())
                    .and("userId", "=", cmb.customerId));
            if (rc != null) {
                info.setLogoUrl(rc.getLogoUrl());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        info.setOnline(true);
        return info;
    }

    /**
     * Expects msg.object to be a ChatMessageResult; a null or empty message list does nothing. The
     * try wraps the whole loop, so a DbException from storing one message skips every later
     * message in the batch.
     */
    public void getMessage(TranObject msg) {
        ChatMessageResult chatMessageResult = (ChatMessageResult) msg.object;
        List<ChatMessageBean> msgs = chatMessageResult.msgs;
        if (null != msgs && msgs.size() > 0) {
            try {
                int msgSize = msgs.size();
                for (int i = 0; i < msgSize; i++) {
                    final ChatMessageBean cmb = msgs.get(i);

                    // A new order handler is made for each system push message.
                    if (cmb.messageType == MessageType.SYSTEM_PUSH_MSG) {
                        OrderMessageHandle orderMessageHandle = new OrderMessageHandle(this);
                        orderMessageHandle.handleMsg(cmb);
                    } else if (cmb.result == 1
                            && !spu.getDialogShow()
                            && !ChatRunnable.isStop) {
                        // Reached only when result is 1, no login dialog is flagged as shown and
                        // the chat runnable is not stopped. Setting the dialog flag makes later
                        // error messages skip this branch, so one batch does not open several
                        // dialogs or logins.
                        if (cmb.errorCode == MessageType.ALREADY_LOGIN.getMsgType()) {
                            spu.setDialogShow(true);
                            // Confirming clears the flag and logs the chat in again; choosing back
                            // logs the chat out.
                            DialogUtils.getCallbackConfirmDialog(BaseActivity.this,
                                            "该在线客服账号已在其他手机或电脑客户端登陆，您被踢下线了!",
                                            "重新登陆", "返回",
                                            new DialogUtils.YesCallback() {
                                                @Override
                                                public void callback() {
                                                    spu.setDialogShow(false);
                                                    chatManager.chatLogin(new ChatManager.ChatManagerCallBack() {
                                                        @Override
                                                        public void handle(List list) {
                                                        }

                                                        @Override
                                                        public void handle(Object... obj) {
                                                        }
                                                    });
                                                }
                                            },
                                    new DialogUtils.BackCallback() {
                                        @Override
                                        public void callback() {
                                            chatManager.logout();
                                        }
                                    });
                        } else if (cmb.errorCode == MessageType.SSO_LOGIN_INVAIL.getMsgType()) {
                            // Both invalid-session cases set the flag and run an automatic login
                            // with no callback.
                            spu.setDialogShow(true);
                            loginManager.autoLogin(null);
                        } else if (cmb.errorCode == MessageType.USER_INVAIL.getMsgType()) {
                            spu.setDialogShow(true);
                            loginManager.autoLogin(null);
                        } else if (cmb.errorCode == MessageType.CERTIFICATE_OVERDATE.getMsgType()) {
                            // An expired certificate only logs the chat in again and leaves the
                            // dialog flag unchanged.
                            chatManager.chatLogin(null);
                        }
                    } else if(!ChatRunnable.isStop){
                        if (cmb.sendType == SendType.customerToCSR) {
                            // The alert sound plays only for messages sent by the customer.
                            MediaPlayer.create(this, R.raw.gj_sound_ticktock).start();
                        }
                        ChatMsgEntity chatMsgEntityTemp = getChatInfo(cmb);

                        // Example: stored cid "A" and message cid "B" give an entity carrying "B"
                        // and marked for upload; matching cids leave both fields unset.
                        if (!spu.getCid().equals(cmb.cid)) {
                            chatMsgEntityTemp.setCid(cmb.cid);
                            chatMsgEntityTemp.setUpload(true);
                        }

                        db.saveBindingId(chatMsgEntityTemp);

                        // The callback gets the buyer as a recent-contact entity and updates the
                        // talk record and contact rows for that buyer.
                        ContactBuyerUtil.getInstance(this).contactBuyer(cmb, new ContactBuyerUtil.ChatCallback() {
                            @Override
                            public void handle(RecentContractsEntity user, ChatMessageBean cmb) {
                                // A failed lookup leaves tr null, so a new talk record is inserted
                                // instead.
                                TalkRecordsEntity tr = null;
                                try {
                                    tr = db.findFirst(
                                            Selector.from(
                                                    TalkRecordsEntity.class)
                                                    .where("csrId",
                                                            "=",
                                                            spu.getUserId())
                                                    .and("userId",
                                                            "=",
                                                            cmb.customerId));
                                } catch (DbException e1) {
                                    e1.printStackTrace();
                                }
                                if (tr == null) {
                                    // New record: the unread count is set to 1 only for a customer
                                    // message, and redirect messages do not fill in the date or
                                    // the last-message preview.
                                    TalkRecordsEntity talkRecordsEntity = new TalkRecordsEntity();
                                    talkRecordsEntity.setUserId(cmb.customerId);
                                    talkRecordsEntity.setUerName(user.getUerName());
                                    talkRecordsEntity.setCsrRemark(user.getCsrRemark());
                                    talkRecordsEntity.setLogoUrl(user.getLogoUrl());
                                    talkRecordsEntity.setTime(new Date());
                                    talkRecordsEntity.setCsrId(spu.getUserId());
                                    if (cmb.sendType == SendType.customerToCSR) {
                                        talkRecordsEntity.setNoReadNum(1);
                                    }
                                    talkRecordsEntity.setFileType(cmb.fileType);
                                    talkRecordsEntity.setFileName(cmb.fileName);
                                    if (MessageType.REDIRECT_MSG.getMsgType() != cmb.messageType.getMsgType()) {
                                        talkRecordsEntity.setDate(DateUtils.getDateEN());
                                        talkRecordsEntity.setLastNoReadMessage(cmb.messageBody);
                                    }
                                    try {
                                        db.saveBindingId(talkRecordsEntity);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // Redirect messages leave the preview, time, file fields and
                                    // date of an existing record as they were.
                                    if (MessageType.REDIRECT_MSG.getMsgType() != cmb.messageType.getMsgType()) {
                                        tr.setLastNoReadMessage(cmb.messageBody);
                                        tr.setTime(new Date());
                                        tr.setFileType(cmb.fileType);
                                        tr.setFileName(cmb.fileName);
                                        tr.setDate(DateUtils.getDateEN());
                                    }
                                    // Example: a record with 3 unread gets 4 after a customer
                                    // message or a redirect message; messages the user sent leave
                                    // it at 3.
                                    if (cmb.sendType == SendType.customerToCSR || cmb.messageType.equals(MessageType.REDIRECT_MSG)) {
                                        tr.setNoReadNum(tr.getNoReadNum() + 1);
                                    }
                                    try {
                                        db.update(tr, null);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    // Looks up the same user and customer pair as above. An
                                    // existing row lends its id and csrId to the callback's
                                    // entity, so the update overwrites that row instead of adding
                                    // one.
                                    RecentContractsEntity rc = db.findFirst(Selector
                                            .from(RecentContractsEntity.class)
                                            .where("userId", "=", user.getUserId())
                                            .and("csrId", "=", spu.getUserId())
                                    );
                                    if (rc == null) {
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
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

            } catch (DbException e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Does nothing here; a subclass can override it.
     */
    public void refreshDate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) this.getApplication();
        // Preferences come from the "userinfo" file and are shared by every step below.
        spu = new SharePreferenceUtil(BaseActivity.this, "userinfo");
        chatManager = ChatManager.getInstance(this);
        loginManager = LoginManager.getInstance(this);
        db = DbKit.getDatabase();
        // Each creation sets the gesture flag to "1". onResume checks for "0", so gesture
        // validation runs only when the flag is "0" at resume time.
        spu.setGestureFlag("1");

        // This activity is the detector's listener, so its onFling and the other callbacks receive
        // the results.
        mGestureDetector = new GestureDetector(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册接收退出广播
        IntentFilter extFilter = new IntentFilter();
        extFilter.addAction("com.solnodor.sellersbussiness.exit");
        // The exit receiver is registered without a permission.
        registerReceiver(exitReceiver, extFilter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solnodor.sellersbussiness.message");
        // The broadcast permission means only senders holding Constants.MESSAGE_PERMISSION reach
        // msgReceiver.
        registerReceiver(msgReceiver, intentFilter, Constants.MESSAGE_PERMISSION, null);
        if (spu.getGestureFlag().equals("0")) {
            GestureValidateUtil.getInstance(BaseActivity.this).gestureValiate();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 注销各个广播
        unregisterReceiver(msgReceiver);
        unregisterReceiver(exitReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Null events give false. Otherwise all three tests must pass: rightward travel over
     * horizontalMinDistance, speed over minVelocityX, and vertical travel under
     * maxVerticalDistance.
     */
    protected boolean isSwipeLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX) {
        if (null == e1 || null == e2) {
            return false;
        }
        return (e2.getX() - e1.getX() > horizontalMinDistance) && (Math.abs(velocityX) > minVelocityX)
                && (Math.abs(e2.getY() - e1.getY()) < maxVerticalDistance);
    }

    /**
     * Same as the left-to-right test mirrored, but with no vertical limit.
     */
    protected boolean isSwipeRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX) {
        if (null == e1 || null == e2) {
            return false;
        }
        return (e1.getX() - e2.getX() > horizontalMinDistance) && (Math.abs(velocityX) > minVelocityX);
    }

    /**
     * Finishes first, then applies the slide animations for leaving.
     */
    protected void swipeLeftToRight() {
        finish();
        AppUtils.acitvityTransition(this, R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The two direction tests cannot both hold, so the result rests on isFling and the
        // left-to-right test. Returning false leaves the fling unconsumed.
        if (!isSwipeRightToLeft(e1, e2, velocityX) && isFling && isSwipeLeftToRight(e1, e2, velocityX)) {
            swipeLeftToRight();
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the detector before normal dispatch and its result is ignored, so
        // swipes are seen over any child view and children still get every event.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    // 消息广播接收者
    protected BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.solnodor.sellersbussiness.message".equals(intent.getAction())) {
                // The message comes as a serializable extra under "chatmessage" and is handled
                // right away on the receiving thread.
                TranObject msg = (TranObject) intent.getSerializableExtra("chatmessage");
                getMessage(msg);
            }
        }
    };
    // 退出广播接收者
    protected BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.solnodor.sellersbussiness.exit".equals(intent.getAction())) {
                finish();
            }
        }
    };

    public void setIsFling(Boolean isFling) {
        this.isFling = isFling;
    }

    public DbUtils getDb() {
        return db;
    }

    /**
     * Nothing happens when the window's soft input mode is already state-hidden or when no view
     * has focus, since the focused view supplies the window token.
     */
    protected void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void makePhoneCall(Activity ctx, final String phoneNum){
        makePhoneCall(ctx, phoneNum, true);
    }

    /**
     * An empty or null number is logged and ignored. With needConfirm set, the dialer opens only
     * after the user confirms the dialog.
     */
    protected void makePhoneCall(Activity ctx, final String phoneNum, boolean needConfirm) {
        if(TextUtils.isEmpty(phoneNum)){
            Log.e(BaseActivity.class.getSimpleName(), "call number can not be empty!");
            return;
        }
        if(needConfirm) {
            DialogUtils.getCustomConfirm(ctx, "是否拨打电话", new DialogUtils.YesCallback() {
                @Override
                public void callback() {
                    phoneCall(phoneNum);
                }
            });
        } else {
            phoneCall(phoneNum);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in without placing the call; for example
     * "123" becomes the URI "tel:123".
     */
    private void phoneCall(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }
}
