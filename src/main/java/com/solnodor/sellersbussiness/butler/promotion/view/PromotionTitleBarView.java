/*
 * Custom title bar with three promotion tab buttons, built by inflating a layout into itself and
 * filling its annotated fields through xUtils view injection. Both constructors run initView
 * before anything else, so the buttons are bound before any setter or getter runs. When the bar is
 * created with an AttributeSet, as happens during XML inflation, it also hands all three buttons
 * to the MyApplication singleton.
 */
package com.solnodor.sellersbussiness.butler.promotion.view;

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
 * 营销推广 标题导航布局
 */

public class PromotionTitleBarView  extends RelativeLayout{
	/** 
	 * 顶部相关按钮
	 */
	@ViewInject(R.id.promotion_on_discount_list)
	private Button btn_titleLeft;//限时折扣
	/**
	 * Like the other annotated fields, this stays null until ViewUtils.inject runs in initView.
	 */
	@ViewInject(R.id.promotion_manlijian_list)
	private Button btn_titleCenter;//满立减
	@ViewInject(R.id.product_gift_promotion_list)
	private Button btn_titleRight;//赠礼品

	private Context mContext;
	@ViewInject(R.id.on_promotion_list)
	private LinearLayout common_constact;
	/**
	 * Set only by the two-argument constructor.
	 */
	private MyApplication application;


	public PromotionTitleBarView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public PromotionTitleBarView(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		initView();
		// Only this constructor registers the buttons with the application; a bar created with the
		// one-argument constructor is never registered.
		application = MyApplication.getInstance();
		//把3个button交给application保存
		application.setDiscountButton(btn_titleLeft);
		application.setMljButton(btn_titleCenter);
		application.setGiftButton(btn_titleRight);
	}

	/**
	 * Inflating with this as the root attaches the layout to the bar, and injection then looks up
	 * each annotated id inside the inflated view.
	 */
	private void initView() {
		/**
		 * 引用布局,使用代码的方法，添加View到该布局中，关联多布局
		 */
		View view = LayoutInflater.from(mContext).inflate(R.layout.promotion_title_bar, this);
		/**
		 *抽取的控件中布局中，findviewbyId等无法直接使用 ，用ViewUtils 进行注入
		 */
		ViewUtils.inject(this,view);
	}


	public void setTitleLeft(String text){
		this.btn_titleLeft.setText(text);
	}
	public void setTitleRight(String text){
		this.btn_titleRight.setText(text);
	}

	//左边按钮
	public Button getTitleLeft(){
		return this.btn_titleLeft;
	}
	//右边按钮
	public Button getTitleRight(){		
		return this.btn_titleRight;
	}

	public void setTitleCenter(String text){
		this.btn_titleCenter.setText(text);
	}

	public Button getTitleCenter(){
		return this.btn_titleCenter;
	}



}
