/*
 * Abstract base for custom notification bar layouts: each constructor stores the context and then
 * calls the subclass's initView, and subclasses pass user actions out through dispatchCommand to
 * whatever callback was given to setCallback.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.solnodor.sellersbussiness.butler.notification.provider.INotificationCallback;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

public abstract class AbstractNotificationBarView extends RelativeLayout {

    protected Context mContext;

    protected INotificationCallback mCallback = null;

    public AbstractNotificationBarView(Context context) {
        super(context);
        mContext = context;
        // initView runs here, inside the superclass constructor, so a subclass's own field
        // initializers have not yet run when it executes.
        initView();
    }

    public AbstractNotificationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public void setCallback(INotificationCallback callback) {
        mCallback = callback;
    }

    /**
     * Commands are silently dropped while no callback is set.
     */
    protected final void dispatchCommand(String command, View view, Object data) {
        if(mCallback != null) {
            mCallback.doCommand(command, view, data);
        }
    }

    private SharePreferenceUtil spu;

    /**
     * 初始化NotificationBar 自定义样式
     */
    protected abstract void initView();

    /**
     * Requires the view's context to be a FragmentActivity; any other context makes this cast
     * throw ClassCastException.
     */
    protected void goBack() {
        ((FragmentActivity)mContext).onBackPressed();
    }

}
