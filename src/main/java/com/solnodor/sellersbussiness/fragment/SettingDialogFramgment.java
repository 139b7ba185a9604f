/*
 * Settings dialog. onCreateDialog removes the window title; onCreateView inflates the layout,
 * injects the annotated views, opens the "userinfo" and "sessionmap" preferences, shows the
 * account name, and asks MerchantRequest for the merchant, whose reply goes to merchantCallback.
 * When the bind status is "1", it fills a ListView from SettingListAdapter over items and sets the
 * list's height to fit all rows. Logout, cancel and close get helper listeners built with this
 * dialog. logout delegates to SettingFragment.requestLogout using objects prepared in
 * onCreateView, so that method must have run first.
 */
package com.solnodor.sellersbussiness.fragment;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.chat.ChatManager;
import com.solnodor.sellersbussiness.http.RequestCallback;
import com.solnodor.sellersbussiness.service.request.MerchantRequest;
import com.solnodor.sellersbussiness.util.LogUtil;
import com.solnodor.sellersbussiness.util.UserPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置Dialog
 * 
 */
public class SettingDialogFramgment extends DialogFragment implements Adapter {

	/**
	 * The annotated fields are filled by ViewUtils.inject in onCreateView and are null before
	 * that.
	 */
	@ViewInject(R.id.textView_merchantAcount)
	private TextView accountText;// 账号
	@ViewInject(R.id.button_setting_logout)
	private Button logoutButton;// 退出登录

	@ViewInject(R.id.button_setting_cancel)
	private Button cancelButton;// 取消
	@ViewInject(R.id.imageButton_setting_dialog_close)
	private ImageButton closeButton;// 关闭按钮
	/**
	 * userPrefs and userInfoPrefs both open the "userinfo" store; only userInfoPrefs is handed to
	 * logout.
	 */
	private UserPrefs userPrefs;// 用户偏好设置
	private UserPrefs userInfoPrefs;
	private UserPrefs sessionPrefs;
	private ChatManager sessionHelper;
	private Context context;
	// 设置列表项
	protected ArrayAdapter<String> adapter;
	private com.lidroid.xutils.a utils;

	// 列表内容
	String[] items = new String[11];

	/**
	 * Uses context, sessionHelper and the preference fields set in onCreateView, which are null if
	 * it is called earlier. A new SettingFragment is created just to run requestLogout, with
	 * "logout" as the last argument.
	 */
	public void logout() {
		SettingFragment fragment = new SettingFragment();
		fragment.requestLogout(context, sessionHelper, userInfoPrefs,
				sessionPrefs, "logout");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, which is why it happens here
		// on the freshly created Dialog.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false, so layout params come from the container but the DialogFragment
		// attaches the view itself.
		View rootView = inflater.inflate(R.layout.dialog_setting,
				container, false);
		ViewUtils.inject(this, rootView);
		context = getActivity();
		utils = com.lidroid.xutils.a
				.a(context);
		utils.b(true);
		// Any exception while opening preferences, sending the merchant query or building the
		// adapter is logged. Execution then continues to the bind-status check below, which uses
		// whichever fields were set.
		try {
			userPrefs = new UserPrefs(getActivity(),
					"userinfo");
			userInfoPrefs = new UserPrefs(context,
					"userinfo");
			sessionPrefs = new UserPrefs(context,
					"sessionmap");
			sessionHelper = ChatManager.getInstance(context);
			accountText.setText("账号:" + userPrefs.getAccountName());
			MerchantRequest request = new MerchantRequest();
			// 构建请求参数
			Map<Object, Object> params = new HashMap<Object, Object>();
			// merchantCallback is a field initializer, so it already exists when this query is
			// sent.
			params.put("merchantId", userPrefs.getMerchantId());
			request.queryMerchant(getActivity(), params, merchantCallback);
			// 列表内容适配器
			adapter = new SettingListAdapter(this, getActivity(),
					R.layout.item_listitem_setting, items);
		} catch (Exception e) {
			LogUtil.error(e.getMessage(), e);
		}
		// 标志为"1"时显示设置列表，并按子项总高度撑开 ListView
		if (userPrefs.getBindStatus().equals("1")) {
			ListView listView = (ListView) rootView
					.findViewById(R.id.listView_setting);
			listView.setAdapter(adapter);
			ListAdapter listAdapter = listView.getAdapter();

			if (listAdapter != null) {
				int totalHeight = 0;
				for (int i = 0; i < listAdapter.getCount(); i++) {
					// listAdapter.getCount()返回数据项的数目
					View listItem = listAdapter.getView(i, null, listView);
					// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
					// height.
					listItem.measure(0, 0); // 计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// Adds the summed row heights to one divider between each pair of rows. For
				// example, 3 rows of 40 px with a 2 px divider give 120 + 2×2 = 124. With zero
				// rows the divider term is −dividerHeight.
				params.height = totalHeight
						+ (listView.getDividerHeight() * (listAdapter.getCount() -
								1));
				// listView.getDividerHeight()获取子项间分隔符占用的高度
				// params.height最后得到整个ListView完整显示需要的高度
				listView.setLayoutParams(params);
			}
		}

		logoutButton.setOnClickListener(new SettingLogoutClickListener(this));
		cancelButton.setOnClickListener(new SettingCancelClickListener(this));
		closeButton.setOnClickListener(new SettingCloseClickListener(this));
		return rootView;
	}

	public RequestCallback merchantCallback = new SettingMerchantCallback(
			this);

	/**
	 * The Adapter methods below return fixed values: count 0, null items and views, zero ids and
	 * view types. The ListView is given SettingListAdapter, not this object.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onResume() {
		// Paired with onPause below, which closes the same StatService page visit.
		Log.w("百度统计", "SettingDialogFramgment.onResume()");
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		Log.w("百度统计", "SettingDialogFramgment.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

}
