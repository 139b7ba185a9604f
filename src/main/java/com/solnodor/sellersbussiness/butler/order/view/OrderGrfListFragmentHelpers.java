package com.solnodor.sellersbussiness.butler.order.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.grf.view.GrfListFragment;

/** Listeners and tasks of OrderGrfListFragment; each gets the fragment it serves. */
final class OrderGrfListFragmentHelpers {

	private OrderGrfListFragmentHelpers() {
	}

	/**
	 * Shows a tab's list in the content area. Only the tab the caller asked for (orderOrGrf 1:
	 * orders, 2: returns) gets the "condition" it passed.
	 */
	static void showList(OrderGrfListFragment fragment, Fragment list, int type) {
		// A condition of 0 means none. Only the tab asked for gets the condition, so the other tab
		// opens unfiltered. The field is never cleared, so the condition is applied again each
		// time that tab is reopened.
		if (fragment.orderOrGrf == type && fragment.condition != 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("condition", fragment.condition);
			list.setArguments(bundle);
		}
		// Replace keeps one list in the content area. commitAllowingStateLoss avoids a throw after
		// state is saved, but the change may then be lost on restore.
		fragment.getChildFragmentManager().beginTransaction()
				.replace(R.id.order_grf_list_content, list, "OrderGrfListFragment")
				.commitAllowingStateLoss();
	}

	/** The orders tab. */
	static class OrderGrfLeftClickListener implements View.OnClickListener {
		private final OrderGrfListFragment fragment;

		OrderGrfLeftClickListener(OrderGrfListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Disabling the current tab stops a second tap from building a fresh list.
			fragment.titleBar.getTitleLeft().setEnabled(false);
			fragment.titleBar.getTitleRight().setEnabled(true);
			showList(fragment, new OrderListFragment(), 1);
		}
	}

	/** The returns/exchanges tab. */
	static class OrderGrfRightClickListener implements View.OnClickListener {
		private final OrderGrfListFragment fragment;

		OrderGrfRightClickListener(OrderGrfListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.titleBar.getTitleRight().setEnabled(false);
			fragment.titleBar.getTitleLeft().setEnabled(true);
			showList(fragment, new GrfListFragment(), 2);
		}
	}

	/** Binds the tabs, then opens the one asked for (the orders tab by default). */
	static class OrderGrfDelayedLoader implements Runnable {
		private final OrderGrfListFragment fragment;

		OrderGrfDelayedLoader(OrderGrfListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			// Listeners must be bound before performClick, or the click does nothing.
			fragment.bindTitleListeners();
			// Any value other than 2 opens the orders tab.
			if (fragment.orderOrGrf == 2) {
				fragment.titleBar.getTitleRight().performClick();
			} else {
				fragment.titleBar.getTitleLeft().performClick();
			}
		}
	}
}
