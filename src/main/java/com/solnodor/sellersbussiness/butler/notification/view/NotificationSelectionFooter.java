/*
 * Bottom bar shown while notifications are being selected, holding a mark-read button and a delete
 * button. initView inflates the layout into this view and lets xUtils inject both buttons and bind
 * the two click handlers. Each tap is forwarded as a plain string command ("markread" or "delete")
 * through the inherited dispatchCommand, so the receiver must match on those exact strings. Both
 * buttons start disabled, and the owner switches them with the two setters as the selection
 * changes.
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

/**
 * 消息选择模式的底部栏界面控制类
 */
public class NotificationSelectionFooter extends AbstractNotificationBarView {
    /**
     * 标记为已读
     */
    @ViewInject(R.id.notification_list_mark_read_btn)
    private Button markReadButton;
    /**
     * 删除
     */
    @ViewInject(R.id.notification_list_delete_btn)
    private Button deleteButton;

    /**
     * 创建消息选择模式的底部栏
     *
     * @param pContext 上下文
     */

    public NotificationSelectionFooter(Context pContext) {
        super(pContext);
    }

    /**
     * @param pContext      上下文
     * @param pAttributeSet 属性集合
     */
    public NotificationSelectionFooter(Context pContext, AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
    }

    /**
     * 创建底部栏的界面布局
     */
    @Override
    protected void initView() {
        // Inflating with this view as the parent attaches the layout here; the inject call then
        // fills the @ViewInject fields and wires the @OnClick methods, so the buttons stay null
        // until this has run.
        ViewUtils.inject(this, LayoutInflater.from(this.mContext).inflate(R.layout.notification_list_selected_footer, NotificationSelectionFooter.this));
        // Nothing is selected when the bar appears, so both actions start unavailable.
        setMarkReadBtnStatus(false);
        setDeleteBtnStatus(false);
    }

    /**
     * 删除事件
     *
     * @param pView视图
     */
    @OnClick(R.id.notification_list_delete_btn)
    public void onDelete(View pView) {
        // The command string is the only thing that tells the receiver which action was chosen;
        // the extra argument is left null.
        this.dispatchCommand("delete", pView, null);
    }

    /**
     * 标记为已读事件
     *
     * @param pView视图
     */
    @OnClick(R.id.notification_list_mark_read_btn)
    public void onMarkRead(View pView) {
        this.dispatchCommand("markread", pView, null);
    }

    /**
     * 设置删除是否可用
     *
     * @param pEnabled可用或不可用
     */
    public void setDeleteBtnStatus(boolean pEnabled) {
        // Needs initView to have injected deleteButton first, otherwise this dereferences null.
        this.deleteButton.setEnabled(pEnabled);
    }

    /**
     * 设置标记为已读是否可用
     *
     * @param pEnabled可用或不可用
     */
    public void setMarkReadBtnStatus(boolean pEnabled) {
        this.markReadButton.setEnabled(pEnabled);
    }
    
}
