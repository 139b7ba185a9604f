/*
 * Lets a logged-in merchant type free-text feedback and posts it to the portal server. onCreate
 * reads the merchant id and common ticket from the "userinfo" preferences; if either is missing it
 * opens LoginActivity and closes itself, otherwise it attaches FeedbackTextWatcher to the edit
 * box. Tapping submit disables the button, rejects empty text with an alert, and otherwise calls
 * sendAdvice, whose response goes to AdviceSubmitCallback. showAlert is the shared message dialog
 * and can also close the screen.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.login.view.LoginActivity;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.butler.setting.view.FeedBackActivityHelpers.*;

@ContentView(R.layout.feedback_activity)
public class FeedBackActivity extends BaseActivity 
{
	@ViewInject(R.id.feedback_submit_tv)
	TextView submitText;
	@ViewInject(R.id.feedback_edit)
	EditText feedbackEdit;
	@ViewInject(R.id.feedback_tip_text)
	TextView tipText;
	/**
	 * Stays null when the preferences hold no merchant id; onCreate redirects to login in that
	 * case.
	 */
	private Long merchantId;
	/**
	 * Built in onCreate as "sut=" followed by the common ticket and sent as the Cookie header.
	 */
	private String cookie;
	
	private Context context;
	private SharePreferenceUtil userPrefs;
	AlertDialog alertDialog;

	/**
	 * When isClose is true, pressing the dialog button finishes the activity as well as dismissing
	 * the dialog.
	 */
	final void showAlert(String msg, final boolean isClose)
	{
		alertDialog = new AlertDialog.Builder(this).create();
		// show() must come before setContentView on the window, because the dialog installs its
		// own layout when first shown and would replace the custom one.
		alertDialog.show();
		
		alertDialog.getWindow().setGravity(Gravity.CENTER);
		
		alertDialog.getWindow().setContentView(R.layout.layout_alert_dialog);
		
		TextView msg_txt = (TextView) alertDialog.getWindow().findViewById(R.id.dialog_msg);
		msg_txt.setText(msg);
		
		alertDialog.getWindow().findViewById(R.id.dialog_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isClose) {
					finish();
				}
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * The content and merchant id travel as query-string parameters even though the method is
	 * POST; the HttpUtils instance is created with a 10000 ms timeout.
	 */
	public void sendAdvice(String adviceContent, String merchantId, String cookie)
	{
        RequestParams requestParams = new RequestParams();
        
        requestParams.addQueryStringParameter("adviceContent", adviceContent);
        requestParams.addQueryStringParameter("merchantId", merchantId);
        requestParams.addHeader("Cookie", cookie+"");
        
        HttpUtils mHttUtils = new HttpUtils(10000);
        mHttUtils.send(HttpMethod.POST,
            "https://merchant.example/inshop_portal/portal/fromAdvice.action", requestParams,
            new AdviceSubmitCallback(this));
	}
	
	@OnClick(R.id.feedback_return_icon)
	public void feedback_return_iconOnclick(View v)
	{
		finish();
	}
	
	@OnClick(R.id.feedback_submit_tv)
	public void feedback_submit_tvOnclick(View v)
	{
		// The button is disabled first so repeated taps cannot start several requests; only the
		// empty-text branch re-enables it here.
		submitText.setEnabled(false);
		// Only exactly empty text is rejected; whitespace-only feedback is sent.
		if (feedbackEdit.getText().toString().equals("")) 
		{
			showAlert("亲，你忘了写点啥了吧！", false);
			submitText.setEnabled(true);
		}
		else
		{
			// merchantId cannot be null here, since onCreate finishes the activity when it is
			// null.
			sendAdvice(feedbackEdit.getText().toString(), merchantId.toString(), cookie);
		}
	}
	
	/**
	 * Created with the field initialisers but attached only when onCreate finds a logged-in
	 * merchant.
	 */
	TextWatcher textWatcher = new FeedbackTextWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		ViewUtils.inject(this);
		
		context = this;
		userPrefs = new SharePreferenceUtil(context, "userinfo");
		merchantId = userPrefs.getMerchantId();
		cookie = "sut=" + userPrefs.getCommonticket();
		
		// Both a merchant id and a non-empty ticket are required; otherwise the user is sent to
		// login and this screen closes.
		if(merchantId!=null && !TextUtils.isEmpty(userPrefs.getCommonticket())){
			feedbackEdit.addTextChangedListener(textWatcher);
		}else{
			Intent intent= new Intent(FeedBackActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		
	}

	@Override
	public void onPause() {
		Log.w("", "FeedBackActivity.onPause()");

		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Log.w("", "FeedBackActivity.onResume()");

		super.onResume();
		StatService.onResume(this);
	}
}
