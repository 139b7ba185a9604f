/*
 * Shows a single notification inside a detail fragment. onCreate injects the annotated layout,
 * then on a fresh start builds a NotificationDetailFragment. Its arguments carry the parcelable
 * from the launching intent under the same key, and the fragment is added to the container.
 * onPause and onResume report each visible period to StatService.
 */
package com.solnodor.sellersbussiness.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.fragment.NotificationDetailFragment;

@ContentView(R.layout.activity_notification_detail)
public class NotificationDetailActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);
        
        // On a restore, the fragment manager re-creates the fragment added earlier, so adding
        // another here would put a second copy in the container.
        if (savedInstanceState != null) {
            return;
        }
        NotificationDetailFragment detailFragment = new NotificationDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("notification_single_item_details",
                getIntent().getParcelableExtra("notification_single_item_details"));
        detailFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.notification_detail_container, detailFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onPause() {
        Log.w("百度统计", "NotificationDetailActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Log.w("百度统计", "NotificationDetailActivity.onResume()");
        super.onResume();
        StatService.onResume(this);
    }
}
