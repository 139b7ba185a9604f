/*
 * Listens for the "com.solnodor.sellersbussiness.message" broadcast only while the fragment is
 * started. The single receiver is registered on the host activity in onStart and unregistered in
 * onStop, so these two calls must stay paired.
 */
package com.solnodor.sellersbussiness.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solnodor.sellersbussiness.message");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new MessageReceiver(this);
}
