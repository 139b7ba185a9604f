/*
 * Contract for XML pull parsers that read an element from the parser's current position into a
 * BaseType and report failures as CommParseException.
 */
package com.solnodor.sellersbussiness.platform.parsers;

import com.solnodor.sellersbussiness.platform.error.CommParseException;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析返回的数据类型
 * 
 */
public interface Parser<T extends BaseType> {
	public T parse(XmlPullParser parser) throws CommParseException;
}
