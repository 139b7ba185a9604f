/*
 * Title bar for the notification selection mode, with cancel, select-all and deselect-all buttons.
 * initView inflates the layout into this view and lets xUtils bind the three click handlers.
 * Cancel calls the inherited goBack, while the other two send the string commands "selectall" and
 * "deselectall" through dispatchCommand for the owner to act on.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;

/**
 * 消息选择模式的标题栏界面布局
 */
public class NotificationSelectionTitleBarView extends AbstractNotificationBarView {
    /**
     * 创建消息选择模式的标题栏
     * @param pContext 上下文
     */

    public NotificationSelectionTitleBarView(Context pContext) {
        super(pContext);
    }

    /**
     *
     * @param pContext 上下文
     * @param pAttributeSet 属性集合
     */
    public NotificationSelectionTitleBarView(Context pContext, AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
    }

    /**
     * 创建消息选择模式的标题栏布局
     */
    @Override
    protected void initView() {
        // No fields are injected here; the inject call only binds the @OnClick methods to buttons
        // in the inflated layout.
        ViewUtils.inject(NotificationSelectionTitleBarView.this, LayoutInflater.from(this.mContext).inflate(R.layout.notification_list_selected_title_bar,
                NotificationSelectionTitleBarView.this));
    }

    /**
     * 取消操作
     * @param pView视图
     */
    @OnClick(R.id.notification_list_cancel_btn)
    public void onCancel(View pView) {
        // Cancel sends no command; it leaves the mode through the inherited goBack.
        goBack();
    }

    /**
     * 全部不选
     * @param pView 视图
     */
    @OnClick(R.id.notification_list_deselect_all_btn)
    public void onDeselectAll(View pView) {
        // The owner clears the selection when it receives this exact string.
        this.dispatchCommand("deselectall", pView, null);
    }

    /**
     * 全部选择
     * @param pView 视图
     */
    @OnClick(R.id.notification_list_select_all_btn)
    public void onSelectAll(View pView) {
        this.dispatchCommand("selectall", pView, null);
    }

}
