/*
 * Screen for one chat end user. It injects its layout, reads the end user's id from the launching
 * intent, and gives the info and chat buttons listeners that receive this activity.
 */
package com.solnodor.sellersbussiness.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;

@ContentView(R.layout.chatuserinfo)
public class ChatUserInfoActivity extends FragmentActivity {
	@ViewInject(R.id.chat_userInfo_info)
	Button userInfoButton;
	
	@ViewInject(R.id.chat_userInfo_chat)
	Button chatButton;
	
	Long endUserId;
	@OnClick(R.id.chat_userInfo_return)
	public void chat_userInfo_returnOnclick(View view){
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Bundle.getLong returns 0 when the key is absent, so a missing extra leaves endUserId at
		// 0.
		endUserId = getIntent().getExtras().getLong("endUserId");
		userInfoButton.setOnClickListener(new UserInfoClickListener(this));
		chatButton.setOnClickListener(new ChatClickListener(this));
		// Simulates a tap so the info listener runs once at start.
		userInfoButton.performClick();
	}

}
