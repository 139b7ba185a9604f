/*
 * Custom title bar that inflates a shared layout into itself and keeps references to two text
 * buttons, a status image button, an image-button container and a settings icon, which callers
 * reach through the getters to configure. Both constructors build the same view tree, so instances
 * made in code and from XML behave alike.
 */
package com.solnodor.sellersbussiness.platform.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnodor.sellersbussiness.platform.R;

public class TitleBarView extends RelativeLayout {
    private static final String TAG= "TitleBarView";

	private LayoutInflater inflater;

	private Button btn_titleLeft;
	private Button btn_titleRight;
	private RelativeLayout imagebuttonRela;
	private Context mContext;

	private ImageButton userstatus;
	private ImageView settingIcon;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public TitleBarView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {

		inflater = LayoutInflater.from(mContext);
		// Passing this as root attaches the layout and returns this view, so the lookups below
		// search the whole bar; an id missing from the layout leaves its field null.
		View view = inflater.inflate(R.layout.common_title_bar, this);
		btn_titleLeft =(Button) view.findViewById(R.id.constact_group);
		btn_titleRight =(Button) view.findViewById(R.id.constact_all);
		userstatus =(ImageButton) view.findViewById(R.id.userstatus);
		imagebuttonRela =(RelativeLayout) view.findViewById(R.id.imagebuttonRela);
		settingIcon =(ImageView) view.findViewById(R.id.settingIcon);
	}

	public ImageButton getUserstatus() {
		return userstatus;
	}

	/**
	 * Replacing the field changes only what the getter returns, not the view on screen; the same
	 * holds for the other setters that take views.
	 */
	public void setUserstatus(ImageButton userstatus) {
		this.userstatus = userstatus;
	}

	/**
	 * The int is a string resource id, passed to setText(int).
	 */
	public void setTitleLeft(int str) {
		btn_titleLeft.setText(str);
	}

	public void setTitleRight(int str) {
		btn_titleRight.setText(str);
	}

	public Button getTitleLeft() {
		return btn_titleLeft;
	}

	public Button getTitleRight() {
		return btn_titleRight;
	}

	public RelativeLayout getImagebuttonRela() {
		return imagebuttonRela;
	}

	public void setImagebuttonRela(RelativeLayout imagebuttonRela) {
		this.imagebuttonRela = imagebuttonRela;
	}

	public ImageView getSettingIcon() {
		return settingIcon;
	}

	public void setSettingIcon(ImageView settingIcon) {
		this.settingIcon = settingIcon;
	}

}
