/*
 * Screen where the user draws a new unlock pattern, with progress kept in isFirstStep and
 * firstPattern. onCreate injects views, then 100 ms later builds a PatternLockView with
 * GestureEditLockCallback, attaches it to lockContainer and wires the back and reset buttons.
 * isFirstStep, firstPattern, resetButton and hintText are package-visible for that callback. Reset
 * returns to the first step, clears the indicator and restores the draw hint.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.views.LockIndicator;
import com.solnodor.sellersbussiness.platform.views.PatternLockView;
import com.solnodor.sellersbussiness.butler.setting.view.GestureEditActivityHelpers.*;

@ContentView(R.layout.gesture_edit_activity)
public class GestureEditActivity extends Activity implements OnClickListener 
{
	boolean isFirstStep = true;
	String firstPattern = null;
	@ViewInject(R.id.gesture_setting_reset_tv)
	TextView resetButton;

	@ViewInject(R.id.register_back_tv)
	private TextView backButton;
	@ViewInject(R.id.gesture_setting_indicator)
	private LockIndicator indicator;
	@ViewInject(R.id.gesture_setting_hint_text)
	TextView hintText;
	@ViewInject(R.id.gesture_setting_lock_view)
	private FrameLayout lockContainer;

	private Handler handler = new Handler();
	PatternLockView lockView;
	SharePreferenceUtil userPrefs;
	DbUtils db;
	User user;

	final void initLockView() 
	{
		// Reset starts unclickable; something outside this class has to make it clickable again.
		resetButton.setClickable(false);

		// Built with false and an empty pattern, whereas GestureVerifyActivity passes true and the
		// stored gesture.
		lockView = new PatternLockView(this, false, "", new GestureEditLockCallback(this));

		// bindview 
		lockView.setParentView(lockContainer);

		// An empty path clears the indicator.
		setIndicatorPath("");
	}

	final void setIndicatorPath(String password) {
		indicator.setPath(password);
	}

	final void setupClickListeners() {
		backButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
	}

	/**
	 * Null or empty input is rejected, and so is anything under four characters: "123" fails and
	 * "1234" passes.
	 */
	final boolean isValidPattern(String password) {
		return !TextUtils.isEmpty(password) && password.length() >= 4;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back_tv:
			finish();
			break;
		case R.id.gesture_setting_reset_tv:
			// Reset goes back to the first step and clears the indicator but leaves firstPattern
			// as it is.
			isFirstStep = true;
			setIndicatorPath("");
			hintText.setText(getString(R.string.gesture_draw));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);

		// The lock view is built 100 ms later on the main thread, after ViewUtils.inject has
		// filled lockContainer and the buttons.
		handler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				initLockView();
				setupClickListeners();
			}
		}, 100);
	}
}
