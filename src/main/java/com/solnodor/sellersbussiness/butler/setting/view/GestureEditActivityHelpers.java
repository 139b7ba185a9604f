/*
 * Handles pattern entry on the gesture-setup screen in two rounds, using state kept on the
 * activity: isFirstStep chooses the round, and firstPattern holds the first drawing until the
 * second is compared with it. A valid second drawing that matches loads the current user's row by
 * the userId in the userinfo preferences. It then stores the MD5 of the pattern string with
 * settingGesture 1 and closes the screen.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.platform.util.Encode;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.views.PatternLockView;

/** Listeners and tasks of GestureEditActivity; each gets the activity it serves. */
final class GestureEditActivityHelpers {

	private GestureEditActivityHelpers() {
	}

	/**
	 * Two steps: a pattern of at least 4 nodes, then the same pattern again. The MD5 of it becomes
	 * the user's gesture and the gesture is switched on.
	 */
	static class GestureEditLockCallback implements PatternLockView.Callback {
		private final GestureEditActivity activity;

		GestureEditLockCallback(GestureEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPatternEntered(String pattern) {
			// The drawn path is wiped on every entry, so each round starts from an empty grid
			// whether the drawing was accepted or not.
			activity.lockView.clearPattern();
			if (activity.isFirstStep) {
				if (!activity.isValidPattern(pattern)) {
					activity.hintText.setText("至少连接4个点，请重新绘制");
					return;
				}
				activity.firstPattern = pattern;
				activity.isFirstStep = false;
				activity.setIndicatorPath(pattern);
				activity.resetButton.setClickable(true);
				activity.hintText.setText("请再次绘制手势密码");
			} else if (!pattern.equals(activity.firstPattern)) {
				// A mismatch keeps isFirstStep false and firstPattern unchanged, so the next
				// drawing is again compared with the same first pattern.
				activity.hintText.setText("与上一次绘制不一致，请重新绘制");
			} else {
				try {
					activity.userPrefs = new SharePreferenceUtil(activity, "userinfo");
					activity.db = DbKit.getDatabase();
					activity.user = activity.db.findFirst(Selector.from(User.class).where("userId", "=", activity.userPrefs.getUserId()));
					activity.user.setGesture(Encode.MD5(pattern));
					activity.user.setSettingGesture(1);
					activity.db.update(activity.user, "gesture", "settingGesture");
					ToastUtils.showShortToast(activity, "手势密码设置成功");
					activity.finish();
				} catch (Exception e) {
					// Any failure in the block above, a missing user row included, is only logged,
					// and the screen stays open without a success toast.
					LogUtils.e(e.getMessage(), e);
				}
			}
		}

		@Override
		public void onVerified(boolean matched) {
		}
	}
}
