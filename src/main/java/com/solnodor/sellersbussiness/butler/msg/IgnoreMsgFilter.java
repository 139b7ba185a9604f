/*
 * Removes, in place, each entry whose message type is in a fixed ignore set or whose body is
 * empty, and returns the same list; a null input comes back as null.
 */
package com.solnodor.sellersbussiness.butler.msg;

import android.text.TextUtils;

import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;

import java.util.Iterator;
import java.util.List;

/**
 * Title: 过滤需要忽略的消息类型AND消息体为空的消息
 * 
 */
public class IgnoreMsgFilter implements MsgFilter {
	@Override
	public List<MsgEntry> doFilter(List<MsgEntry> msgList) {
		if (msgList != null) {
			Iterator<MsgEntry> iter = msgList.iterator();
			MsgEntry c = null;
			while (iter.hasNext()) {
				c = iter.next();
				// TextUtils.isEmpty also treats a null body as empty.
				if (isIgnoreMsgType(c.getMessageType())
						|| TextUtils.isEmpty(c.getMessageBody())) {// 过滤需要忽略的消息类型AND消息体为空的消息
					// Removing through the iterator avoids ConcurrentModificationException, but
					// the list must support removal.
					iter.remove();
				}
			}
		}
		return msgList;
	}

	/**
	 * 是否为需要忽略的消息类型
	 */
	private boolean isIgnoreMsgType(int messageType) {
		// Any type other than these ten constants returns false, and the message is kept.
		MessageType mt = MessageType.getMessageType(messageType);
		if (mt == MessageType.REDIRECT_CUSTOMER_NOTIFY// 用户转入工号通知
				|| mt == MessageType.CLOSE_SESSION_NOTIFY// 会话关闭通知
				|| mt == MessageType.RIGHT_UPDATE_NOTIFY// 权限变更通知
				|| mt == MessageType.SAVE_RIGHT_INFO// 待分派客户数量通知
				|| mt == MessageType.NOTIFY_CSR_MSG// 转移用户必需接收消息
				|| mt == MessageType.REDIRECT_VIRTUAL_NOTIFY_CSR// 机器人转人工通知
				|| mt == MessageType.REDIRECT_VIRTUAL_NOTIFY_CUSTOMER// 机器人排队状态转为待接入
				|| mt == MessageType.AUTO_REPLY_MSG// 机器人消息通知
				|| mt == MessageType.RECEIVER_ADDR_MSG// 收获地址消息
				|| mt == MessageType.MESSAGETYPE_BLACKLIST// 扫描到黑名单标识
		) {
			return true;
		} else {
			return false;
		}
	}
}
