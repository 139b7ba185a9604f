/*
 * Title bar for the product screen with a left and a right button, inflated from a layout and
 * injected by xUtils. Callers read the buttons through the getters and set their labels with plain
 * strings. When the bar is built from XML through the two-argument constructor, it also registers
 * both buttons with the MyApplication singleton as its first and second buttons, so other code can
 * reach them there.
 */
package com.solnodor.sellersbussiness.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.application.MyApplication;

/**
 * 商城--产品标题
 */
public class ProductTitleBarView extends RelativeLayout {
    //左边的按钮
    @ViewInject(R.id.product_title_lefBtn)
    private Button titleLeftButton;
    //右边的按钮
    @ViewInject(R.id.product_title_rightBtn)
    private Button titleRightButton;
    //上下文
    private Context context;
    //我的应用
    private MyApplication application;
    /**
     * 一个参数的构造函数
     * @param context 上下文
     */
    public ProductTitleBarView(Context context) {
        super(context);
        // Stores the context before initView, which uses it to inflate the layout.
        this.context = context;
        initView();
    }
    /**
     * 两个参数的构造函数
     * @param context 上下文
     * @param attrs 属性
     */
    public ProductTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        //把标题按钮交给应用保存
        application = MyApplication.getInstance();
        // Runs only in the two-argument constructor; a bar created in code with only a context is
        // never registered with the application.
        application.setFirstButton(titleLeftButton);
        application.setSecondButton(titleRightButton);

    }
    /**
     * 这是初始化当前页面所需要的布局
     */
    private void initView() {
        // The layout is attached to this view, and injection then fills both button fields.
        ViewUtils.inject(ProductTitleBarView.this, LayoutInflater.from(context).inflate(R.layout.view_title_bar_product, ProductTitleBarView.this));
    }
    /**
     * 得到左边的按钮
     * @return titleLeftButton
     */
    public Button getTitleLeft()
    {
        return titleLeftButton;
    }
    /**
     * 得到右边的按钮
     * @return titleRightButton
     */
    public Button getTitleRight()
    {
        return titleRightButton;
    }
    /**
     * 设置左边按钮的文字
     * @param key 左边按钮的文字
     */
    public void setTitleLeft(String key)
    {
        // Takes the label as a string, unlike the order bar, which takes a resource id.
        titleLeftButton.setText(key);
    }
    /**
     * 设置右边按钮的文字
     * @param key 右边按钮的文字
     */
    public void setTitleRight(String key)
    {
        titleRightButton.setText(key);
    }
}
