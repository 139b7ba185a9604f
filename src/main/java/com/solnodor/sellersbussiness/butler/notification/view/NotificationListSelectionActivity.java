/*
 * Hosts NotificationListSelectionFragment, handing it the selectable notification array, the first
 * visible position and the top offset from the launching intent as arguments. A missing position
 * becomes -1 and a missing offset 0. onResume and onPause also report to StatService.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;

/**
 * 通知动态 多选 页面  
 */
public class NotificationListSelectionActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_list_selection);
		Parcelable[] selectableVoArray = getIntent().getParcelableArrayExtra("notification_list");
		NotificationListSelectionFragment fragment = new NotificationListSelectionFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelableArray("notification_list", selectableVoArray);
		arguments.putInt("listview_first_visible_position", 
				getIntent().getIntExtra("listview_first_visible_position", -1));
		arguments.putInt("listview_top_offset", 
				getIntent().getIntExtra("listview_top_offset", 0));
		fragment.setArguments(arguments);
		// The fragment is added only on first creation; after re-creation the fragment manager
		// restores the earlier one, so adding again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(R.id.notification_list_selection_container, fragment).commitAllowingStateLoss();
		}
	}

	@Override
	public void onResume() {
		Log.w("百度统计", "NotificationListSelectionActivity.onResume()");
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		Log.w("百度统计", "NotificationListSelectionActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}
	
	
}
