/*
 * Holds the click handlers behind the order list screen. The sort bar and the filter bar each
 * build a fresh popup menu on every tap and wire its entries to the fragment's shared sort or
 * filter listener. Those listeners set the adapter's order or condition, close the popup and
 * reload. Row taps open the order's detail. In check-order mode OrderCheckListener takes over row
 * taps and posts a summary of the picked order to the chat.
 */
package com.solnodor.sellersbussiness.butler.order.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.im.view.ChatActivity;
import com.solnodor.sellersbussiness.butler.order.bean.vo.SoRpcVoForApp;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Listeners and tasks of OrderListFragment; each gets the fragment it serves. */
final class OrderListFragmentHelpers {

	private OrderListFragmentHelpers() {
	}

	/** A tapped direction of the sort menu (order_list_dir_0: 0, order_list_dir_1: 1) orders the list. */
	static class OrderListSortButtonListener implements View.OnClickListener {
		private final OrderListFragment fragment;

		OrderListSortButtonListener(OrderListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Any id other than order_list_dir_1, order_list_dir_0 included, gives 0.
			fragment.adapter.setOrderBy(v.getId() == R.id.order_list_dir_1 ? 1 : 0);
			fragment.sortPopup.dismiss();
			// reload runs after the new order is set, so the next fetch uses it.
			fragment.reload();
		}
	}

	/** A tapped status leaf of the filter menu becomes the list's condition. */
	static class OrderListFilterButtonListener implements View.OnClickListener {
		private final OrderListFragment fragment;

		OrderListFilterButtonListener(OrderListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The fragment maps the tapped leaf's id to a condition value, and the leaf's own
			// label becomes the bar's text.
			fragment.adapter.setCondition(fragment.indexOfCondition(v.getId()));
			fragment.conditionText.setText(((TextView) v).getText());
			fragment.filterPopup.dismiss();
			fragment.reload();
		}
	}

	/** "Again" on the loading overlay. */
	static class OrderListRefreshListener implements View.OnClickListener {
		private final OrderListFragment fragment;

		OrderListRefreshListener(OrderListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.adapter.onRefresh();
		}
	}

	/** The sort bar opens the sort directions below it. */
	static class OrderListSortClickListener implements View.OnClickListener {
		private final OrderListFragment fragment;

		OrderListSortClickListener(OrderListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			View menu = LayoutInflater.from(fragment.activity).inflate(R.layout.order_list_dir, null);
			// A new popup is made on each tap and stored in the fragment, where the sort listener
			// later dismisses it; its width matches the sort bar.
			fragment.sortPopup = new PopupWindow(menu, fragment.sortLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			fragment.sortPopup.setFocusable(true);
			fragment.sortPopup.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.order_grf_pop));
			fragment.sortPopup.showAsDropDown(fragment.sortLayout);
			// Both directions share the fragment's one sort listener, which tells them apart by
			// view id.
			menu.findViewById(R.id.order_list_dir_0).setOnClickListener(fragment.sortClickListener);
			menu.findViewById(R.id.order_list_dir_1).setOnClickListener(fragment.sortClickListener);
		}
	}

	/** The filter bar opens the status menu below it. */
	static class OrderListFilterClickListener implements View.OnClickListener {
		private final OrderListFragment fragment;

		OrderListFilterClickListener(OrderListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			View menu = LayoutInflater.from(fragment.activity).inflate(R.layout.fragment_order_menu, null);
			fragment.filterPopup = new PopupWindow(menu, fragment.filterLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			fragment.filterPopup.setFocusable(true);
			fragment.filterPopup.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.order_grf_pop));
			fragment.filterPopup.showAsDropDown(fragment.filterLayout);
			// All eight status leaves feed the one filter listener.
			int[] leaves = { R.id.order_list_condition_1, R.id.order_list_condition_2, R.id.order_list_condition_3, R.id.order_list_condition_4,
					R.id.order_list_condition_5, R.id.order_list_condition_6, R.id.order_list_condition_7, R.id.order_list_condition_8 };
			for (int leaf : leaves) {
				menu.findViewById(leaf).setOnClickListener(fragment.filterClickListener);
			}
		}
	}

	/** Opens the tapped order; the list's header row takes position 0. */
	static class OrderListItemClickListener implements AdapterView.OnItemClickListener {
		private final OrderListFragment fragment;

		OrderListItemClickListener(OrderListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(fragment.activity, OrderDetailActivity.class);
			// The list's first position is its header row, so the adapter index is position minus
			// one; a tap at position 3 opens adapter item 2.
			intent.putExtra("orderId", fragment.adapter.getItem(position - 1).getOrderId());
			fragment.startActivity(intent);
		}
	}

	/**
	 * Check-order mode (ChatCheckOrderActivity, as GrfListFragment's): a tapped order is chosen, the
	 * button posts its summary to the chat and closes the screen.
	 */
	static class OrderCheckListener implements AdapterView.OnItemClickListener, View.OnClickListener {
		private final OrderListFragment fragment;
		private final ListView listView;
		private final Button button;

		OrderCheckListener(OrderListFragment fragment, ListView listView, Button button) {
			this.fragment = fragment;
			this.listView = listView;
			this.button = button;
			// Single choice mode lets onClick read which row is checked.
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setOnItemClickListener(this);
			button.setOnClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Enables the button once any row is tapped; onClick then reads the checked row.
			button.setEnabled(true);
		}

		@Override
		public void onClick(View v) {
			// Same header offset as the detail screen: checked position 1 is adapter item 0.
			SoRpcVoForApp m = fragment.adapter.getItem(listView.getCheckedItemPosition() - 1);
			// Adds a line such as "3个商品" for three order lines, or nothing when the line list is
			// null.
			String productAmount = m.getSoItemRpcVoList() == null ? "" : m.getSoItemRpcVoList().size() + "个商品\n";
			// The amount is printed with two decimals, so 12.5 shows as 12.50 and a null amount as
			// 0.00; the creation time shows as yy/MM/dd HH:mm; a null receiver name becomes an
			// empty string.
			String msg = String.format(Locale.CHINESE, "请您确认订单信息\n%s订单金额：￥  %s\n下单时间：%s\n收货地址：%s   %s",
					productAmount, new DecimalFormat("0.00").format(m.getOrderAmount() == null ? 0 : m.getOrderAmount()),
					new SimpleDateFormat("yy/MM/dd HH:mm", Locale.CHINESE).format(m.getOrderCreateTime()),
					m.getReceiverAddress(), m.getGoodReceiverName() == null ? "" : m.getGoodReceiverName());
			// ChatActivity receives the text through the event bus; finishing the host activity
			// then closes the check-order screen.
			EventBus.getDefault().post(new ChatActivity.ChatMsgEvent(msg));
			fragment.getActivity().finish();
		}
	}
}
