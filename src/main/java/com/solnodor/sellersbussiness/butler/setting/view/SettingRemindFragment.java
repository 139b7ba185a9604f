/*
 * Shows push-notification settings: a master switch plus order and chat switches, loaded from and
 * saved to the current user's User row in the local database. All three listeners share the
 * in-memory userInfo object, change its flag fields and write only the named columns back. Changes
 * can cascade: turning a child off may turn the master off, which fires the master's own listener.
 * Turning chat on logs in through ChatManager, then getOfflineMsg merges offline messages into
 * local TalkRecordsEntity rows and shows the unread total on a badge owned by the host activity.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.butler.im.biz.ChatManager;
import com.solnodor.sellersbussiness.butler.setting.tracker.SettingTracker;
import com.solnodor.sellersbussiness.platform.util.DateUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * 类<code>SettingRemindFragment</code><br/>
 * 我的提醒
 */
public class SettingRemindFragment extends Fragment {
    /**
     * Master switch; its listener shows or hides settingMsgChildBox and rewrites pushFlag together
     * with orderPushFlag.
     */
    @ViewInject (R.id.setting_msg_img)
    private ToggleButton tbtn;
    @ViewInject (R.id.about_return_icon)
    private ImageButton aboutReturnIcon;
    @ViewInject (R.id.about_return_text)
    private TextView aboutReturnText; 
    @ViewInject (R.id.remind_setting_back_lo)
    private RelativeLayout backLo;
    private View view;
    @ViewInject (R.id.setting_gesture_layout)
    private RelativeLayout settingGestureLo;
    protected static final BaseTask.ResultCallBack IListPostUpdater = null;
    private Context context;
    private SharePreferenceUtil spuUserInfo;
    private ChatManager chatManager;
    /**
     * Found in the host activity's view tree, not in this fragment's layout, so it is the
     * activity's unread badge; getOfflineMsg only sets its text and makes it visible.
     */
    private TextView chat_totalnum;
    /**
     * Counts the sessions with offline messages that the offline-message callback still has to
     * merge; getOfflineMsg replaces it on each call and refreshes the badge when it reaches zero.
     */
    private AtomicInteger atomicInteger = new AtomicInteger(0);
    private List<TalkRecordsEntity> talkRecordsList = null;
    /**
     * Static, so one value is shared by all instances; this class only sets it to true in
     * onResume.
     */
    public static boolean isCurrentPage=true;
    private DbUtils db;
    /**
     * Loaded once in onCreateView; every listener changes this same object and writes selected
     * columns of it, so the in-memory flags and the stored row change together.
     */
    private User userInfo;
    @ViewInject (R.id.setting_msg_img_order)
    private ToggleButton orderMsgPushBtn;//订单推送按钮
    @ViewInject (R.id.setting_msg_img_chat)
    private ToggleButton chatMsgPushBtn;//聊天推送按钮
    /**
     * Holds the order and chat switches; shown only while the master switch is on.
     */
    @ViewInject (R.id.setting_msg_child_box)
    private LinearLayout settingMsgChildBox;//强制设置区域
            
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.setting_remind, container, false);
        // Must run right after inflation: it fills the @ViewInject fields that every statement
        // below dereferences.
        ViewUtils.inject(this, view);
        context = getActivity();
        // The user id from this preferences file keys both the User lookup and every chat query in
        // getOfflineMsg.
        spuUserInfo = new SharePreferenceUtil(context, "userinfo");
        chatManager = ChatManager.getInstance(context);
        chat_totalnum = (TextView) getActivity().findViewById(R.id.chat_totalnum);
        db = DbKit.getDatabase();
        
        try {
            // The stored User row is looked up by the id in the "userinfo" preferences. If the
            // lookup fails or finds nothing, userInfo stays null, every toggle stays in its layout
            // default, and the listeners below store nothing when a switch is flipped.
            userInfo = db.findFirst(Selector.from(User.class).where("userId","=",spuUserInfo.getUserId()));
        } catch (DbException e2) {
            LogUtils.e(e2.getMessage());
        }
        
        // Flags use 0 for on and 1 for off, so a checked switch means flag 0. Any other pushFlag
        // value leaves the switches untouched.
        if(userInfo!=null&&userInfo.getPushFlag()==1){//没有选中
            tbtn.setChecked(false);
            settingMsgChildBox.setVisibility(View.GONE);//强制设置不显示
        }else if(userInfo!=null&&userInfo.getPushFlag()==0){//选中
            tbtn.setChecked(true);
            settingMsgChildBox.setVisibility(View.VISIBLE);
            // The order and chat flags are read differently: an orderPushFlag other than 0 or 1
            // leaves that switch as laid out, while any chatPushFlag other than 0 unchecks the
            // chat switch.
            if(userInfo.getOrderPushFlag() ==0){
                orderMsgPushBtn.setChecked(true);
            }else if(userInfo.getOrderPushFlag() ==1){
                orderMsgPushBtn.setChecked(false);
            }
            chatMsgPushBtn.setChecked(userInfo.getChatPushFlag() == 0);
        }
        
        //订单推送
        orderMsgPushBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // CompoundButton.setChecked does nothing when the state is unchanged, so this call
                // does not re-enter the listener.
                orderMsgPushBtn.setChecked(isChecked);
                // Without a stored user the switch still moves, but no flag is written and no
                // statistics event is sent.
                if(userInfo == null) return;
                if(isChecked){//打开推送orderPushFlag=0
                    try {
                        userInfo.setOrderPushFlag(0);
                        // Only the orderPushFlag column is written; on a DbException the trace is
                        // printed and the in-memory flag keeps its new value.
                        db.update(userInfo, "orderPushFlag");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }else{//关闭推送orderPushFlag=1
                    try {
                        userInfo.setOrderPushFlag(1);
                        db.update(userInfo, "orderPushFlag");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    
                    // When order push is turned off while chat push is off too, the master switch is
                    // also turned off and pushFlag is stored as 1. The tbtn change then fires its own
                    // listener, which writes pushFlag and orderPushFlag as 1 again.
                    if(isAllMsgPushClose()){//pushFlag=1
                        tbtn.setChecked(false);
                        settingMsgChildBox.setVisibility(View.GONE);//强制设置不显示
                        try {
                            userInfo.setPushFlag(1);
                            db.update(userInfo, "pushFlag");
                        } catch (DbException e) {
                            e.printStackTrace();
                        } 
                    }
                }
                // Sent for both directions, after any master-switch cascade above has run.
                StatService.onEvent(context, "orderMsgPushBtn", "我的提醒-声音提示", 1);
            }
        });
        //聊天推送
        chatMsgPushBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chatMsgPushBtn.setChecked(isChecked);
                if(userInfo == null) return;
                if(isChecked){
                    try {
                        userInfo.setChatPushFlag(0);
                        db.update(userInfo, "chatPushFlag");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Offline messages are fetched only from the login callback, so they are
                    // requested after the chat login completes.
                    chatLoginAndGetOfflineMsg();
                }else{
                    try {
                        userInfo.setChatPushFlag(1);
                        db.update(userInfo, "chatPushFlag");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Turning chat off also switches the master off when order push is already off.
                    if(isAllMsgPushClose()){//pushFlag=1
                        tbtn.setChecked(false);
                        settingMsgChildBox.setVisibility(View.GONE);//强制设置不显示
                        try {
                            userInfo.setPushFlag(1);
                            db.update(userInfo, "pushFlag");
                        } catch (DbException e) {
                            e.printStackTrace();
                        } 
                    }
                    // Logout happens on every uncheck, whether or not the master switch was turned
                    // off as well.
                    chatLogout();
                }
            }
        });
        
        tbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same no-op as in the order listener; the switch already has this state.
                tbtn.setChecked(isChecked);
                if(userInfo == null) return;
                // Recorded on every change of the master switch, in both directions.
                SettingTracker.trackPushPage();//进入设置我的消息页面，产生一条记录
                // Checking orderMsgPushBtn below fires the order listener when it was unchecked,
                // which also stores orderPushFlag 0; the chat switch is not touched.
                if(isChecked){//pushFlag=0,orderPushFlag=0
                    settingMsgChildBox.setVisibility(View.VISIBLE);//强制设置显示
                    orderMsgPushBtn.setChecked(true);
                    try {
                        userInfo.setPushFlag(0);
                        userInfo.setOrderPushFlag(0);
                        // chatPushFlag is listed too, so its current in-memory value is written
                        // back as it is.
                        db.update(userInfo, "pushFlag","orderPushFlag","chatPushFlag");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }else{//pushFlag=1,orderPushFlag=1
                    // Only the child box is hidden; the order and chat switches keep their checked
                    // state while orderPushFlag is stored as 1.
                    settingMsgChildBox.setVisibility(View.GONE);//强制设置不显示
                    try {
                        userInfo.setPushFlag(1);
                        userInfo.setOrderPushFlag(1);
                        db.update(userInfo, "pushFlag","orderPushFlag","chatPushFlag");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                StatService.onEvent(context, "SettingMyRemindWantOpen", "我的提醒-想要开启", 1);
            }
        });
        
        // The back icon and its label share one listener.
        aboutReturnIcon.setOnClickListener(backListener);
        aboutReturnText.setOnClickListener(backListener);

        getActivity();
        return view;
    }
    
    /**
     * Only the varargs handle reacts to a finished login; the list variant is left empty.
     */
    private void chatLoginAndGetOfflineMsg() {
        chatManager.chatLogin(new ChatManager.ChatManagerCallBack() {
            @Override
            public void handle(List list) {
            }
            
            @Override
            public void handle(Object... obj) {
                getOfflineMsg();
            }
        });
    }

    /**
     * Called when chat push is turned off, ending the chat session opened by
     * chatLoginAndGetOfflineMsg.
     */
    private void chatLogout() {
        chatManager.logout();
    }

    /**
     * Returns true when both the order and the chat switch are unchecked.
     */
    private boolean isAllMsgPushClose() {
       boolean isSuccess = false;
       if(!orderMsgPushBtn.isChecked() && !chatMsgPushBtn.isChecked()){
           isSuccess = true;
       }
       return isSuccess;
    }

    /**
     * Fetches recent sessions, counts those with offline messages, then requests the offline
     * messages. That callback stores each message, updates or creates the TalkRecordsEntity for
     * each session with offline messages and counts atomicInteger down; at zero it sums the unread
     * counts of all records and shows the badge. Example: sessions with offline counts 3, 0 and 2
     * set the counter to 2; it drops to 1 after the first session, to 0 after the third, and the
     * badge is then computed.
     */
    public void getOfflineMsg(){
        chatManager.getRecentContracts(new ChatManager.ChatManagerCallBack() {

            @Override
            public void handle(final List sessionList) {
                try {
                    // A null or empty session list stores nothing and leaves the badge as it is.
                    if(null == sessionList || sessionList.size() <= 0){
                        return;
                    }
                    int noReadSessions = 0;
                    for (int i = 0; i < sessionList.size(); i++) {
                        RecentContractsEntity rc = (RecentContractsEntity) sessionList
                                .get(i);
                        if (rc.getOfflineNum() > 0) {// 离线消息
                            noReadSessions++;
                        }
                    }

                    // A fresh counter per call, set to the number of sessions the callback below
                    // must process.
                    atomicInteger = new AtomicInteger(noReadSessions);
                    chatManager.getOfflineMsg(new ChatManager.ChatManagerCallBack() {
                        @Override
                        public void handle(List list) {
                            try {
                                if (null != list) {
                                    for (int j = 0; j < list.size(); j++) {
                                        ChatMsgEntity offlineMsg = (ChatMsgEntity) list.get(j);
                                        // Each fetched message is marked as received and online
                                        // before it is stored with its bound id.
                                        offlineMsg.setFromOrTo(0);
                                        offlineMsg.setOnline(true);
                                        db.saveBindingId(offlineMsg);
                                    }
                                }
                                
                                // Walks the session list captured from the outer callback, so only
                                // sessions reported by getRecentContracts are merged.
                                for (int i = 0; i < sessionList.size(); i++) {
                                    RecentContractsEntity rc = (RecentContractsEntity) sessionList
                                            .get(i);
                                    if (rc.getOfflineNum() > 0) {// 离线消息
                                        String csrId = spuUserInfo.getUserId();
                                        //该会话所有消息中最新的一条消息
                                        ChatMsgEntity offlineMsg = db.findFirst(Selector.from(ChatMsgEntity.class).where("userId","=",csrId)
                                                .and("customerId", "=", rc.userId).orderBy("date", true)); // 最新的一条消息
                                        //消息列表中的一条会话(从缓存数据库获取)
                                        TalkRecordsEntity tr = db.findFirst(Selector.from(TalkRecordsEntity.class).where("csrId", "=", csrId)
                                                .and("userId", "=", rc.userId));
                                        TalkRecordsEntity talkRecordsEntity = new TalkRecordsEntity();
                                        // With no stored message for this customer the session is
                                        // not merged, but the counter below is still decremented,
                                        // so the badge refresh is not held up.
                                        if(null != offlineMsg){
                                            // The session is missing from the local list, so it is
                                            // rebuilt from the cached RecentContractsEntity. If
                                            // that row is also missing, the session's entry from
                                            // the recent-contacts list is used instead.
                                            if(null == tr){//如果消息列表中没有该会话（即本地已清除了会话）
                                                talkRecordsEntity.setUserId(offlineMsg.getCustomerId());
                                                
                                                RecentContractsEntity rce = db.findFirst(Selector.from(RecentContractsEntity.class)
                                                        .where("csrId", "=", csrId)
                                                        .and("userId", "=", offlineMsg.getCustomerId()));
                                                if(null == rce){ rce = rc; }
                                                talkRecordsEntity.setUerName(rce.getUerName());
                                                talkRecordsEntity.setCsrRemark(rce.getCsrRemark());
                                                // Both date and time take the current time, not the
                                                // message's own time.
                                                talkRecordsEntity.setDate(DateUtils.getDateEN()); // 取当前时间
                                                talkRecordsEntity.setLogoUrl(rce.getLogoUrl());
                                                talkRecordsEntity.setTime(new Date());
                                                talkRecordsEntity.setCsrId(csrId);
                                                // A rebuilt session starts with exactly the
                                                // session's offline count.
                                                talkRecordsEntity.setNoReadNum(rc.getOfflineNum());
                                                talkRecordsEntity.setFileType(offlineMsg.fileType);
                                                talkRecordsEntity.setFileName(offlineMsg.fileName);
                                                talkRecordsEntity.setLastNoReadMessage(offlineMsg.getMessage());
                                                try {
                                                    db.saveBindingId(talkRecordsEntity);
                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }
                                            }else{
                                                tr.setLastNoReadMessage(offlineMsg.getMessage());
                                                tr.setTime(new Date());
                                                tr.setFileType(offlineMsg.fileType);
                                                tr.setFileName(offlineMsg.fileName);
                                                tr.setDate(DateUtils.getDateEN());
                                                // An existing session accumulates: 4 unread already
                                                // stored plus 3 offline gives 7.
                                                tr.setNoReadNum(tr.getNoReadNum()+rc.getOfflineNum());
                                                try {
                                                    db.update(tr, null); //保存至消息列表
                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    
                                    
                                    // Reached once per session with offline messages, matching how
                                    // noReadSessions was counted, so the last such session brings
                                    // it to zero.
                                    atomicInteger.decrementAndGet();
                                    if (atomicInteger.get() == 0) {
                                        // Reloads every record of this user, newest time first, so
                                        // the badge also covers sessions that had no offline
                                        // messages.
                                        talkRecordsList = db.findAll(Selector.from(TalkRecordsEntity.class)
                                                .where("csrId", "=", spuUserInfo.getUserId())
                                                .orderBy("time", true));
                                        // Only positive counts are added; the badge is shown only
                                        // for a total above zero and is never hidden here.
                                        int totalNoReadNum = 0;
                                        if(null != talkRecordsList && talkRecordsList.size() > 0){                                                            
                                            for(TalkRecordsEntity tre : talkRecordsList){
                                                if(tre.getNoReadNum() > 0){
                                                    totalNoReadNum = totalNoReadNum + tre.getNoReadNum();
                                                }
                                            }
                                            
                                            if(totalNoReadNum > 0){
                                                chat_totalnum.setText(totalNoReadNum + "");
                                                chat_totalnum
                                                        .setVisibility(View.VISIBLE);
                                            }
                                            
                                        }
                                    }
                                }
                            }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void handle(Object... obj) {
                        }
                    });
                    
                    //如果没有离线消息
                    if (atomicInteger.get() == 0 && noReadSessions == 0){
                        //获取消息列表
                        talkRecordsList = db.findAll(Selector.from(TalkRecordsEntity.class)
                                .where("csrId", "=", spuUserInfo.getUserId())
                                .orderBy("time", true));  
                        int totalNoReadNum = 0;
                        if(null != talkRecordsList && talkRecordsList.size() > 0){                                                         
                            for(TalkRecordsEntity tre : talkRecordsList){
                                if(tre.getNoReadNum() > 0){
                                    totalNoReadNum = totalNoReadNum + tre.getNoReadNum();
                                }
                            }
                            if(totalNoReadNum > 0){
                                chat_totalnum.setText(totalNoReadNum + "");
                                chat_totalnum.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } 
            }

            @Override
            public void handle(Object... obj) {
            }
        });
    }
 
    
    /**
     * getActivity() is called at click time, so this works only while the fragment is attached. It
     * replaces whatever is in fl_content with a new SettingFragment; commitAllowingStateLoss
     * commits even after the activity saved its state, at the cost of the change being lost if
     * that state is restored.
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            SettingFragment nf = new SettingFragment();
            ft.replace(R.id.fl_content, nf, "MainActivity");
            ft.commitAllowingStateLoss();
            
        }
    };
    @Override
    public void onResume() {
        // Page tracking is recorded before super.onResume; the StatService page session is opened
        // after it.
        SettingTracker.trackSettingPage();
        Log.w("百度统计", "SettingUserInfoFragment.onResume()");
        super.onResume();
        StatService.onResume(this);
        // Reset on every resume.
        isCurrentPage=true;
    }
    @Override
    public void onPause() {
        Log.w("百度统计", "SettingUserInfoFragment.onPause()");
        super.onPause();
        // Closes the StatService page session opened in onResume.
        StatService.onPause(this);
    }
}
