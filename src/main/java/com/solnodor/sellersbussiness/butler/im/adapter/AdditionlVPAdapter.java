package com.solnodor.sellersbussiness.butler.im.adapter;

import android.view.View;

import java.util.List;

/**
 * Pager over the pages of the chat "+" panel (check order, recommend product, transfer); it pages
 * views the same way as the emoji panel's pager.
 */
public class AdditionlVPAdapter extends FaceVPAdapter {

	public AdditionlVPAdapter(List<View> views) {
		// Adds nothing of its own; each page view is added and removed exactly as in
		// FaceVPAdapter.
		super(views);
	}
}
