/*
 * Title bar for the notification detail screen. It inflates its layout into itself and injects the
 * four buttons. Back clicks go to goBack, while previous, next and delete clicks are passed to
 * dispatchCommand as the string constants that the host fragment matches in doCommand. The enable
 * setters let the host block these buttons while content is loading.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

public class NotificationDetailTitleBarView extends AbstractNotificationBarView {
    private SharePreferenceUtil spu;
    /**
     * These strings are the command names sent to the callback; the fragment compares them with
     * equalsIgnoreCase.
     */
    public static final String ACTION_DELTE = "delete";
    public static final String ACTION_NEXT = "next";
    public static final String ACTION_PREV = "prev";

    @ViewInject(R.id.notification_detail_back_btn)
    private Button mBackBtn;

    @ViewInject(R.id.notification_detail_delete_btn)
    private Button mDeleteBtn;

    @ViewInject(R.id.notification_detail_previous_btn)
    private Button mPrevBtn;

    @ViewInject(R.id.notification_detail_next_btn)
    private Button mNextBtn;

    public NotificationDetailTitleBarView(Context context) {
        super(context);
    }

    public NotificationDetailTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void initView() {
        // Inflating with this view as the root attaches the layout's children directly to the bar.
        View view = LayoutInflater.from(mContext).inflate(R.layout.notification_detail_title_bar, this);

        // Injection binds the buttons and wires the @OnClick methods below.
        ViewUtils.inject(this, view);
        spu = new SharePreferenceUtil(mContext, "userinfo");
        // Each initialisation writes the gesture flag "1" to the "userinfo" preferences.
        spu.setGestureFlag("1");
    }

    @OnClick(R.id.notification_detail_back_btn)
    public void onBackPressed(View v) {
       goBack();
    }

    @OnClick(R.id.notification_detail_previous_btn)
    public void onPreviousPressed(View v) {
        dispatchCommand(ACTION_PREV, v, null);
    }

    @OnClick(R.id.notification_detail_next_btn)
    public void onNextPressed(View v) {
        dispatchCommand(ACTION_NEXT, v, null);
    }

    @OnClick(R.id.notification_detail_delete_btn)
    public void onDeletePressed(View v) {
        dispatchCommand(ACTION_DELTE, v, null);
    }

    /**
     * Previous and next are always toggled together.
     */
    public void setNavigationButtonStatus(boolean enabled) {
        mPrevBtn.setEnabled(enabled);
        mNextBtn.setEnabled(enabled);
    }

    public void setDeleteButtonStatus(boolean enabled) {
        mDeleteBtn.setEnabled(enabled);
    }
}
