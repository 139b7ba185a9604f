/*
 * Shows the delivery tracking of one order, given by the "orderCode" extra and the merchant id
 * stored under "userinfo". onCreate injects views, reads those values, binds TrackAdapter and the
 * back listeners, then calls startLoading. startLoading shows a loading dialog and starts
 * TrackLoadThread. requestTrack sends orderCode and merchantId through a BaseTask with a ChatParse
 * parser and a DeliveryTrackCallback. Its fields are package-visible, like tracks, the dialogs and
 * trackAdapter, so the helper classes given this activity can reach them.
 */
package com.solnodor.sellersbussiness.butler.order.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.butler.order.view.OrderDeliveryInfoActivityHelpers.*;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 代发订单的物流详情
 * 
 *
 */
@ContentView(R.layout.activity_order_delivery_info)
public class OrderDeliveryInfoActivity extends BaseActivity {

    @ViewInject(R.id.activity_order_delivery_info_container)
    LinearLayout containerLayout;

    @ViewInject(R.id.fragment_custom_service_details_status_text)
    TextView statusText;

    @ViewInject(R.id.fragment_custom_service_details_time_text)
    TextView timeText;

    @ViewInject(R.id.fragment_custom_service_details_location_value)
    TextView locationText;

    @ViewInject(R.id.fragment_order_delivery_info_list)
    ListView trackListView;

    @ViewInject(R.id.order_delivery_back_icon)
    private ImageView backIcon;

    @ViewInject(R.id.order_delivery_back_button)
    private TextView backButton;

    private String orderCode;

    private Long merchantId;

    TrackAdapter trackAdapter;

    ProgressDialog loadingDialog;

    /**
     * Clears the container background to transparent (color 0) while the dialog is up. The fetch
     * is then handed to TrackLoadThread so the UI thread is not held.
     */
    private void startLoading() {
        loadingDialog = DialogUtils.getSimpleLoading(this, "加载中,请稍候...");
        containerLayout.setBackgroundColor(0);
        new TrackLoadThread(this).start();
    }

    /**
     * 重新计算ListView的高度，解决ScrollView和ListView两个View高度冲突的问题
     */
    private void adjustListHeight(final ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Each row is measured and its height summed, then 15 px and the divider height times
        // (count − 1) are added. For example, 3 rows of 100 px with divider height 0, as set in
        // setupViews, give 300 + 15 + 0 = 315. An empty adapter gives 15.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes an UNSPECIFIED spec for both width and height, so each row
            // reports its own natural size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + 15 + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    AlertDialog messageDialog;

    final void showMessageDialog(String title, String message) {

        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, and that would replace a view set earlier.
        messageDialog = new AlertDialog.Builder(this).create();
        messageDialog.show();
        messageDialog.getWindow().setContentView(R.layout.widget_selected_dialog_custom_service);
        messageDialog.getWindow().setGravity(Gravity.CENTER);
        TextView titleView = (TextView) messageDialog.getWindow().findViewById(R.id.widget_selected_dialog_title);
        TextView msgText = (TextView) messageDialog.getWindow().findViewById(R.id.widget_selected_dialog_message);

        titleView.setText(title);
        msgText.setText(message);
        // The click listener goes on the message text, not on a button.
        messageDialog.getWindow().findViewById(R.id.widget_selected_dialog_message)
                .setOnClickListener(new DeliveryDialogClickListener(this));
    }

    private void readArguments() {
        // Needs intent extras containing "orderCode"; getExtras() returning null would throw here.
        orderCode = getIntent().getExtras().getString("orderCode");
        merchantId = new SharePreferenceUtil(this, "userinfo").getMerchantId();
    }

    private void setupViews() {
        trackAdapter = new TrackAdapter(this, this);
        trackListView.setAdapter(trackAdapter);
        // A null divider with zero height keeps the divider term in adjustListHeight at zero.
        trackListView.setDivider(null);
        trackListView.setDividerHeight(0);
        // A transparent selector means tapped rows show no highlight.
        trackListView.setSelector(new ColorDrawable(0));

        backIcon.setOnClickListener(new DeliveryBackIconClickListener(this));

        backButton.setOnClickListener(new DeliveryBackButtonClickListener(this));
    }

    final void requestTrack() {
        // Both parameters go into a map with Object keys. The task runs with an empty argument
        // array, and its answer is parsed by ChatParse and delivered to DeliveryTrackCallback
        // along with this activity.
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("orderCode", orderCode);
        params.put("merchantId", merchantId);
        
        BaseTask task = new BaseTask(
                this, 
                "http://seller.shop.example/app/order/findOrderTrack",
                params, 
                new ChatParse(), 
                new DeliveryTrackCallback(this));
        task.execute(new String[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        readArguments();
        setupViews();
        startLoading();
    }

    @Override
    public void onPause() {
        Log.w("百度统计", "OrderDeliveryInfoActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Log.w("百度统计", "OrderDeliveryInfoActivity.onResume()");
        super.onResume();
        StatService.onResume(this);
    }

    /** The tracking steps from the last answer ({time, info} each), newest first. */
    JSONArray tracks = new JSONArray();
}
