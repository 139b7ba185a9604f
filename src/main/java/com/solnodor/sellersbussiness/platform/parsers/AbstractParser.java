package com.solnodor.sellersbussiness.platform.parsers;

import com.solnodor.sellersbussiness.platform.error.CommParseException;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the XML parsers: parse moves a fresh parser to its first tag, hands over to
 * parseInner, and turns XML and I/O failures into CommParseException.
 */
public abstract class AbstractParser<T extends BaseType> implements Parser<T> {

	@Override
	public final T parse(XmlPullParser parser) throws CommParseException {
		try {
			// A parser fresh from setInput stands at START_DOCUMENT. nextTag moves it to the root
			// start tag, skipping whitespace.
			if (parser.getEventType() == XmlPullParser.START_DOCUMENT) {
				parser.nextTag();
			}
			return parseInner(parser);
		} catch (IOException e) {
			// Only the message is carried over into CommParseException.
			throw new CommParseException(e.getMessage());
		} catch (XmlPullParserException e) {
			throw new CommParseException(e.getMessage());
		}
	}

	/**
	 * Reads one element; the parser stands on its start tag.
	 */
	public abstract T parseInner(XmlPullParser parser) throws IOException, XmlPullParserException, CommParseException;

	/**
	 * Skips the element whose start tag the parser stands on, leaving it on the matching end tag.
	 */
	public static void skipSubTree(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, null);
		// Depth inside the skipped element. For <a><b/></a> the level goes 2, 1, 0 and stops on
		// the end tag of a.
		int level = 1;
		while (level > 0) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG) {
				level--;
			} else if (eventType == XmlPullParser.START_TAG) {
				level++;
			}
		}
	}
}
