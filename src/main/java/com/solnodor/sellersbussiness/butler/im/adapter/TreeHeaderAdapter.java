/*
 * Contract for an adapter whose tree list pins a group header. It reports a header state from the
 * three constants, draws the header with an alpha, and stores a click status for each group.
 */
package com.solnodor.sellersbussiness.butler.im.adapter;

import android.view.View;

public interface TreeHeaderAdapter {
	/** 组被隐藏 */
	public final static int PINNED_HEADER_GONE = 0;
	/** 头部被显示 */
	public final static int PINNED_HEADER_VISIBLE = 1;
	/** 最后一个头部被顶上去 从而头部滚动 */
	public final static int PINNED_HEADER_PUSHED_UP = 2;

	
	public int getTreeHeaderState(int groupPosition, int childPosition);

	public void configureTreeHeader(View header, int groupPosition,
									int childPosition, int alpha);

	void onHeadViewClick(int groupPosition, int status);

	public int getHeadViewClickStatus(int groupPosition);

}
