package com.solnodor.sellersbussiness.butler.setting.view;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;

import com.solnodor.sellersbussiness.platform.util.LogUtils;

/** Listeners and tasks of GestureActivity; each gets the activity it serves. */
final class GestureActivityHelpers {

	private GestureActivityHelpers() {
	}

	/**
	 * On opens the pattern editor, which stores the gesture and switches it on once a pattern is
	 * set; off switches the gesture off now.
	 */
	static class GestureToggleListener implements CompoundButton.OnCheckedChangeListener {
		private final GestureActivity activity;

		GestureToggleListener(GestureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Nothing is written to the database here; settingGesture becomes 1 only in the
			// editor, once a pattern is confirmed.
			if (isChecked) {
				activity.gestureEnabled = true;
				activity.gestureLayout.setVisibility(View.VISIBLE);
				activity.startActivity(new Intent(activity, GestureEditActivity.class));
				return;
			}
			try {
				// Only the settingGesture column is written; the stored gesture value is kept.
				activity.user.setSettingGesture(0);
				activity.db.update(activity.user, "settingGesture");
				// The in-memory flag and layout change only after the update succeeds; on an
				// exception they still show the gesture as on.
				activity.gestureEnabled = false;
				activity.gestureLayout.setVisibility(View.GONE);
				activity.showConfirmDialog("手势密码已关闭", "确定");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/** The back arrow. */
	static class GestureImageClickListener implements OnClickListener {
		private final GestureActivity activity;

		GestureImageClickListener(GestureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The back text. */
	static class GestureTextClickListener implements OnClickListener {
		private final GestureActivity activity;

		GestureTextClickListener(GestureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Confirmed: the pattern editor opens (the dialog is shown with mode 2, editing). */
	static class GestureDialogListener implements OnClickListener {
		private final GestureActivity activity;

		GestureDialogListener(GestureActivity activity, int mode) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Dismissed first so the dialog is no longer showing when the user returns from the
			// editor.
			activity.verifyDialog.dismiss();
			activity.startActivity(new Intent(activity, GestureEditActivity.class));
		}
	}

	/**
	 * Cancel only closes the verify dialog; the gesture state is left as it is.
	 */
	static class GestureDialogCancelListener implements OnClickListener {
		private final GestureActivity activity;

		GestureDialogCancelListener(GestureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.verifyDialog.dismiss();
		}
	}
}
