/*
 * Title bar for the order screen with a left and a right button. Each constructor stores the
 * context and then inflates the layout, and xUtils injects the two buttons. Callers read the
 * buttons through the getters, to attach listeners for example, and set their labels from string
 * resources.
 */
package com.solnodor.sellersbussiness.butler.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;

/**
 * 商城-订单
 */
public class OrderTitleBarView extends RelativeLayout {
    //左边按钮
    @ViewInject(R.id.order_list)
    private Button titleLeftButton;
    //右边按钮
    @ViewInject(R.id.grf_list)
    private Button titleRightButton;
    //上下文
    private Context context;
    /**
     * 只有一个上下文的构造函数
     * @param context 上下文
     */
    public OrderTitleBarView(Context context) {
        super(context);
        // The context has to be stored before initView, because initView reads it to get the
        // inflater.
        this.context = context;
        initView();
    }
    /**
     * 有两个参数的构造函数
     * @param context 上下文
     * @param attrs  属性
     */
    public OrderTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    /**
     * 初始化导入所需要的视图
     */
    private void initView() {
        // The layout is attached to this RelativeLayout, and injection then fills titleLeftButton
        // and titleRightButton.
        ViewUtils.inject(OrderTitleBarView.this, LayoutInflater.from(context).inflate(R.layout.order_title_bar, OrderTitleBarView.this));
    }
    /**
     * 得到左边的按钮
     */
    public Button getTitleLeft()
    {
        return titleLeftButton;
    }
    /**
     * 获取右边的按钮
     * @return 右边的按钮
     */
    public Button getTitleRight()
    {
        return titleRightButton;
    }
    /**
     * 左边按钮的内容
     * @param resId 资源的id
     */
    public void setTitleLeft(int resId)
    {
        // Uses the int overload of setText, so resId must be a string resource id and not a number
        // to display.
        titleLeftButton.setText(resId);
    }
    /**
     * 右边按钮的内容
     * @param resId 资源的id
     */
    public void setTitleRight(int resId)
    {
        titleRightButton.setText(resId);
    }

}
