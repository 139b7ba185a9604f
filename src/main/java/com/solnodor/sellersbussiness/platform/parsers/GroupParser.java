/*
 * Collects a run of sibling XML elements into one Group by handing each start tag to the
 * sub-parser given at construction. The group's type is read from the current element's type
 * attribute before the loop moves the cursor.
 */
package com.solnodor.sellersbussiness.platform.parsers;

import com.solnodor.sellersbussiness.platform.error.CommParseException;
import com.solnodor.sellersbussiness.platform.parsers.types.Group;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用于解析由子解析器逐个处理的元素组
 * 
 */
public class GroupParser extends AbstractParser<Group> {
	private Parser<? extends BaseType> mSubParser;

	public GroupParser(Parser<? extends BaseType> subParser) {
		mSubParser = subParser;
	}

	@Override
	public Group parseInner(XmlPullParser parser) throws IOException, XmlPullParserException, CommParseException {
		Group<BaseType> group = new Group<BaseType>();
		group.setType(parser.getAttributeValue(null, "type"));

		// Each sub-parse must leave the cursor on its element's end tag, so that the next nextTag
		// lands on either a sibling start tag or the group's own closing tag, which ends the loop.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			BaseType item = mSubParser.parse(parser);
			group.add(item);
		}
		return group;
	}

}
