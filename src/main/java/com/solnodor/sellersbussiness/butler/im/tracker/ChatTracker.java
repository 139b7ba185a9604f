/*
 * Reports a view of the chat page by passing a fixed page token to trackPage.
 */
package com.solnodor.sellersbussiness.butler.im.tracker;

import com.solnodor.sellersbussiness.butler.common.tracker.Tracker;

/**
 * 
 * 聊天页面追踪
 */
public class ChatTracker extends Tracker {
	/**
	 * 追踪浏览聊天页面
	 */
	public static void trackChatPage() {
		String token = "5000007";
		trackPage(token);
	}
}
