/*
 * Shows web pages with a progress strip over the top edge. The chrome client feeds each load's
 * progress into a horizontal ProgressBar child and hides the bar at 100. The web client keeps http
 * and https links inside the view and hands every other scheme to the activity given by
 * setActivity, as an ACTION_VIEW intent. Until setActivity is called, such links do nothing.
 */
package com.solnodor.sellersbussiness.butler.common.h5;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solnodor.sellersbussiness.platform.util.LogUtils;

/**
 * A WebView (JavaScript on) with a thin progress bar along its top while a page loads. Pages
 * open inside it; links it cannot load itself (tel:, mailto:, ...) go to the activity set with
 * setActivity.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ProgressWebView extends WebView {

	private ProgressBar progressBar;
	private FragmentActivity activity;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView is an AbsoluteLayout, so these params are width, height, x and y: full width, 3
		// dp tall (9 px at density 3.0), pinned at 0,0.
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (3 * context.getResources().getDisplayMetrics().density), 0, 0));
		addView(progressBar);
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar is hidden once a load reports 100 and shown again when the next load
				// reports less.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				if (activity != null) {
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
				// Returning true stops the WebView from loading the non-web URL itself, whether or
				// not an activity took it.
				return true;
			}
		});
	}

	public void setActivity(FragmentActivity activity) {
		this.activity = activity;
	}
}
