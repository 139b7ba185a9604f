/*
 * Custom title bar that inflates product_title_bar into itself and exposes its two tab buttons, on
 * sale on the left and in store on the right, for callers to label and wire up. Buttons are
 * injected right after inflation, so the getters return them as soon as either constructor
 * returns. The constructor used when inflating from XML also registers both buttons with the
 * MyApplication instance; the single-argument constructor does not.
 */
package com.solnodor.sellersbussiness.butler.productPreserve.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;

/**
 * ProductTitleBarView<br><br>
 *
 * @description: 自定义标题栏View<br><br>
 */
public class ProductTitleBarView extends RelativeLayout {

    /** 在售中 */
    @ViewInject(R.id.product_on_sale_list) private Button btn_titleLeft;
    /** 仓库中 */
    @ViewInject(R.id.product_in_store_list) private Button btn_titleRight;
    @ViewInject(R.id.product_preserve_list)
    private LinearLayout common_constact;

    private MyApplication application;
    private Context mContext;

    public ProductTitleBarView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ProductTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        application = MyApplication.getInstance();
        application.setLeftButton(btn_titleLeft);
        application.setRightButton(btn_titleRight);
    }

    private void initView() {
        // Passing this as root attaches the layout's views directly under this RelativeLayout, and
        // inject must follow so the tagged fields can find them.
        View view = LayoutInflater.from(mContext).inflate(R.layout.product_title_bar,this);
        ViewUtils.inject(this, view);
    }

    public void setTitleLeft(String text) {
        btn_titleLeft.setText(text);
    }

    public void setTitleRight(String text) {
        btn_titleRight.setText(text);
    }

    public Button getTitleLeft() {
        return btn_titleLeft;
    }

    public Button getTitleRight() {
        return btn_titleRight;
    }

}
