package com.solnodor.sellersbussiness.butler.setting.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/** Listeners and tasks of FeedBackActivity; each gets the activity it serves. */
final class FeedBackActivityHelpers {

	private FeedBackActivityHelpers() {
	}

	/** Result of sending the advice: thank and close, or re-enable the submit button. */
	static class AdviceSubmitCallback extends RequestCallBack<String> {
		private final FeedBackActivity activity;

		AdviceSubmitCallback(FeedBackActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			activity.showAlert("提交成功，感谢您的反馈！", true);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Re-enabled here so the advice can be sent again; the success path leaves it as it
			// is.
			activity.submitText.setEnabled(true);
			activity.showAlert("网络请求失败，请稍后再试！", false);
		}
	}

	/** The tip shows only while nothing has been written. */
	static class FeedbackTextWatcher implements TextWatcher {
		private final FeedBackActivity activity;

		FeedbackTextWatcher(FeedBackActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any text hides the tip, spaces included, because only the length is checked.
			activity.tipText.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
