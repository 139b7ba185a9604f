/*
 * Settings screen for switching the gesture lock on and off and for starting to change it.
 * onCreate injects views and calls setupViews, which asks isGestureEnabled whether the current
 * user's row in the local User table has settingGesture set to 1, sets the toggle and shows the
 * edit row only when it does, then attaches the helper listeners. Tapping the edit row opens a
 * verification dialog showing the masked login name, whose buttons go to GestureDialogListener and
 * GestureDialogCancelListener. Those helpers receive this activity, and fields such as
 * verifyDialog, dialogButton, gestureEnabled and pending are package-visible.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.platform.bean.model.TranObject;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.butler.setting.view.GestureActivityHelpers.*;

@ContentView(R.layout.gesture_activity)
public class GestureActivity extends BaseActivity 
{
	Dialog verifyDialog;
	AlertDialog infoDialog;
	TextView dialogButton;

	@ViewInject(R.id.edit_gesture_layout)
	RelativeLayout gestureLayout;
	@ViewInject(R.id.setting_gesture_toggle)
	ToggleButton gestureToggle;
	@ViewInject(R.id.setting_gesture_img)
	private ImageView gestureImage;
	@ViewInject(R.id.setting_gesture_tv)
	private TextView gestureText;

	int mode = 1;
	/**
	 * setting_gesture_imgOnclick passes this value, not mode, to showGestureDialog.
	 */
	private int dialogMode = 2;
	boolean gestureEnabled;
	boolean pending = false;

	// keeps the first three and the last character visible
	private String maskPhone(String phone) {
		// Null, empty or shorter-than-3 input gives "". For example "12345678" becomes
		// "123*****8", and "abc" becomes "abc*****c" because the last character is appended again.
		return TextUtils.isEmpty(phone) || phone.length() < 3 ? "" : new StringBuilder()
				.append(phone.subSequence(0, 3)).append("*****").append(phone.subSequence(phone.length() - 1, phone.length()))
				.toString();
	}

	private void setupViews() 
	{
		// isGestureEnabled also fills the db, user and userPrefs fields as a side effect.
		if (isGestureEnabled()) {
			gestureEnabled = true;
			gestureToggle.setChecked(true);
			gestureLayout.setVisibility(View.VISIBLE);
		} else {
			gestureEnabled = false;
			gestureToggle.setChecked(false);
			gestureLayout.setVisibility(View.GONE);
		}

		// The listener is attached after setChecked, so setting the initial toggle state does not
		// fire it.
		gestureToggle.setOnCheckedChangeListener(new GestureToggleListener(this));

		gestureImage.setOnClickListener(new GestureImageClickListener(this));
		gestureText.setOnClickListener(new GestureTextClickListener(this));
	}

	private void showGestureDialog(int mode) {
		// Each tap builds a new dialog and overwrites verifyDialog.
		verifyDialog = new Dialog(GestureActivity.this);
		// requestWindowFeature must run before show(), which creates the window decor.
		verifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		verifyDialog.show();
		// Touching outside does not close the dialog, so it ends only through its own buttons.
		verifyDialog.setCanceledOnTouchOutside(false);
		verifyDialog.getWindow().setContentView(R.layout.gesture_verify_dialog);
		verifyDialog.getWindow().setGravity(Gravity.CENTER);

		TextView phoneText = (TextView) verifyDialog.getWindow()
				.findViewById(R.id.gesture_phone_text);
		TextView okButton = (TextView) verifyDialog.getWindow()
				.findViewById(R.id.gesture_ok_tv);
		TextView cancelButton = (TextView) verifyDialog.getWindow()
				.findViewById(R.id.gesture_cancel_tv);
		// Kept in a field rather than a local so the dialog helpers can reach this button.
		dialogButton = (TextView) verifyDialog.getWindow().findViewById(
				R.id.dialog_get_code_tv);

		userPrefs = new SharePreferenceUtil(GestureActivity.this, "userinfo");
		phoneText.setText(maskPhone(userPrefs.getLoginName()));

		// The OK listener receives the mode argument, which tells it which flow the dialog serves.
		GestureDialogListener listener = new GestureDialogListener(this, mode);
		cancelButton.setOnClickListener(new GestureDialogCancelListener(this));
		okButton.setOnClickListener(listener);
	}

	/**
	 * title is written into the dialog_ok_tv view and text into dialog_confirm_tv, and pressing
	 * dialog_confirm_tv only dismisses the dialog.
	 */
	final void showConfirmDialog(String title, String text) {
		infoDialog = new AlertDialog.Builder(GestureActivity.this).create();
		infoDialog.show();
		infoDialog.getWindow().setContentView(R.layout.dialog);
		infoDialog.getWindow().setGravity(Gravity.CENTER);

		TextView titleText = (TextView) infoDialog.getWindow().findViewById(
				R.id.dialog_ok_tv);
		TextView okText = (TextView) infoDialog.getWindow().findViewById(
				R.id.dialog_confirm_tv);
		titleText.setText(title);
		okText.setText(text);

		infoDialog.getWindow().findViewById(R.id.dialog_confirm_tv)
				.setOnClickListener(new AlertConfirmListener());
	}

	class AlertConfirmListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			infoDialog.dismiss();
		}
	}

	@Override
	public void getMessage(TranObject result) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);

		setupViews();
	}

	@Override
	public void onPause() {
		Log.w("", "AboutActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Log.w("", "AboutActivity.onResume()");
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * Filled by isGestureEnabled and showGestureDialog and shared with the helper listeners.
	 */
	DbUtils db;
	User user;
	SharePreferenceUtil userPrefs;

	/**
	 * Returns true only when the User table exists, a row matches the stored userId and its
	 * settingGesture is 1; a missing table or row, or a DbException (logged), gives false.
	 */
	private boolean isGestureEnabled() {
		try {
			db = DbKit.getDatabase();
			userPrefs = new SharePreferenceUtil(GestureActivity.this, "userinfo");

			if (db.tableIsExist(User.class)) {
				user = db.findFirst(Selector.from(User.class).where("userId", "=",
						userPrefs.getUserId()));

				if (user != null && user.getSettingGesture() == 1) {
					return true;
				}
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return false;
	}

	@OnClick(R.id.edit_gesture_layout)
	public void setting_gesture_imgOnclick(View v)
	{
		showGestureDialog(dialogMode);
	}
}
