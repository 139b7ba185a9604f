/*
 * Lock screen that checks a drawn pattern against the gesture stored for the current user and
 * shows store details around it. onCreate loads the stored gesture from the local User table,
 * sends two store-info requests through BaseTask whose results go to StoreInfoRefreshCallback and
 * StoreInfoCallback, injects the layout, then binds views and builds a PatternLockView in verify
 * mode with VerifyLockCallback. Forget-gesture and switch-account share one ForgetClickListener,
 * and back only finishes. loadBitmap fetches an image synchronously, so it cannot run on the main
 * thread.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.platform.parsers.CommonParse;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.views.PatternLockView;
import com.solnodor.sellersbussiness.butler.setting.view.GestureVerifyActivityHelpers.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;


@ContentView(R.layout.gesture_verify_activity)
public class GestureVerifyActivity extends Activity implements OnClickListener
{
	@ViewInject(R.id.gesture_verify_bg)
	private RelativeLayout verifyLayout;
	@ViewInject(R.id.gesture_verify_tv)
	private TextView titleText;
	@ViewInject(R.id.register_back_tv)
	private TextView backButton;
	@ViewInject(R.id.gesture_logo_img)
	ImageView logoImage;
	@ViewInject(R.id.gesture_logo_tv)
	TextView nameText;
	@ViewInject(R.id.gesture_setting_hint_text)
	TextView hintText;
	@ViewInject(R.id.gesture_setting_lock_view)
	private FrameLayout lockContainer;
	@ViewInject(R.id.gesture_verify_forget_lock_tv)
	private TextView forgetGestureText;
	@ViewInject(R.id.gesture_verify_account_tv)
	private TextView switchAccountText;
	
	PatternLockView lockView;
	private String gesture;
	private SharePreferenceUtil userPrefs;
	private DbUtils db;
	private User user;
	/**
	 * The handler and runnable are helper objects given this activity.
	 */
	Handler handler = new GestureVerifyHandler(this);
	Runnable runnable = new GestureVerifyRunnable(this);
	
	// keeps the first three characters visible
	final String maskName(String name) {
		// Null, empty or shorter-than-3 input gives ""; "abcdef" becomes "abc******" whatever the
		// original length.
		return TextUtils.isEmpty(name) || name.length() < 3 ? "" : new StringBuilder().append(name.subSequence(0, 3)).append("******").toString();
	}
	
	private void loadUserGesture()
	{
		try 
		{
			db = DbKit.getDatabase();
			// userPrefs is set here, and both store-info requests read the merchant id from it.
			userPrefs = new SharePreferenceUtil(GestureVerifyActivity.this, "userinfo");
			
			if (db.tableIsExist(User.class)) 
			{
				// The broad catch logs any failure in this lookup and leaves gesture unchanged,
				// which is null on first load.
				user = db.findFirst(Selector.from(User.class).where("userId", "=", userPrefs.getUserId()));
				gesture = user.getGesture();
			}
		} 
		catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

    private void bindViews()
    {
        // Looks up the same ids that @ViewInject targets and assigns the fields again.
        verifyLayout = (RelativeLayout) findViewById(R.id.gesture_verify_bg);
        titleText = (TextView) findViewById(R.id.gesture_verify_tv);
        backButton = (TextView) findViewById(R.id.register_back_tv);
        logoImage = (ImageView) findViewById(R.id.gesture_logo_img);
        nameText = (TextView) findViewById(R.id.gesture_logo_tv);
        hintText = (TextView) findViewById(R.id.gesture_setting_hint_text);
        lockContainer = (FrameLayout)findViewById(R.id.gesture_setting_lock_view);
        forgetGestureText = (TextView)findViewById(R.id.gesture_verify_forget_lock_tv);
        switchAccountText = (TextView)findViewById(R.id.gesture_verify_account_tv);
        
        // The lock view is built with the gesture read by loadUserGesture, so that method must run
        // first; gesture may be null here.
        lockView = new PatternLockView(this, true, gesture, new VerifyLockCallback(this));
        lockView.setParentView(lockContainer);
    }
    
    private void setupListeners()
    {
        backButton.setOnClickListener(this);
        ForgetClickListener clickListener = new ForgetClickListener(this);
        forgetGestureText.setOnClickListener(clickListener);
        switchAccountText.setOnClickListener(clickListener);
    }
	
	/**
	 * This field is separate from the local URL variable of the same name in loadBitmap.
	 */
	String imgUrl = null;
	
	/**
	 * Returns null when the URL is malformed or the download or decode fails; errors are logged.
	 */
	public Bitmap loadBitmap(String url) {
		URL imgUrl = null;
		Bitmap bitmap = null;
		try {
			imgUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return bitmap;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) imgUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and inSampleSize 3
			// asks the decoder to subsample, which it may round down to a power of two.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;
			options.inSampleSize = 3;
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e);
		} finally {
			// The stream is closed before the connection is dropped; a failure while closing is
			// logged, not thrown.
			try {
				if (is != null)
					is.close();
				if (conn != null)
					conn.disconnect();
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		return bitmap;
	}

	/**
	 * Same request as refreshStoreInfo, differing only in the callback that receives the result.
	 */
	public void loadStoreInfo() 
	{
		HashMap<Object, Object> parmers = new HashMap<Object, Object>();
		parmers.put("merchantId", userPrefs.getMerchantId());
		BaseTask task = new BaseTask(this, "https://seller.example/app/home/getStoreInfo.do", parmers, new CommonParse(), new StoreInfoCallback(this));
		task.execute(new String[0]);
	}
	
	public void refreshStoreInfo() 
	{
		HashMap<Object, Object> parmers = new HashMap<Object, Object>();
		parmers.put("merchantId", userPrefs.getMerchantId());
		BaseTask task = new BaseTask(this, "https://seller.example/app/home/getStoreInfo.do", parmers, new CommonParse(), new StoreInfoRefreshCallback(this));
		task.execute(new String[0]);
	}
	
    @Override
    public void onClick(View view)
    {
        switch (view.getId()) 
        {
        case R.id.register_back_tv:
            finish();
            break;
        }
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		// Runs before super.onCreate because refreshStoreInfo needs the userPrefs that
		// loadUserGesture sets.
		loadUserGesture();
		refreshStoreInfo();
		
		super.onCreate(savedInstanceState);
		
		// Injection happens after setContentView, which super.onCreate performs for @ContentView,
		// and before bindViews reads the views.
		ViewUtils.inject(this);
		
		loadStoreInfo();
		
        bindViews();
        setupListeners();
	}
}
