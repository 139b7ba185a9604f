/*
 * Title bar for the notification detail screen, with back, previous, next and delete buttons.
 * initView inflates the layout and xUtils injects the buttons and binds the click handlers. Back
 * calls the inherited close, and the other three send "prev", "next" or "delete" through
 * notifyAction. The owner enables or disables delete on its own and the two navigation buttons
 * together through the setters.
 */
package com.solnodor.sellersbussiness.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;

/**
 * 消息详情标题栏界面控制类
 */
public class NotificationDetailTitleBarView extends AbstractNotificationBarView {
    /** 前一个 */
    @ViewInject(R.id.title_bar_btn_prev)
    private Button previousButton;
    /** 下一个 */
    @ViewInject(R.id.title_bar_btn_next)
    private Button nextButton;
    /** 删除 */
    @ViewInject(R.id.title_bar_notificationDete_deleteBtn)
    private Button deleteButton;

    /**
     * 构造器
     *
     * @param pContext 上下文
     */
    public NotificationDetailTitleBarView(Context pContext) {
        super(pContext);
    }

    /**
     * 构造器
     *
     * @param pContext 上下文
     * @param pAttributeSet属性集合
     */
    public NotificationDetailTitleBarView(Context pContext, AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
    }

    /**
     * 初始化界面布局
     */
    @Override
    protected void initView() {
        // Reads the inherited context field, so the base class must have set it before it calls
        // initView.
        ViewUtils.inject(NotificationDetailTitleBarView.this, LayoutInflater.from(this.context).inflate(R.layout.view_title_bar_notification_detail, NotificationDetailTitleBarView.this));
    }

    /**
     * 返回
     *
     * @param pView视图
     */
    @OnClick(R.id.title_bar_btn_back)
    public void onBackPressed(View pView) {
        // Back is handled inside the bar through close instead of being sent as an action.
        close();
    }

    /**
     * 删除消息
     *
     * @param pView视图
     */
    @OnClick(R.id.title_bar_notificationDete_deleteBtn)
    public void onDeletePressed(View pView) {
        // The receiver tells the actions apart only by these strings, so "delete", "next" and
        // "prev" must match what it checks.
        this.notifyAction("delete", pView, null);
    }

    /**
     * 下一条
     *
     * @param pView视图
     */
    @OnClick(R.id.title_bar_btn_next)
    public void onNextPressed(View pView) {
        this.notifyAction("next", pView, null);
    }

    /**
     * 上一条
     *
     * @param pView视图
     */
    @OnClick(R.id.title_bar_btn_prev)
    public void onPreviousPressed(View pView) {
        this.notifyAction("prev", pView, null);
    }

    /**
     * 设置删除按钮的状态，可以使用或禁止使用
     *
     * @param pEnabled是否使用
     */
    public void setDeleteButtonStatus(boolean pEnabled) {
        this.deleteButton.setEnabled(pEnabled);
    }

    /**
     * 设置导航按钮的状态
     *
     * @param pEnabled是否使用
     */
    public void setNavigationButtonStatus(boolean pEnabled) {
        // Previous and next are always switched together; neither can be enabled on its own here.
        this.previousButton.setEnabled(pEnabled);
        this.nextButton.setEnabled(pEnabled);
    }
}
