/*
 * Hosts NotificationDetailFragment, forwarding the notification item from the launching intent as
 * its argument, and reports page resume and pause to StatService.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import android.os.Bundle;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;

@ContentView(R.layout.activity_notification_detail)
public class NotificationDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewUtils.inject applies the layout named in @ContentView to this activity.
        ViewUtils.inject(this);

        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would show two.
        if (savedInstanceState == null) {

            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            NotificationDetailFragment notificationDetailFragment = new NotificationDetailFragment();
            // Passed through under the same key; if the intent lacks it, the fragment receives
            // null.
            arguments.putParcelable("notification_single_item_details", getIntent().getParcelableExtra("notification_single_item_details"));
            notificationDetailFragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.notification_detail_container, notificationDetailFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        Log.w("百度统计","NotificationDetailActivity.onResume()");
        super.onResume();
        // Paired with StatService.onPause below so the page's visit time is recorded.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        Log.w("百度统计","NotificationDetailActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }
}
