/*
 * Opens the ad market message page, with only the base screen's default close-view call exposed to
 * its script.
 */
package com.solnodor.sellersbussiness.butler.h5.admarket;

import android.os.Bundle;

import com.solnodor.sellersbussiness.butler.h5.common.BaseH5Activity;

public class H5AdMarketNotice extends BaseH5Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTargetUrl("http://e.marketplace.example/h5/message.action");
		super.onCreate(savedInstanceState);
	}

}
