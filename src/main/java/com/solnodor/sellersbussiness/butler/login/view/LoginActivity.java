/*
 * Login screen that pre-fills the last login name and offers a dropdown of names stored in the
 * User table. It switches between two buttons as the fields fill, and on the login button it
 * passes the trimmed credentials and two checkbox flags to LoginManager. getLogin reports each
 * outcome to a logging endpoint, and the saved name is replaced after a success. While the screen
 * is in front it posts OFF to the flight message tip and swallows the back key.
 */
package com.solnodor.sellersbussiness.butler.login.view;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.http.BulterHttpUtils;
import com.solnodor.sellersbussiness.butler.common.service.FlightMsgTipService;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.login.biz.LoginManager;
import com.solnodor.sellersbussiness.butler.login.tracker.LoginTracker;
import com.solnodor.sellersbussiness.platform.bean.model.TranObject;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.name_edit_text)
	private AutoCompleteTextView nameEditText;

	@ViewInject(R.id.pwd_edit_text)
	private EditText pwdEditText;

	@ViewInject(R.id.loginBtn)
	private Button loginBtn;

	@ViewInject(R.id.tmpBtn)
	private Button tmpBtn;

	@ViewInject(R.id.auto_login_chk)
	private CheckBox autoLoginChk;

	@ViewInject(R.id.auto_login_im_chk)
	private CheckBox autoLoginImChk;

	private Handler handler = new Handler();

	/**
	 * Maps login name to password and is filled by loadUserInfo; if a login name repeats, the last
	 * row's password wins.
	 */
	private Map<String, String> userInfos = new ArrayMap<String, String>();

	/**
	 * Dropdown entries for nameEditText; stays null when the User table is missing or reading it
	 * fails.
	 */
	private String[] autoString = null;

	/**
	 * Backed by the preferences file "lastacount"; after a successful login it receives the login
	 * name that loadUserInfo and getLogin read.
	 */
	private SharePreferenceUtil spu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any view field is used; it also binds loginBtnOnclick through @OnClick.
		ViewUtils.inject(this);

		setIsFling(false);

		// The watchers are attached after onCreate returns, so the name set by loadUserInfo does
		// not pass through TextWatcherListener. The buttons keep their layout visibility until the
		// user edits a field.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initListener();
			}
		}, 100);

		// Created before loadUserInfo, which reads the saved login name from it.
		spu = new com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil(
				this, "lastacount");

		loadUserInfo();
		// Also skipped for an empty User table, since autoString then has length 0.
		if (autoString != null && autoString.length > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					LoginActivity.this,
					android.R.layout.simple_dropdown_item_1line, autoString);
			nameEditText.setAdapter(adapter);
		}

	}

	public void loadUserInfo() {
		try {
			DbUtils db = super.getDb();
			if (db.tableIsExist(User.class)) {
				List<User> users = db.findAll(User.class);
				for (User user : users) {
					userInfos.put(user.getLoginName(), user.getPassword());
				}
				// Sized from the map, so each distinct name appears once, in the order ArrayMap
				// yields its keys rather than in query order.
				autoString = new String[this.userInfos.size()];
				userInfos.keySet().toArray(autoString);

				// Runs only when the table exists; otherwise the name field is not pre-filled.
				nameEditText.setText(spu.getLoginName());
			}
		} catch (DbException e) {
			// autoString keeps its previous value, which is null on the first load, so onCreate
			// sets no adapter.
			LogUtils.e(e.getMessage(), e);
		}
	}

	public void initListener() {
		nameEditText.addTextChangedListener(new TextWatcherListener());
		pwdEditText.addTextChangedListener(new TextWatcherListener());

		// The listener body is empty; the widget itself still puts the chosen name into the field.
		nameEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	}

	@OnClick(R.id.loginBtn)
	public void loginBtnOnclick(View v) {
		// A checked auto-login box sends 1, but the IM flag is inverted: it sends 0 when its box
		// is checked and 1 when unchecked.
		int isAutoLoginFlg = autoLoginChk.isChecked() ? 1 : 0;
		int isAutoLoginImFlg = autoLoginImChk.isChecked() ? 0 : 1;
		LoginManager loginManager = LoginManager.getInstance(this);
		loginManager.login(nameEditText.getText().toString()
				.trim(), pwdEditText.getText().toString().trim(),
				isAutoLoginFlg, isAutoLoginImFlg, LoginActivity.this, new LoginManager.LoginCallBack() {

					@Override
					public void loginFailedCallback() {
						// Reports a failure using whatever login name spu already holds, not the
						// text just typed.
						getLogin(0, spu);
					}

					@Override
					public void loginSuccessCallback() {
						// Reported before spu.clear() and setLoginName, so the request reads spu's
						// values as they stood before this name is stored.
						getLogin(1, spu);

						spu.clear();
						spu.setLoginName(nameEditText.getText().toString()
								.trim());
					}

				});
	}

	/**
	 * Shared by both fields. The two checks are exact opposites, so after every change exactly one
	 * of loginBtn and tmpBtn is visible, and loginBtn only when neither field is empty.
	 */
	class TextWatcherListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!StringUtils.isEmpty(nameEditText.getText().toString())
					&& !StringUtils.isEmpty(pwdEditText.getText().toString())) {
				tmpBtn.setVisibility(View.GONE);
				loginBtn.setVisibility(View.VISIBLE);
			}
			if (StringUtils.isEmpty(nameEditText.getText().toString())
					|| StringUtils.isEmpty(pwdEditText.getText().toString())) {
				tmpBtn.setVisibility(View.VISIBLE);
				loginBtn.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	@Override
	public void getMessage(TranObject msg) {
	}

	/**
	 * Reports one login attempt by GET and does not wait for an answer: the result is only logged
	 * and never reaches the caller. userId and userMerchantId carry spu's values only when
	 * loginResult is 1; for a failure (0) they are empty strings.
	 */
	public static void getLogin(final int loginResult,
			final SharePreferenceUtil spu) {
		String url = "http://seller.shop.example/app/home/getLogin";

		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("appType", "1");
		requestParams.addQueryStringParameter("appVer", MyApplication.appVersionName);
		requestParams.addQueryStringParameter("osVer",
				URLEncoder.encode(Build.VERSION.RELEASE));
		requestParams.addQueryStringParameter("deviceName", Build.MODEL);
		requestParams.addQueryStringParameter("loginResult", "" + loginResult);
		requestParams.addQueryStringParameter("userName",
				spu.getLoginName());
		requestParams.addQueryStringParameter("userId",
				(loginResult == 1) ? spu.getUserId() : "");
		requestParams.addQueryStringParameter("userMerchantId",
				(loginResult == 1) ? "" + spu.getMerchantId() : "");
		requestParams.addQueryStringParameter("isReqDif", "1");

		BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, url,
				requestParams, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						LogUtils.e(resp.result);
						try {
							JSONObject jsonObject = new JSONObject(resp.result);
							// Only the literal code "000000" counts as success; any other code
							// logs ACTION_RETURN_TIPS. A missing key throws JSONException, which
							// is logged below.
							if ("000000".equals(jsonObject
									.getString("ACTION_RETURN_CODE"))) {
								LogUtils.e("记录日志成功");
							} else {
								LogUtils.e(jsonObject
										.getString("ACTION_RETURN_TIPS"));
							}
						} catch (JSONException e) {
							LogUtils.e(e.getMessage(), e);
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.e(msg);
					}
				});
	}

	@Override
	public void onResume() {
		// Posted before super.onResume; onPause posts the matching ON, so subscribers see OFF only
		// while this screen is in front.
		EventBus.getDefault().post(FlightMsgTipService.MsgTipDisplay.OFF);

		LoginTracker.trackLoginPage();
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		EventBus.getDefault().post(FlightMsgTipService.MsgTipDisplay.ON);
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so it cannot leave the login screen; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
