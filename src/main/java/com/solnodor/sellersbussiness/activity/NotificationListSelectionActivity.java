/*
 * Hosts NotificationListSelectionFragment and forwards three values from the launching intent as
 * its arguments: the notification array, the first visible row and the top offset. The row
 * defaults to -1 and the offset to 0 when the intent lacks them. The fragment is added only on a
 * fresh start, and StatService is told of each pause and resume.
 */
package com.solnodor.sellersbussiness.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.fragment.NotificationListSelectionFragment;

public class NotificationListSelectionActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list_selection);

        NotificationListSelectionFragment listSelectionFragment = new NotificationListSelectionFragment();

        Parcelable[] notificationList = getIntent().getParcelableArrayExtra("notification_list");

        Bundle bundle = new Bundle();
        bundle.putParcelableArray("notification_list", notificationList);
        // A launcher that passes no position gives -1 here and 0 for the offset. What the fragment
        // does with these is up to its own code.
        bundle.putInt("listview_first_visible_position", getIntent().getIntExtra("listview_first_visible_position", -1));
        bundle.putInt("listview_top_offset", getIntent().getIntExtra("listview_top_offset", 0));
        listSelectionFragment.setArguments(bundle);
        // The fragment and bundle above are built even on a restore, but are then dropped. The
        // fragment the manager re-creates keeps the arguments it was first given.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.notification_list_selection_container, listSelectionFragment).commitAllowingStateLoss();
        }
    }
    
    @Override
    public void onPause() {
        Log.w("百度统计", "NotificationListSelectionActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Log.w("百度统计", "NotificationListSelectionActivity.onResume()");
        super.onResume();
        StatService.onResume(this);
    }
}
