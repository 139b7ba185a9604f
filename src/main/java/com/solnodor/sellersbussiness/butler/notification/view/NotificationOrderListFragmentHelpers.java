/*
 * Holds the click listeners and the first-load task of the order reminder list fragment as static
 * nested classes. Each keeps only a final reference to the fragment it was built with and reads
 * that fragment's fields (app, appContext, msgType, subMsgType, userInfoPrefs) when it fires, so
 * none has state of its own. The item listener works on the pending messages held by fragment.app
 * and their adapter. The other listeners reload the list, open an activity, or replace the
 * fragment in R.id.fl_content.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.message.OrderMessageHandle;
import com.solnodor.sellersbussiness.butler.im.bean.entity.CommonMsgEntity;
import com.solnodor.sellersbussiness.butler.order.view.OrderDetailActivity;

/** Listeners and tasks of NotificationOrderListFragment; each gets the fragment it serves. */
final class NotificationOrderListFragmentHelpers {

	/**
	 * Private, so the class only groups the nested helpers and is never instantiated.
	 */
	private NotificationOrderListFragmentHelpers() {
	}

	/** The first query, posted from onCreateView. */
	static class NotificationOrderDelayedLoader implements Runnable {
		private final NotificationOrderListFragment fragment;

		NotificationOrderDelayedLoader(NotificationOrderListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			// Hands the whole first load to the fragment, so the query it makes is decided there.
			fragment.onRefresh();
		}
	}

	/** Marks the tapped notice read and opens its order; the list's header row takes position 0. */
	static class NotificationOrderItemClickListener implements AdapterView.OnItemClickListener {
		private final NotificationOrderListFragment fragment;

		NotificationOrderItemClickListener(NotificationOrderListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position counts the header row, so position 1 is the first pending message, at index
			// 0.
			CommonMsgEntity msg = fragment.app.getPendingMsgs().get(position - 1);
			// The read flag is stored through OrderMessageHandle first, then set on the in-memory
			// entity, and notifyDataSetChanged redraws the row as read before the detail screen
			// opens.
			new OrderMessageHandle(fragment.appContext).updateMsgHasRead(msg.getId());
			msg.setHasRead(true);
			fragment.app.getPendingMsgAdapter().notifyDataSetChanged();
			Intent intent = new Intent(fragment.appContext, OrderDetailActivity.class);
			// The order id travels under the "orderId" key, which the detail screen has to read
			// under the same name.
			intent.putExtra("orderId", msg.getSoId());
			fragment.startActivity(intent);
		}
	}

	/** "Again" on the loading overlay: load the list anew. */
	static class NotificationOrderRefreshListener implements View.OnClickListener {
		private final NotificationOrderListFragment fragment;

		NotificationOrderRefreshListener(NotificationOrderListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.reload();
		}
	}

	/** "编辑": the bulk-delete screen for the same message type and sub-type. */
	static class NotificationOrderEditClickListener implements View.OnClickListener {
		private final NotificationOrderListFragment fragment;

		NotificationOrderEditClickListener(NotificationOrderListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(fragment.appContext, NotificationOrderEditListActivity.class);
			// Both types become strings by concatenation with an empty string, so the edit screen
			// gets them as String extras and has to parse them back.
			intent.putExtra("msgType", "" + fragment.msgType);
			intent.putExtra("subMsgType", "" + fragment.subMsgType);
			fragment.startActivity(intent);
		}
	}

	/** The back arrow: return to the order reminder categories. */
	static class NotificationOrderActionClickListener implements View.OnClickListener {
		private final NotificationOrderListFragment fragment;

		NotificationOrderActionClickListener(NotificationOrderListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The stored current-fragment name is set before the swap, keeping it in step with the
			// fragment that is shown.
			fragment.userInfoPrefs.setCurrentFragment("NotificationOrderCateFragment");
			// commitAllowingStateLoss lets the swap happen even after the activity has saved its
			// state; the change may then be lost if that state is restored.
			fragment.getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_content, new NotificationOrderCateFragment(), "MainActivity")
					.commitAllowingStateLoss();
		}
	}
}
