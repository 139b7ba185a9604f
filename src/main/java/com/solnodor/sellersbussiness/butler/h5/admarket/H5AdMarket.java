/*
 * Opens the ad market page in the shared web-view screen and lets its script ask for the merchant
 * logo URL.
 */
package com.solnodor.sellersbussiness.butler.h5.admarket;

import android.os.Bundle;

import com.solnodor.sellersbussiness.butler.h5.common.BaseH5Activity;
import com.solnodor.sellersbussiness.butler.h5.common.HandlerType;

import java.util.ArrayList;
import java.util.List;

public class H5AdMarket extends BaseH5Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTargetUrlWithHandlers("http://e.marketplace.example/h5/index.action", buildHandlerList());
		// This call must come after the setter, because the base onCreate throws when the target
		// URL is empty.
		super.onCreate(savedInstanceState);
	}

	// 返回你需要的handler列表...
	private List<HandlerType> buildHandlerList() {
		List<HandlerType> handlerList = new ArrayList<HandlerType>();
		handlerList.add(HandlerType.getMerchantLogoUrl);
		return handlerList;
	}

}
