/*
 * Title bar for the promotion screen with left, center and right buttons, inflated from a layout
 * and injected by xUtils. Callers reach each button through a getter and set its label with a
 * string. The two-argument constructor, used when the bar comes from XML, also registers the three
 * buttons with the MyApplication singleton in its third, fourth and fifth button slots.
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
 * 商城--促销界面
 */
public class PromotionTitleBarView extends RelativeLayout {

    //左边的按钮
    @ViewInject(R.id.promotion_title_left)
    private Button titleLeftButton;
    //中间的按钮
    @ViewInject(R.id.promotion_title_center)
    private Button titleCenterButton;
    //右边的按钮
    @ViewInject(R.id.promotion_title_right)
    private Button titleRightButton;
    //上下文
    private Context context;
    //自定义应用
    private MyApplication application;

    /**
     * 这是一个参数的构造函数
     * @param context 上下文
     */
    public PromotionTitleBarView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * 两个参数的构造函数
     * @param context 上下文
     * @param attrs  属性
     */
    public PromotionTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The buttons are injected here, so the registration below must come after this call or
        // null would be handed to the application.
        initView();
        //把标题按钮交给应用保存
        application = MyApplication.getInstance();
        // Left, center and right go to the third, fourth and fifth slots; the product bar uses the
        // first two.
        application.setThirdButton(titleLeftButton);
        application.setFourthButton(titleCenterButton);
        application.setFifthButton(titleRightButton);

    }

    /**
     * 初始化该视图所需要的布局
     */
    private void initView() {
        // The layout is attached to this RelativeLayout, and injection fills all three button
        // fields.
        ViewUtils.inject(PromotionTitleBarView.this, LayoutInflater.from(context).inflate(R.layout.view_title_bar_promotion, PromotionTitleBarView.this));

    }

    /**
     * Returns the injected center button; it is null if the layout has no view with that id.
     */
    public Button getTitleCenter() {
        return titleCenterButton;
    }

    public Button getTitleLeft() {
        return titleLeftButton;
    }

    /**
     * 获得右边的按钮
     * @return 右边的按钮
     */
    public Button getTitleRight() {
        return titleRightButton;
    }

    /**
     * 设置中间按钮的文字
     * @param key 按钮文字
     */
    public void setTitleCenter(String key) {
        // The center label is set the same way as the side labels, as a plain string.
        titleCenterButton.setText(key);
    }

    /**
     * 设置左边按钮的文字
     * @param key 按钮文字
     */
    public void setTitleLeft(String key) {
        titleLeftButton.setText(key);
    }

    /**
     * 设置右边按钮的文字
     * @param key 按钮文字
     */
    public void setTitleRight(String key) {
        titleRightButton.setText(key);
    }

}
