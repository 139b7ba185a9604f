package com.solnodor.sellersbussiness.butler.msg;

import java.util.List;

/**
 * Title: 消息过滤器
 */
public interface MsgFilter {

	/**
	 * 处理消息
	 * 
	 * @param msgList
	 *            待处理的消息
	 * @return 可以为过滤后的消息，也可以是消息腾挪后的值
	 */
	public abstract List<MsgEntry> doFilter(List<MsgEntry> msgList);
}
