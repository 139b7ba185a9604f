package com.solnodor.sellersbussiness.butler.notification.parser;

import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

/**
 * Carries a parsed value that is not itself a BaseType (such as a Map) through the BaseType
 * parser chain.
 */
public interface IBaseTypeAdapter extends BaseType {
	/**
	 * The carried value; its type depends on the parser that built the adapter, and it may be a
	 * Failure.
	 */
	Object get();
}
