/*
 * Shows one end user's orders in a list that supports pull-to-refresh and load-more. onCreateView
 * inflates the layout, injects the two annotated tab layouts and reads the end-user id from the
 * arguments. It then calls initList, which builds an OrderListAdapter that both supplies the rows
 * and handles the list's refresh and load-more events. The adapter reports errors through a
 * loading/error helper that has a retry listener. Both tabs share one click listener.
 */
package com.solnodor.sellersbussiness.butler.order.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.order.adapter.OrderListAdapter;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;
import com.solnodor.sellersbussiness.platform.views.XListView;
import com.solnodor.sellersbussiness.butler.order.view.ChatUserOrderListFragmentHelpers.*;

public class ChatUserOrderListFragment extends Fragment {
    private View rootView;
    OrderListAdapter orderAdapter;
    private     XListView orderList;
    @ViewInject(R.id.order_list_first) private RelativeLayout tabLayoutFirst;
    @ViewInject(R.id.order_list_second) private RelativeLayout tabLayoutSecond;
    private Long endUserId;

    /**
     * One listener instance, built with this fragment at field initialization, serves both tab
     * layouts.
     */
    View.OnClickListener clickListener = new OrderTabClickListener(this);

    private void initList()
    {
        orderList = (XListView) rootView.findViewById(R.id.order_list);
        orderAdapter = new OrderListAdapter(getActivity(), orderList);
        // The helper is built on rootView, so initList can only run after onCreateView has
        // inflated it.
        RequestLoadingWeb listRefreshHelper = new RequestLoadingWeb(rootView);
        orderAdapter.setShowErrorDialog(listRefreshHelper);
        listRefreshHelper.setAgainListener(new OrderListRetryListener(this));
        orderList.setAdapter(orderAdapter);
        orderList.setXListViewListener(orderAdapter);
        orderList.setPullLoadEnable(true);
        // Set before onRefresh below so that the first request already carries the end-user id.
        orderAdapter.setEndUserId(endUserId);
        orderAdapter.onRefresh();
        // The tab layouts come from ViewUtils.inject, so initList must run after injection or
        // these calls would hit null.
        tabLayoutFirst.setOnClickListener(clickListener);
        tabLayoutSecond.setOnClickListener(clickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_chat_user_order_list, null);
        ViewUtils.inject(this, rootView);
        // The fragment must be created with arguments; a missing "endUserId" key yields 0.
        endUserId = getArguments().getLong("endUserId");
        initList();
        return rootView;
    }
}
