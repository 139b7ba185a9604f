/*
 * Bridge handler that opens a chat with a customer. It takes endUserId from the JSON payload and
 * asks ContactBuyerUtil to resolve that id to a RecentContractsEntity. In the resulting callback
 * it launches ChatActivity with that entity under the "cusinfo" extra, then applies a slide
 * transition. Nothing is sent back to the page.
 */
package com.solnodor.sellersbussiness.butler.h5.common.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.util.ContactBuyerUtil;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBHandler;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBResponseCallback;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.view.ChatActivity;
import com.solnodor.sellersbussiness.platform.util.AppUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系顾客
 */

public class ContactCustomerHandler implements WVJBHandler {
    private Context ctx;

    public ContactCustomerHandler(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void handle(String data, WVJBResponseCallback jsCallback) {
        try {
            JSONObject jsonData = new JSONObject(data);
            // A missing endUserId key or malformed JSON throws JSONException, which is only
            // logged. An empty value returns early, so no lookup is started.
            String endUserId = jsonData.getString("endUserId");
            if (StringUtils.isEmpty(endUserId)) {
                return;
            }
            ContactBuyerUtil util = ContactBuyerUtil.getInstance(ctx);
            // The chat screen opens only when the util invokes this callback with the resolved
            // user.
            util.contactBuyer(endUserId, new ContactBuyerUtil.CustomerCallback() {
                @Override
                public void handle(RecentContractsEntity user) {
                    Intent intent = new Intent(ctx, ChatActivity.class);
                    intent.putExtra("cusinfo", user);
                    ctx.startActivity(intent);
                    // The cast means ctx must be an Activity here; otherwise a ClassCastException
                    // is thrown after the chat screen has already been started.
                    AppUtils.acitvityTransition((Activity) ctx,
                            R.anim.slide_in_right, R.anim.slide_out_right);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
