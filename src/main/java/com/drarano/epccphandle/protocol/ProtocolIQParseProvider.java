/*
 * Smack IQ provider that reads an <x> element into a new Protocol and returns it wrapped in a
 * ProtocolIQ. The text of each known child tag is copied into the matching field, and unknown tags
 * are ignored.
 */
package com.drarano.epccphandle.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 自定义IQ解析
 */
public class ProtocolIQParseProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		Protocol p = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG: {
					if ("x".equals(parser.getName())) {
						p = new Protocol();
					} else if ("serial".equals(parser.getName())) {
						// Steps onto the text node; for an empty element the next event is
						// END_TAG, where getText gives null.
						parser.next();
						p.setSerial(parser.getText());
					} else if ("ecode".equals(parser.getName())) {
						parser.next();
						p.setEcode(parser.getText());
					} else if ("icode".equals(parser.getName())) {
						parser.next();
						p.setIcode(parser.getText());
					} else if ("rcode".equals(parser.getName())) {
						parser.next();
						p.setRcode(parser.getText());
					} else if ("rmsg".equals(parser.getName())) {
						parser.next();
						p.setRmsg(parser.getText());
					} else if ("data".equals(parser.getName())) {
						parser.next();
						p.setData(parser.getText());
					}
					break;
				} 
				case XmlPullParser.END_TAG: {
					if ("x".equals(parser.getName())) {
						// Returning at </x> leaves the parser on the element's end tag, which is
						// where Smack expects a provider to stop.
						return new ProtocolIQ(p);
					}
				}
				default:
					break;
			}
			eventType = parser.next();
		}
		return new ProtocolIQ(p);
	}
}
