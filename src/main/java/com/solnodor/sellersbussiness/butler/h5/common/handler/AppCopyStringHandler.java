/*
 * Bridge handler that puts the raw string sent from the web page onto the system clipboard,
 * replacing what was there, and sends nothing back through the response callback.
 */
package com.solnodor.sellersbussiness.butler.h5.common.handler;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;

import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBHandler;
import com.solnodor.sellersbussiness.butler.h5.common.WebViewJavascriptBridge.WVJBResponseCallback;

/**
 * 复制字符串到剪贴板
 */

public class AppCopyStringHandler implements WVJBHandler {
    private Context ctx;

    public AppCopyStringHandler(Context ctx) {
        this.ctx = ctx;
    }

    @SuppressLint("NewApi")
    @Override
    public void handle(String data, WVJBResponseCallback jsCallback) {
        ClipboardManager cbm = (ClipboardManager) ctx
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The whole data string is copied as it arrives, with no JSON parsing, so a JSON payload
        // is copied as its literal text.
        cbm.setText(data);
    }
}
