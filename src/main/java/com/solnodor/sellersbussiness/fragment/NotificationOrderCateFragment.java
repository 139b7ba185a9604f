/*
 * Shows the order-reminder category screen. Each time the view is created, it clears the
 * application-wide category list, adds three order-reminder categories of the system push message
 * type, and displays them through the adapter held by MyApplication. Item clicks and the back
 * button are handled by listener classes that receive this fragment. The public refreshAdapter
 * redraws the list and also runs on every resume.
 */
package com.solnodor.sellersbussiness.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.adapter.NotificationCateAdapter;
import com.solnodor.sellersbussiness.application.MyApplication;
import com.solnodor.sellersbussiness.bean.im.MessageType;
import com.solnodor.sellersbussiness.bean.notification.NotificationCateItemVo;
import com.solnodor.sellersbussiness.entities.CommonMsgEntity;
import com.solnodor.sellersbussiness.util.UserPrefs;

public class NotificationOrderCateFragment extends Fragment {
    @ViewInject(R.id.notification_message_list)
    protected ListView listView; // 消息列表
    
    private Context context;
    private MyApplication app;
    UserPrefs prefs;
    
    @ViewInject(R.id.title_text)
    private TextView titleView;
    
    @ViewInject(R.id.notification_message_detal)
    private TextView detailView;
    
    @ViewInject(R.id.title_bar_home)
    private ImageView backButton;
    
    private NotificationCateAdapter adapter = null;
    

    
    // 重置
    private void resetViews() {
        // Clears the detail text and sets the fixed category title.
        this.detailView.setText("");  
        this.titleView.setText("订单提醒");
       
    }
    
    /**
     * 绑定点击事件
     */
    private void bindClicks() {
        // The listener gets this fragment so it can act on it when back is tapped.
        backButton.setOnClickListener(new OrderCateBackClickListener(this));
    }
    
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_notification_cate, container, false);
        ViewUtils.inject(this, view);
        this.context = getActivity();
        this.app = (MyApplication) getActivity().getApplication();
        prefs = new UserPrefs(this.context, "userinfo");
        // 重置UI
        this.resetViews();
        // 绑定点击事件
        this.bindClicks();
        // 加载数据
        app.getNotificationCates().clear();
        app.getNotificationCates().add(new NotificationCateItemVo("下单提醒", Integer.valueOf(MessageType.SYSTEM_PUSH_MSG.getMsgType()), CommonMsgEntity.ORDER_REMIND));
        app.getNotificationCates().add(new NotificationCateItemVo("取消订单提醒", Integer.valueOf(MessageType.SYSTEM_PUSH_MSG.getMsgType()), CommonMsgEntity.VIRTUAL_CANCEL_ORDER));
        app.getNotificationCates().add(new NotificationCateItemVo("付款提醒", Integer.valueOf(MessageType.SYSTEM_PUSH_MSG.getMsgType()), CommonMsgEntity.PAY_REMIND));
        // The adapter is shared through the application object, so notifyDataSetChanged is needed
        // after the shared list was just rebuilt.
        adapter = app.getNotificationCateAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new OrderCateItemClickListener(this));

        return view;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the shared list on every resume, including the first one right after
        // onCreateView.
        refreshAdapter();
        StatService.onResume(this);
    }
    
}
