/*
 * General title bar holding a user-status image button, left and right buttons, a center title
 * text and an image-button container. Both constructors store the context and inflate the layout
 * into this view, and xUtils then injects the five fields. The getters hand out those views, and
 * the setters either set a button label from a string resource or replace one of the stored
 * references.
 */
package com.solnodor.sellersbussiness.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;

/**
 * 标题栏页面布局
 */
public class TitleBarView extends RelativeLayout {
    private Context context;
    private LayoutInflater inflater;

    @ViewInject(R.id.RL_titlebar_ib_user)
    private ImageButton userStatusButton;

    @ViewInject(R.id.RL_titlebar_ib_bt1)
    private Button titleLeftButton;

    @ViewInject(R.id.RL_titlebar_ib_bt2)
    private Button titleRightButton;

    @ViewInject(R.id.RL_titlebar_ib_tv_center)
    private TextView titleText;

    @ViewInject(R.id.RL_titlebar_ib)
    private RelativeLayout imageButtonLayout;

    public TitleBarView(Context context) {
        super(context);

        this.context = context;
        this.initView();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.initView();
    }

    private void initView() {
        this.inflater = LayoutInflater.from(this.context);
        // Inflating with this view as the root attaches the layout and returns this view, so the
        // inject call below searches the whole bar.
        View v = inflater.inflate(R.layout.view_title_bar, TitleBarView.this);
        ViewUtils.inject(TitleBarView.this, v);
    }

    /**
     * Returns the container injected from the layout, or whatever was last passed to
     * setImagebuttonRela.
     */
    public RelativeLayout getImagebuttonRela() {
        return imageButtonLayout;
    }

    public Button getTitleLeft() {
        return titleLeftButton;
    }

    public Button getTitleRight() {
        return titleRightButton;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public ImageButton getUserstatus() {
        return  userStatusButton;
    }

    /**
     * Only replaces the stored reference; the view shown on screen and its place in the layout
     * stay the same.
     */
    public void setImagebuttonRela(RelativeLayout imagebuttonRela) {
        imageButtonLayout = imagebuttonRela;
    }

    /**
     * resId must be a string resource, as this uses TextView.setText(int).
     */
    public void setTitleLeft(int resId) {
        titleLeftButton.setText(resId);
    }

    public void setTitleRight(int resId) {
       titleRightButton.setText(resId);
    }

    /**
     * Like setImagebuttonRela, this only swaps the field and does not add the given button to the
     * bar.
     */
    public void setUserstatus(ImageButton userstatus) {
        userStatusButton = userstatus;
    }
}
