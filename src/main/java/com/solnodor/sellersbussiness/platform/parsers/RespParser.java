/*
 * Reads a Resp from XML by taking the infocode and infotext attributes from a resp element and
 * skipping every other sibling element as a whole subtree.
 */
package com.solnodor.sellersbussiness.platform.parsers;

import com.solnodor.sellersbussiness.platform.error.CommParseException;
import com.solnodor.sellersbussiness.platform.parsers.types.Resp;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 从xml的resp节点解析Resp
 * 
 */

public class RespParser extends AbstractParser<Resp> {

	/**
	 * 解析
	 */
	@Override
	public Resp parseInner(XmlPullParser parser) throws XmlPullParserException,
			IOException, CommParseException {
		// Fails unless the cursor is on a start tag; any element name is accepted.
		parser.require(XmlPullParser.START_TAG, null, null);
		Resp resp = new Resp();
		String name;
		// The do-while handles the element already under the cursor before nextTag advances; if
		// several resp siblings appear, the later ones overwrite the attributes of earlier ones.
		do {
			name = parser.getName();
			if ("resp".equals(name)) {
				resp.setInfocode(parser.getAttributeValue(null,"infocode"));
				resp.setInfotext(parser.getAttributeValue(null,"infotext"));
			} else {
				skipSubTree(parser);
			}
		} while (parser.nextTag() == XmlPullParser.START_TAG);

		return resp;
	}
}
