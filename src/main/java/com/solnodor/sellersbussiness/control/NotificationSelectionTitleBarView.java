package com.solnodor.sellersbussiness.control;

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
        // Inflates into this bar and binds the three @OnClick handlers; this bar has no injected
        // fields.
        ViewUtils.inject(NotificationSelectionTitleBarView.this, LayoutInflater.from(this.context).inflate(R.layout.view_notification_select_mode_title,
                NotificationSelectionTitleBarView.this));
    }

    /**
     * 取消操作
     * @param pView视图
     */
    @OnClick(R.id.title_bar_btn_cancel)
    public void onCancel(View pView) {
        // Cancel closes the bar directly instead of sending an action, unlike select all and
        // deselect all.
        close();
    }

    /**
     * 全部不选
     * @param pView 视图
     */
    @OnClick(R.id.notificationSelect_deselectAllBtn)
    public void onDeselectAll(View pView) {
        // Listeners match on "deselectall" and "selectall"; the bar keeps no selection state of
        // its own.
        this.notifyAction("deselectall", pView, null);
    }

    /**
     * 全部选择
     * @param pView 视图
     */
    @OnClick(R.id.notificationSelect_selectAllBtn)
    public void onSelectAll(View pView) {
        this.notifyAction("selectall", pView, null);
    }

}
