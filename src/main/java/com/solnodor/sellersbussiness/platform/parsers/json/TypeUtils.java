/*
 * Copies bean references between a Group and a plain list, in iteration order and in either
 * direction.
 */
package com.solnodor.sellersbussiness.platform.parsers.json;

import com.solnodor.sellersbussiness.platform.parsers.types.Group;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import java.util.ArrayList;
import java.util.List;

/**
 * Group与List之间的相互转换
 * 
 */
public class TypeUtils {
	public static ArrayList group2List(Group<? extends BaseType> items) {
		ArrayList<BaseType> arrayList = new ArrayList<BaseType>();
		// A null Group yields an empty list rather than null, so callers can iterate the result
		// directly.
		if (null != items) {	
			for (BaseType bt : items) {
				arrayList.add(bt);
			}
		}
		return arrayList;
	}
	
	public static Group list2Group(List<? extends BaseType> items) {
		Group<BaseType> group = new Group<BaseType>();
		// A null list likewise yields an empty Group.
		if (null != items) {	
			for (BaseType it : items) {
				group.add(it);
			}
		}
		return group;
	}
}
