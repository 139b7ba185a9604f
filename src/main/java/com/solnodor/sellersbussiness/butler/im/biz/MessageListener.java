package com.solnodor.sellersbussiness.butler.im.biz;

import com.solnodor.sellersbussiness.butler.im.bean.vo.ChatMessageResult;
import com.solnodor.sellersbussiness.platform.bean.model.TranObject;

/**
 * Gets each batch of chat messages the receive loop (ChatRunnable) has parsed.
 */
public interface MessageListener {

	void message(TranObject<ChatMessageResult> msg);
}
