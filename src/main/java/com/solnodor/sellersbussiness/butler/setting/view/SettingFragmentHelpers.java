package com.solnodor.sellersbussiness.butler.setting.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.VersionUpdateComp;
import com.solnodor.sellersbussiness.butler.h5.faq.H5FAQ;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import java.io.File;
import java.util.List;

/** Listeners and tasks of SettingFragment; each gets the fragment it serves. */
final class SettingFragmentHelpers {

	private SettingFragmentHelpers() {
	}

	/** Replaces the "我的" content with another settings page. */
	static void showPage(SettingFragment fragment, Fragment page) {
		fragment.getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_content, page, "MainActivity").commitAllowingStateLoss();
	}

	/** Tapping the push row flips the master switch. */
	static class PushLayoutClickListener implements View.OnClickListener {
		private final SettingFragment fragment;

		PushLayoutClickListener(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.pushToggle.toggle();
		}
	}

	/** The reminder settings. */
	static class MessageLayoutClickListener implements View.OnClickListener {
		private final SettingFragment fragment;

		MessageLayoutClickListener(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			showPage(fragment, new SettingRemindFragment());
		}
	}

	/** The FAQ page, from which feedback can be sent. */
	static class HelpLayoutClickListener implements View.OnClickListener {
		private final SettingFragment fragment;

		HelpLayoutClickListener(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.startActivity(new Intent(fragment.activity, H5FAQ.class));
		}
	}

	/** Checks for a newer version; the version component shows its own dialogs. */
	static class UpdateLayoutClickListener implements View.OnClickListener {
		private final SettingFragment fragment;

		UpdateLayoutClickListener(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			VersionUpdateComp.getInstance(fragment.activity, "http://seller.shop.example/app/home/versionInfo",
					MyApplication.appVersionCode).checkUpdate(fragment.activity, new VersionUpdateComp.ForceUpdateCallBack() {
				@Override
				public void callback() {
				}
			});
		}
	}

	/** Asks before clearing the cache. */
	static class CacheLayoutClickListener implements View.OnClickListener {
		private final SettingFragment fragment;

		CacheLayoutClickListener(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.showConfirmDialog("确定要清除缓存吗？", 1);
		}
	}

	/** The account page: gesture and password. */
	static class AccountLayoutClickListener implements View.OnClickListener {
		private final SettingFragment fragment;

		AccountLayoutClickListener(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			showPage(fragment, new SettingUserInfoFragment());
		}
	}

	/** Shows the version and binds the logout buttons once the view is up. */
	static class DelayedInitRunnable implements Runnable {
		private final SettingFragment fragment;

		DelayedInitRunnable(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			fragment.versionText.setText(MyApplication.appVersionName);
			fragment.bindLogoutButtons();
		}
	}

	/** Counts the unread chat messages off the main thread and hands the total to the handler. */
	static class BackgroundRunnable implements Runnable {
		private final SettingFragment fragment;

		BackgroundRunnable(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			int total = 0;
			try {
				List<TalkRecordsEntity> records = fragment.dbManager.findAll(Selector.from(TalkRecordsEntity.class)
						.where("csrId", "=", fragment.userInfoPrefs.getUserId()));
				if (records != null) {
					for (TalkRecordsEntity record : records) {
						total += record.getNoReadNum();
					}
				}
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			fragment.handler.obtainMessage(0, total, 0).sendToTarget();
		}
	}

	/** Order reminders on or off: orderPushFlag 0 is on, 1 is off. */
	static class OrderPushCheckedListener implements CompoundButton.OnCheckedChangeListener {
		private final SettingFragment fragment;

		OrderPushCheckedListener(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (fragment.currentUser == null) {
				return;
			}
			fragment.currentUser.setOrderPushFlag(fragment.isOrderPushDisabled() ? 1 : 0);
			try {
				fragment.dbManager.update(fragment.currentUser, "orderPushFlag");
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/** The master push switch, stored as SettingRemindFragment stores it; the order switch shows only while it is on. */
	static class PushCheckedListener implements CompoundButton.OnCheckedChangeListener {
		private final SettingFragment fragment;

		PushCheckedListener(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			fragment.orderPushLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			if (fragment.currentUser == null) {
				return;
			}
			fragment.currentUser.setPushFlag(isChecked ? 0 : 1);
			fragment.currentUser.setOrderPushFlag(isChecked && !fragment.isOrderPushDisabled() ? 0 : 1);
			try {
				fragment.dbManager.update(fragment.currentUser, "pushFlag", "orderPushFlag");
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/** Shows the unread total (arg1) on the host's badge, if the host has one. */
	static class SettingHandler extends Handler {
		private final SettingFragment fragment;

		SettingHandler(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			TextView badge = (TextView) fragment.activity.findViewById(R.id.msg_unreadNum);
			if (badge == null) {
				return;
			}
			badge.setText("" + msg.arg1);
			badge.setVisibility(msg.arg1 > 0 ? View.VISIBLE : View.GONE);
		}
	}

	static class CleanDialogCancelListener implements View.OnClickListener {
		private final SettingFragment fragment;

		CleanDialogCancelListener(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.alertDialog.dismiss();
		}
	}

	/** Deletes the files in the app's cache directory, then says so. */
	static class CleanDialogConfirmListener implements View.OnClickListener {
		private final SettingFragment fragment;

		CleanDialogConfirmListener(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.alertDialog.dismiss();
			delete(fragment.activity.getCacheDir());
			fragment.showConfirmDialog("缓存已清除", 2);
		}

		private static void delete(File dir) {
			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}
			for (File file : files) {
				delete(file);
				file.delete();
			}
		}
	}

	static class CleanDialogCloseListener implements View.OnClickListener {
		private final SettingFragment fragment;

		CleanDialogCloseListener(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.alertDialog.dismiss();
		}
	}

	static class NoticeDialogConfirmListener implements View.OnClickListener {
		private final SettingFragment fragment;

		NoticeDialogConfirmListener(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.alertDialog.dismiss();
		}
	}

	static class LogoutClickListener implements View.OnClickListener {
		private final SettingFragment fragment;

		LogoutClickListener(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.showLogoutDialog();
		}
	}

	/** Switching account is a logout: the login screen opens afterwards. */
	static class SwitchAccountClickListener extends LogoutClickListener {
		SwitchAccountClickListener(SettingFragment fragment) {
			super(fragment);
		}
	}

	static class LogoutConfirmHandler implements DialogUtils.YesCallback {
		private final SettingFragment fragment;

		LogoutConfirmHandler(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void callback() {
			fragment.requestLogout(fragment.activity, fragment.userDataManager, fragment.userInfoPrefs,
					fragment.sessionPrefs, "logout");
		}
	}

	/** The logout answer is not read: either way the local session is cleared. */
	static class LogoutCallback extends RequestCallBack<String> {
		private final SettingFragment fragment;
		private final ProgressDialog dialog;
		private final Context context;
		private final SharePreferenceUtil userPrefs;
		private final SharePreferenceUtil sessionPrefs;
		private final String action;

		LogoutCallback(SettingFragment fragment, ProgressDialog dialog, Context context,
				SharePreferenceUtil userPrefs, SharePreferenceUtil sessionPrefs, String action) {
			this.fragment = fragment;
			this.dialog = dialog;
			this.context = context;
			this.userPrefs = userPrefs;
			this.sessionPrefs = sessionPrefs;
			this.action = action;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			finish();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e(error.getMessage(), error);
			finish();
		}

		private void finish() {
			dialog.dismiss();
			try {
				fragment.clearLocalSession(context, userPrefs, sessionPrefs, action);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/** Exit: the session is cleared and every screen closes, without the login screen. */
	static class ExitConfirmHandler implements DialogUtils.YesCallback {
		private final SettingFragment fragment;

		ExitConfirmHandler(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void callback() {
			fragment.requestLogout(fragment.activity, fragment.userDataManager, fragment.userInfoPrefs,
					fragment.sessionPrefs, "exit");
		}
	}
}
