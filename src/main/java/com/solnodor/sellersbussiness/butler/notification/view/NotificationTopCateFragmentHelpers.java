/*
 * Switches the content area to the fragment of the tapped notification category and records that
 * fragment's name as the current one in the user prefs.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.solnodor.sellersbussiness.R;

/** Listeners and tasks of NotificationTopCateFragment; each gets the fragment it serves. */
final class NotificationTopCateFragmentHelpers {

	private NotificationTopCateFragmentHelpers() {
	}

	/** Opens the tapped category: 0 the order reminders, 1 the back-office notices. */
	static class NotificationCateItemClickListener implements AdapterView.OnItemClickListener {
		private final NotificationTopCateFragment fragment;

		NotificationCateItemClickListener(NotificationTopCateFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Fragment next;
			// Only position 0 is checked, so row 1 and any later row all open the notice list.
			if (position == 0) {
				fragment.userInfoPrefs.setCurrentFragment("NotificationOrderCateFragment");
				next = new NotificationOrderCateFragment();
			} else {
				fragment.userInfoPrefs.setCurrentFragment("NotificationListFragment");
				next = new NotificationListFragment();
			}
			// Both branches share this commit: replace R.id.fl_content under the tag
			// "MainActivity", allowing state loss so the tap still works after
			// onSaveInstanceState.
			fragment.getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_content, next, "MainActivity").commitAllowingStateLoss();
		}
	}
}
