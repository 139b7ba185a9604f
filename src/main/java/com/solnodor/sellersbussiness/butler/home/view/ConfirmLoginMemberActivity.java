/*
 * Shows a screen that asks the user to confirm a web login after a code scan. On confirm it sends
 * a GET request carrying the scanned values, the device id, the RSA-encrypted time and ticket, and
 * an MD5 signature. The server's errorCode decides which toast appears before the screen closes.
 * The values p and code must arrive in the launching intent's "data" bundle before the user
 * presses confirm.
 */
package com.solnodor.sellersbussiness.butler.home.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.common.sys.APPConfig;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.butler.home.bean.vo.QrErrorCode;
import com.solnodor.sellersbussiness.platform.util.Encode;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.util.security.RSAUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码确认网页版登录
 */
public class ConfirmLoginMemberActivity extends BaseActivity {
	private Context context;
	private SharePreferenceUtil spu;
	/**
	 * p and code are sent to the server exactly as received; the empty defaults are replaced in
	 * onCreate.
	 */
	private String p = "";
	
	private String code = "";
	
	@ViewInject(R.id.web_login_btn)
	public Button webLoginBtn;
	
	@ViewInject(R.id.web_login_cancel)
	public TextView webLoginCancel;
	
	@ViewInject(R.id.web_login_close)
	public TextView webLoginClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_login_member);
		ViewUtils.inject(this);
		context = this;
		spu = new SharePreferenceUtil(this, "userinfo");
		// If the intent has no "data" bundle this is null, and the next line then throws, so
		// callers must always supply it.
		Bundle bundle = getIntent().getBundleExtra("data");  
		p = bundle.getString("p");
		code = bundle.getString("code");
		initView();
	}
	
	/**
	 * Only the confirm button contacts the server; cancel and close both finish the screen without
	 * sending anything.
	 */
	private void initView() {
		webLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmLogin();
			}
		});
		webLoginCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webLoginClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 确认登录
	 */
	private void confirmLogin() {
		Date date = new Date();
		// The same millisecond timestamp is encrypted into signCode and also goes into the MD5
		// signature below, so both describe one moment.
		long appTime = date.getTime();
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("p", p);
		params.addQueryStringParameter("code", code);
		params.addQueryStringParameter("deviceCode", APPConfig.deviceUUid);
		
		try {
			// Both values are RSA-encrypted with the key returned by KeyUtils.getUcKey.
			params.addQueryStringParameter("signCode", RSAUtils.encryptWithPublicKey(appTime + "", KeyUtils.getUcKey()));
			params.addQueryStringParameter("ticket", RSAUtils.encryptWithPublicKey(spu.getCommonticket()+"", KeyUtils.getUcKey()));
		} 
		catch (Exception e1) {
			try {
				params.addQueryStringParameter("ticket", RSAUtils.encryptWithPublicKey(spu.getCommonticket()+"", KeyUtils.getUcKey()));
				params.addQueryStringParameter("signCode", RSAUtils.encryptWithPublicKey(appTime + "", KeyUtils.getUcKey()));
			} catch (Exception e2) {
				// If both attempts throw, the error is logged and the request still goes out
				// without signCode or ticket.
				LogUtils.e(e2.getMessage(), e2);
			}
		}
		params.addQueryStringParameter("appVersion", MyApplication.appVersionName);
		params.addQueryStringParameter("mobileSystem", "android" + Build.VERSION.RELEASE);
		
		String signMsg = code+spu.getTicket()+APPConfig.deviceUUid+appTime+"SIGN_SALT_PLACEHOLDER";
		// The signature input is code, common ticket, device id and timestamp joined with no
		// separators, followed by a fixed suffix; for example code "ab", ticket "t1", device "d"
		// and time 1000 give "abt1d1000" plus the suffix.
		params.addQueryStringParameter("signMsg", Encode.MD5(code+spu.getCommonticket()+APPConfig.deviceUUid+appTime+"SIGN_SALT_PLACEHOLDER"));
		
		CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "https://member.shop.example/scan/confirmLogin.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject obj = new JSONObject(arg0.result);
					// getInt throws JSONException when errorCode is missing or not a number; then
					// only a log is written and the screen stays open.
					int errorCode = obj.getInt("errorCode");
					showErrorCode(errorCode);
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(),e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On a network failure the screen stays open, so the user can press confirm again.
				ToastUtils.showShortToast(context, "网络请求失败，请稍后再试");
			}
		});
	}
	
	/**
	 * Any code other than SUCCESS is shown as an expired QR code with the number appended, and in
	 * both cases the activity finishes.
	 */
	private void showErrorCode(int errorCode){
		if(errorCode == QrErrorCode.SUCCESS.getQrErrorCode()){
			ToastUtils.showShortToast(context, "网页版登录成功");
		} else {
			ToastUtils.showShortToast(context, "二维码已过期，请重新扫描,错误码：" + errorCode);
		}
		finish();
	}
}
