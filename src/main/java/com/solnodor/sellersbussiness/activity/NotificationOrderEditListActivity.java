/*
 * Editing screen for stored order messages of one msgType and subMsgType pair, which onCreate
 * reads as strings from the intent. Queries through dbUtils fill the list that MyApplication holds
 * in getReadMsgs; its shared adapter backs the XListView. onRefresh replaces that list with a
 * first page, and onLoadMore appends further pages, building its query from lastTime. onResume
 * resets the list and posts OrderEditRefreshRunnable after 100 ms. Clicks on items and buttons go
 * to separate listener classes that are given this activity.
 */
package com.solnodor.sellersbussiness.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.activity.base.BaseActivity;
import com.solnodor.sellersbussiness.application.MyApplication;
import com.solnodor.sellersbussiness.bean.im.MessageType;
import com.solnodor.sellersbussiness.control.XListView;
import com.solnodor.sellersbussiness.control.XListViewListener;
import com.solnodor.sellersbussiness.entities.CommonMsgEntity;
import com.solnodor.sellersbussiness.util.LogUtil;
import com.solnodor.sellersbussiness.util.UserPrefs;
import com.solnodor.sellersbussiness.util.commons.ToastUtils;

import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_notification_order_edit_list)
public class NotificationOrderEditListActivity extends BaseActivity implements XListViewListener {

    /**
     * Both values are parsed with Integer.valueOf in onCreate, so a missing or non-numeric extra
     * makes onCreate throw.
     */
    private Integer msgType, subMsgType;

    @ViewInject(R.id.notification_orders_selectall_box)
    CheckedTextView selectAllBox;

    @ViewInject(R.id.action_bar_edit_button)
    private TextView editButton;

    @ViewInject(R.id.action_bar_title)
    private TextView titleView;

    @ViewInject(R.id.action_bar_right_label)
    private TextView rightLabel;

    @ViewInject(R.id.notification_orders_delete_button)
    private TextView deleteButton;

    @ViewInject(R.id.action_bar_back_icon)
    private ImageView backIcon;

    @ViewInject(R.id.notification_orders_complete_button)
    private TextView completeButton;

    private Handler handler = new Handler();

    /**
     * Holds the time of the last row of the latest non-empty page. It stays null until a query
     * returns rows, and the next onLoadMore query is built from it.
     */
    private Date lastTime = null;

    MyApplication app;

    com.lidroid.xutils.a dbUtils;

    /**
     * Holds only the latest onRefresh result; onLoadMore uses a local list of the same name.
     */
    private List<CommonMsgEntity> msgList = null;

    private XListView listView;

    private UserPrefs userInfo;

    private void bindListeners() {
        listView.setOnItemClickListener(new OrderEditItemClickListener(this));

        editButton.setOnClickListener(new OrderEditModeClickListener(this));

        selectAllBox.setOnClickListener(new OrderEditSelectAllClickListener(this));

        deleteButton.setOnClickListener(new OrderEditDeleteClickListener(this));

        backIcon.setOnClickListener(new OrderEditBackClickListener(this));

        completeButton.setOnClickListener(new OrderEditCompleteClickListener(this));
    }

    /**
     * Returns true when any message in the shared list has its check flag set, and false for an
     * empty list. The loop keeps going after the first hit, but the result is the same.
     */
    final boolean hasChecked() {
        boolean result = false;
        for (CommonMsgEntity m : app.getReadMsgs()) {
            if (m.isChk()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Must run after ViewUtils.inject because it writes to the injected title and label views. It
     * also creates userInfo and registers this activity as the XListView's refresh and load-more
     * listener.
     */
    private void initViews() {
        dbUtils = com.lidroid.xutils.a.a(this);
        dbUtils.b(true);
        dbUtils.a(false);
        titleView.setText("订单消息编辑");
        rightLabel.setText("");
        userInfo = new UserPrefs(this, "userinfo");
        listView = (XListView) findViewById(R.id.activity_down_stock_remind_msg_list);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(0));
    }

    /**
     * Ends both the pull-to-refresh and the load-more indicators, whichever gesture started the
     * call. It runs after every query.
     */
    private void stopRefreshing() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(null);
    }

    @Override
    public void onRefresh() {
        try {
            // The shared list is cleared first, so a refresh replaces rather than appends. If the
            // query throws, the list is left empty.
            app.getReadMsgs().clear();
            // For system push messages with the VIRTUAL_CANCEL_ORDER subtype, the query is built
            // from NOT_PAY_CANCEL_ORDER_REMIND and PAY_CANCEL_ORDER_REMIND instead of from
            // subMsgType. The same split appears in onLoadMore.
            if (MessageType.SYSTEM_PUSH_MSG.getMsgType() == msgType
                    && CommonMsgEntity.VIRTUAL_CANCEL_ORDER.equals(subMsgType)) {
                msgList = dbUtils
                        .b(com.lidroid.xutils.db.sqlite.g
                                .a(CommonMsgEntity.class)
                                .a("msgType", "=", msgType)
                                .a(
                                        com.lidroid.xutils.db.sqlite.k
                                                .a("subMsgType", " = ", CommonMsgEntity.NOT_PAY_CANCEL_ORDER_REMIND)
                                                .c("subMsgType", " = ", CommonMsgEntity.PAY_CANCEL_ORDER_REMIND))
                                .a("time", true).a(6));
            } else {
                msgList = dbUtils.b(com.lidroid.xutils.db.sqlite.g.a(CommonMsgEntity.class).a("msgType", "=", msgType)
                        .b("subMsgType", "=", subMsgType).a("time", true).a(6));
            }
            stopRefreshing();

            // An empty result leaves lastTime and visibility as they were. After resetList hides
            // the list, it stays hidden until a refresh returns rows.
            if (msgList != null && msgList.size() > 0) {
                // 获取当前消息列表的最早一条消息的要记录时间
                lastTime = msgList.get(msgList.size() - 1).getTime();
                app.getReadMsgs().addAll(msgList);
                app.getReadMsgAdapter().notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadMore() {
        // The local list shadows the field, so a load-more page never replaces the result kept
        // from onRefresh.
        List<CommonMsgEntity> msgList = null;
        try {
            if (MessageType.SYSTEM_PUSH_MSG.getMsgType() == msgType
                    && CommonMsgEntity.VIRTUAL_CANCEL_ORDER.equals(subMsgType)) {
                msgList = dbUtils
                        .b(com.lidroid.xutils.db.sqlite.g
                                .a(CommonMsgEntity.class)
                                .a("time", "<", lastTime)
                                .b("msgType", "=", msgType)
                                .a(
                                        com.lidroid.xutils.db.sqlite.k
                                                .a("subMsgType", " = ", CommonMsgEntity.NOT_PAY_CANCEL_ORDER_REMIND)
                                                .c("subMsgType", " = ", CommonMsgEntity.PAY_CANCEL_ORDER_REMIND))
                                .a("time", true).a(6));
            } else {
                msgList = dbUtils.b(com.lidroid.xutils.db.sqlite.g.a(CommonMsgEntity.class).a("time", "<", lastTime)
                        .b("msgType", "=", msgType).b("subMsgType", "=", subMsgType).a("time", true)
                        .a(6));
            }
        } catch (DbException e) {
            LogUtil.error(e.getMessage());
        }
        // New rows are appended after the earlier pages. lastTime then moves to the last row of
        // this page, so the next load-more query starts from there.
        if (msgList != null && msgList.size() > 0) {
            lastTime = msgList.get(msgList.size() - 1).getTime();
            app.getReadMsgs().addAll(msgList);
            app.getReadMsgAdapter().notifyDataSetChanged();
        } else {
            ToastUtils.show(NotificationOrderEditListActivity.this, "没有更多订单消息了",
            "i");
        }
        stopRefreshing();
    }

    /**
     * Puts the list into its starting state: hidden, pull-to-refresh off, load-more on, and bound
     * to the application's shared adapter. onResume calls it before scheduling a refresh.
     */
    public void resetList() {
        try {
            stopRefreshing();
            listView.setVisibility(View.GONE);
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(true);
            listView.setAdapter(app.getReadMsgAdapter());
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        com.lidroid.xutils.util.d.a = "NotificationOrderEditListActivity";

        this.app = (MyApplication) getApplicationContext();

        Bundle b = getIntent().getExtras();
        // Both types must be set before initViews and bindListeners, because the queries and
        // listeners read them.
        subMsgType = Integer.valueOf(b.getString("subMsgType"));
        msgType = Integer.valueOf(b.getString("msgType"));

        initViews();
        bindListeners();

        // The handler was made on the main thread, so the refresh runs there 100 ms after onCreate
        // returns.
        handler.postDelayed(new OrderEditRefreshRunnable(this), 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume hides the list and rebinds the adapter, then reloads from the database 100
        // ms later.
        this.resetList();
        handler.postDelayed(new OrderEditRefreshRunnable(this), 100);
        StatService.onResume(this);
    }
}
