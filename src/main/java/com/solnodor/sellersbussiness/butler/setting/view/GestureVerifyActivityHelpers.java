/*
 * Supports the gesture unlock screen: it shows the store's name and logo, checks the drawn pattern
 * and sends the user on. A store-info answer goes through storeData. StoreInfoCallback falls back
 * to the preferences when that yields null, sets imgUrl and starts GestureVerifyRunnable on a new
 * thread, which downloads the bitmap and posts it through the activity's handler to
 * GestureVerifyHandler. StoreInfoRefreshCallback only copies a good answer into the preferences. A
 * matched pattern triggers auto-login before the main screen opens, while the forget and
 * switch-account buttons lead to the login screen.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.login.biz.LoginManager;
import com.solnodor.sellersbussiness.butler.login.view.LoginActivity;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.views.PatternLockView;

import org.json.JSONObject;
import org.json.JSONTokener;

/** Listeners and tasks of GestureVerifyActivity; each gets the activity it serves. */
final class GestureVerifyActivityHelpers {

	private GestureVerifyActivityHelpers() {
	}

	/** The store's data in a getStoreInfo answer, or null. */
	static JSONObject storeData(Object result) {
		try {
			CommonBean bean = (CommonBean) result;
			// Only code 0 with data counts as a good answer; anything else, including a cast or
			// parse failure caught below, gives null so callers can fall back.
			if (bean == null || bean.getCode() != 0 || bean.getData() == null) {
				return null;
			}
			// The data is taken as a JSONTokener whose next value must be a JSON object; any other
			// value type fails the cast and also ends as null.
			return (JSONObject) ((JSONTokener) bean.getData()).nextValue();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			return null;
		}
	}

	/** Puts the logo (msg.obj, a Bitmap) in place once it is downloaded. */
	static class GestureVerifyHandler extends Handler {
		private final GestureVerifyActivity activity;

		GestureVerifyHandler(GestureVerifyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// A message without a bitmap leaves the current logo image untouched.
			if (msg.obj != null) {
				activity.logoImage.setImageBitmap((Bitmap) msg.obj);
			}
		}
	}

	/** Downloads the logo (imgUrl) off the main thread. */
	static class GestureVerifyRunnable implements Runnable {
		private final GestureVerifyActivity activity;

		GestureVerifyRunnable(GestureVerifyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Runs on the worker thread; the handler carries the bitmap back to the thread it was
			// created on, where the image view is set.
			activity.handler.obtainMessage(0, activity.loadBitmap(activity.imgUrl)).sendToTarget();
		}
	}

	/** Right pattern: log in again with the stored account and go on to the main screen. */
	static class VerifyLockCallback implements PatternLockView.Callback {
		private final GestureVerifyActivity activity;

		VerifyLockCallback(GestureVerifyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPatternEntered(String pattern) {
		}

		@Override
		public void onVerified(boolean matched) {
			if (!matched) {
				activity.hintText.setText("手势密码错误，请重新绘制");
				return;
			}
			// The fail callback does nothing, so a failed auto-login leaves the user on this
			// screen.
			LoginManager.getInstance(activity).autoLogin(new LoginManager.AutoLoginCallBack() {
				@Override
				public void fail() {
				}

				@Override
				public void success() {
					activity.startActivity(new Intent(activity, MainActivity.class));
					activity.finish();
				}
			});
		}
	}

	/**
	 * "Forgot the gesture" and "switch account" both go to the login screen; forgetting also
	 * switches the gesture off for this user.
	 */
	static class ForgetClickListener implements OnClickListener {
		private final GestureVerifyActivity activity;

		ForgetClickListener(GestureVerifyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Only the forget button clears settingGesture; any other view given this listener
			// goes straight to the login screen.
			if (v.getId() == R.id.gesture_verify_forget_lock_tv) {
				try {
					DbUtils db = DbKit.getDatabase();
					User user = db.findFirst(Selector.from(User.class).where("userId", "=",
							new SharePreferenceUtil(activity, "userinfo").getUserId()));
					if (user != null) {
						user.setSettingGesture(0);
						db.update(user, "settingGesture");
					}
				} catch (Exception e) {
					// A database error is only logged; the login screen still opens.
					LogUtils.e(e.getMessage(), e);
				}
			}
			activity.startActivity(new Intent(activity, LoginActivity.class));
			activity.finish();
		}
	}

	/** Shows the store's name (masked) and starts the logo download. */
	static class StoreInfoCallback implements BaseTask.ResultCallBack {
		private final GestureVerifyActivity activity;

		StoreInfoCallback(GestureVerifyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void ComTaskResult(Object result) {
			JSONObject data = storeData(result);
			SharePreferenceUtil prefs = new SharePreferenceUtil(activity, "userinfo");
			// With no usable answer, the name and logo come from the preferences, which
			// StoreInfoRefreshCallback fills from earlier good answers.
			String name = data != null ? data.optString("storeName") : prefs.getStoreName();
			activity.imgUrl = data != null ? data.optString("storeLogo") : prefs.getStoreLogo();
			activity.nameText.setText(activity.maskName(name));
			// An answer without a logo URL starts no download and keeps the current image.
			if (!TextUtils.isEmpty(activity.imgUrl)) {
				new Thread(activity.runnable).start();
			}
		}
	}

	/** Keeps the store's name and logo in the preferences for later screens. */
	static class StoreInfoRefreshCallback implements BaseTask.ResultCallBack {
		private final GestureVerifyActivity activity;

		StoreInfoRefreshCallback(GestureVerifyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void ComTaskResult(Object result) {
			JSONObject data = storeData(result);
			if (data != null) {
				SharePreferenceUtil prefs = new SharePreferenceUtil(activity, "userinfo");
				prefs.setStoreName(data.optString("storeName"));
				prefs.setStoreLogo(data.optString("storeLogo"));
			}
		}
	}
}
