/*
 * Runs messages through the registered filters in insertion order, each filter receiving the
 * previous one's output; build returns a chain holding only IgnoreMsgFilter.
 */
package com.solnodor.sellersbussiness.butler.msg;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息处理链
 * 
 */
public class MsgFilterChain implements MsgFilter {
	private List<MsgFilter> filterList;

	/**
	 * 添加到过滤链
	 */
	public synchronized MsgFilter addFilter(MsgFilter f) {
		if (filterList == null) {// 初始化
			filterList = new ArrayList<MsgFilter>();
		}
		filterList.add(f);
		// Returns the chain itself, typed as MsgFilter.
		return this;
	}

	@Override
	public List<MsgEntry> doFilter(List<MsgEntry> msgList) {
		// With no filters or a null list, the input is returned unchanged.
		List<MsgEntry> ret = msgList;
		if (filterList != null && ret != null && 0 < filterList.size()) {// 过滤链中存在处理器且消息不为空
			for (MsgFilter f : filterList) {
				if (ret == null) {// 消息已经为空了，则后续不在执行过滤操作
					break;
				}
				if (f != null) { // 跳过为空的过滤器
					ret = f.doFilter(ret);
				}
			}
		}
		return ret;
	}

	public static MsgFilterChain build() {
		MsgFilterChain filterChain = new MsgFilterChain();
		filterChain.addFilter(new IgnoreMsgFilter());
		return filterChain;
	}

}
