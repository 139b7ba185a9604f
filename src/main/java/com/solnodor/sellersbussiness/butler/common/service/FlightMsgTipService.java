/*
 * Shows a floating tip window above other screens whenever a new chat message arrives, and opens
 * the chat with that customer when the tip is tapped. The service builds the window in onCreate
 * and removes it in onDestroy, and between those it reacts to EventBus events. A NewMsgEvent looks
 * up the customer's talk record and shows a name; a MsgTipDisplay event turns tips on or off. The
 * shared field record carries the last looked-up customer from the event handler to the click
 * listener.
 */
package com.solnodor.sellersbussiness.butler.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMessageBean;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.butler.im.view.ChatActivity;

import de.greenrobot.event.EventBus;

/**
 * 负责监听一些全局事件
 */
public class FlightMsgTipService extends Service {

    private static final String TAG = "FlightMsgTipService";

    LinearLayout mFloatLayout;
    WindowManager.LayoutParams wmParams;
    WindowManager mWindowManager;

    TextView msgTipView;

    /**
     * Count of repeated tips for the same name; showTip raises it and hideTip resets it to 1.
     */
    int msgCount = 1;

    Context ctx;
    /**
     * Set by each NewMsgEvent lookup (left unchanged if the query throws) and set to null after a
     * tap opens the chat.
     */
    TalkRecordsEntity record;
    DbUtils db;

    /**
     * Starts as ON, so tips show until an OFF event arrives.
     */
    MsgTipDisplay display = MsgTipDisplay.ON;

    @Override
    public void onCreate() {
        super.onCreate();
        // The window is added here, before ctx and db are set; the listeners read ctx and db only
        // when touched, after the assignments below.
        createFloatView();
        ctx = this;
        EventBus.getDefault().register(this);
        db = DbKit.getDatabase();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * EventBus delivers this on the main thread, which the view updates in showTip need.
     */
    public void onEventMainThread(NewMsgEvent evt) {
        if (display != MsgTipDisplay.OFF) {
            ChatMessageBean msg = evt.msg;
            try {
                record = db.findFirst(Selector.from(TalkRecordsEntity.class).where("userId", "=", msg.customerId));
            } catch (DbException e) {
                Log.e(TAG, "查询最近聊天记录失败!");
            }
            if (record != null) {
                // A null or empty remark falls back to the user name; showTip ignores the text if
                // that is empty too.
                if ((record.getCsrRemark() == null || "".equals(record.getCsrRemark()))) {
                    showTip(record.uerName);
                } else
                    showTip(record.csrRemark);
            }
        }
    }

    /**
     * OFF hides the tip at once; ON only lets later messages show it again.
     */
    public void onEventMainThread(final MsgTipDisplay display) {
        this.display = display;
        if (display == MsgTipDisplay.OFF) {
            hideTip();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createFloatView() {
        final int screenWidth = getScreenDimensions(this).x;
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        // A TYPE_PHONE window sits above other apps, and FLAG_NOT_FOCUSABLE leaves key input to
        // the windows behind it.
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;

        wmParams.x = 0;
        wmParams.y = 0;

        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(getApplication());
        mFloatLayout = (LinearLayout)
                inflater.inflate(R.layout.flight_msg_tip_layout, null);
        mWindowManager.addView(mFloatLayout, wmParams);
        msgTipView = (TextView) mFloatLayout.findViewById(R.id.tv_msg_tip);
        // Measuring up front gives getMeasuredWidth a value for the touch handler before any
        // layout pass.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Dragging moves the tip only sideways; wmParams.y stays 0.
        msgTipView.setOnTouchListener(new View.OnTouchListener() {
            int lastRawX;
            int actionDownX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    actionDownX = (int) event.getRawX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Returning true for a release more than 50px from the press consumes it, so a
                    // drag does not fire the click listener.
                    if (Math.abs(event.getRawX() - actionDownX) > 50) {
                        return true;
                    }
                }
                lastRawX = (int) event.getRawX();
                int tipWidth = mFloatLayout.getMeasuredWidth();
                // Centres the tip under the finger, clamped at 0: rawX 100 with width 300 gives
                // -50, so x becomes 0.
                wmParams.x = (int) event.getRawX() - tipWidth / 2 < 0 ? 0 : (int) event.getRawX() - tipWidth / 2;
                int gap = 10; //10px
                if (wmParams.x < gap && wmParams.x < lastRawX) {
                    msgTipView.setBackgroundResource(R.drawable.bg_msg_tip_left);
                    wmParams.x = 0;
                } else if (wmParams.x > gap && wmParams.x < screenWidth - tipWidth - gap) {
                    msgTipView.setBackgroundResource(R.drawable.bg_msg_tip_mid);
                } else if (wmParams.x > screenWidth - tipWidth - gap && event.getRawX() > lastRawX) {
                    msgTipView.setBackgroundResource(R.drawable.bg_msg_tip_right);
                    wmParams.x = screenWidth - tipWidth + gap;
                }
                // Applies the new x to the window; returning false below lets a tap reach the
                // click listener.
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                return false;
            }
        });
        msgTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before record is set to null, while it still names the customer to update.
                clearUnreadMsgCount();
                hideTip();
                if (record != null) {
                    //跳转
                    RecentContractsEntity customerBean = new RecentContractsEntity();
                    customerBean.setUserId(record.getUserId());
                    // The chat screen gets either the remark or the user name, never both.
                    if ((record.getCsrRemark() == null || "".equals(record.getCsrRemark())))
                        customerBean.setUerName(record.getUerName());
                    else
                        customerBean.setCsrRemark(record.getCsrRemark());
                    customerBean.setMemberId(record.getMemberId());
                    customerBean.setLogoUrl(record.getLogoUrl());
                    // Cleared so a later tap opens nothing until a new message sets it again.
                    record = null;
                    Intent intent = new Intent(ctx, ChatActivity.class);
                    // NEW_TASK is required because the activity is started from a service context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("cusinfo", customerBean);
                    ctx.startActivity(intent);
                }
            }

            private void clearUnreadMsgCount() {
                if (record != null) {
                    record.setNoReadNum(0);
                    try {
                        // Writes only the noReadNum column of the stored record.
                        db.update(record, "noReadNum");
                    } catch (DbException e) {
                        Log.e(TAG, "更新数据库出错!");
                    }
                }
            }
        });

    }

    /**
     * If the shown text starts with the new name, the counter grows: "Ann(2)" becomes "Ann(3)".
     */
    private void showTip(String text) {
        if (TextUtils.isEmpty(text))
            return;
        String oldText = msgTipView.getText().toString();
        if (oldText.startsWith(text)) {
            msgCount++;
        }
        String s;
        if (msgCount > 1) {
            s = text + "(" + msgCount + ")";
        } else {
            s = text;
        }
        msgTipView.setText(s);
        // Made visible only when hidden, so repeat messages just change the text.
        if (!mFloatLayout.isShown()) {
            mFloatLayout.setVisibility(View.VISIBLE);
            mFloatLayout.postInvalidate();
        }
    }

    /**
     * Clearing the text also stops the next showTip from counting against the old name.
     */
    private void hideTip() {
        mFloatLayout.setVisibility(View.GONE);
        msgTipView.setText("");
        msgCount = 1;
    }

    /**
     * 获取屏幕像素 宽 X 高
     */
    public static Point getScreenDimensions(Context context) {

        // Returns the display size in pixels; this service uses only the width.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        return new Point(screenWidth, screenHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mFloatLayout != null) {
            // Removes the window so it does not outlive the service.
            mWindowManager.removeView(mFloatLayout);
        }
    }

    public enum MsgTipDisplay {
        OFF,
        ON
    }

    /**
     * Carries the new message; the outer class reads its private field directly.
     */
    public static class NewMsgEvent {
        private ChatMessageBean msg;

        public NewMsgEvent(ChatMessageBean msg) {
            this.msg = msg;
        }
    }
}
