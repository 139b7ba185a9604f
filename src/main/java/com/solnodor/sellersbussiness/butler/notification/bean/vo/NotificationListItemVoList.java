/*
 * Holds a page of notification items as an ArrayList, with paging and sorting values alongside the
 * items: start, end, limit, page number, sort, direction, total count and whether a count is
 * wanted. Nothing here reads these values or checks them against the list size; they are plain get
 * and set pairs.
 */
package com.solnodor.sellersbussiness.butler.notification.bean.vo;

import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import java.util.ArrayList;

public class NotificationListItemVoList extends ArrayList<NotificationListItemVo> implements BaseType {

	/**
	 * Fixed version id for Java serialization of the list and its fields.
	 */
	private static final long serialVersionUID = -5802419387205097009L;

	/**
	 * Numbers start at 0 and strings at the empty string, so an unset list never returns null from
	 * these getters.
	 */
	private int limit = 0;

	private String notficeType = "";

	private int start = 0;

	private int end = 0;

	private String sort = "";

	private String dir = "";

	private boolean needCount = false;

	private int pgNumber = 0;

	private int totalCount = 0;

	public String getDir() {
		return this.dir;
	}

	public int getEnd() {
		return this.end;
	}

	public int getLimit() {
		return this.limit;
	}

	public String getNotficeType() {
		return this.notficeType;
	}

	public int getPgNumber() {
		return pgNumber;
	}

	public String getSort() {
		return this.sort;
	}

	public int getStart() {
		return this.start;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public boolean isNeedCount() {
		return needCount;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setNeedCount(boolean needCount) {
		this.needCount = needCount;
	}

	public void setNotficeType(String notficeType) {
		this.notficeType = notficeType;
	}

	public void setPgNumber(int pgNumber) {
		this.pgNumber = pgNumber;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

}
