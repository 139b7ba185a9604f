/*
 * Bridge handler that makes the nav view of the hosting Activity visible again after
 * HideTabBarHandler set it to GONE.
 */
package com.solnodor.sellersbussiness.butler.h5.common.handler;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBHandler;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBResponseCallback;

/**
 * 显示tabbar
 */

public class ShowTabBarHandler implements WVJBHandler {

    private Context ctx;

    public ShowTabBarHandler(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void handle(String data, WVJBResponseCallback jsCallback) {
        // ctx must be an Activity whose layout holds nav as a LinearLayout. Only GONE is switched
        // back, so a view set to INVISIBLE elsewhere stays hidden.
        LinearLayout ll = (LinearLayout) ((Activity) ctx).findViewById(R.id.nav);
        if (ll.getVisibility() == View.GONE) {
            ll.setVisibility(View.VISIBLE);
        }
    }
}
