package com.solnodor.sellersbussiness.butler.order.view;

import android.view.View;

import com.solnodor.sellersbussiness.R;

/** Listeners and tasks of ChatUserOrderListFragment; each gets the fragment it serves. */
final class ChatUserOrderListFragmentHelpers {

    private ChatUserOrderListFragmentHelpers() {
    }

    /** Switches between the two tabs: the first lists all of this buyer's orders, the second those still to be shipped. */
    static class OrderTabClickListener implements View.OnClickListener {
        private final ChatUserOrderListFragment fragment;

        OrderTabClickListener(ChatUserOrderListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Any view other than order_list_first selects condition 4. Attach this listener only
            // to the two tabs.
            fragment.orderAdapter.setCondition(v.getId() == R.id.order_list_first ? 1 : 4);
            // Refreshes so the list follows the condition just set.
            fragment.orderAdapter.onRefresh();
        }
    }

    /** "Again" on the loading overlay. */
    static class OrderListRetryListener implements View.OnClickListener {
        private final ChatUserOrderListFragment fragment;

        OrderListRetryListener(ChatUserOrderListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Reloads with whatever condition the adapter already holds.
            fragment.orderAdapter.onRefresh();
        }
    }
}
