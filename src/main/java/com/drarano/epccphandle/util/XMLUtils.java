/*
 * Converts Protocol objects to and from the custom <x> element. toXML writes <x> in the NAMESPACE
 * default namespace with one child per non-null Protocol field. parserXML and parserMessage
 * pull-parse a UTF-8 string and copy the text of known child tags into a new Protocol or
 * MessageInfo. All three methods catch their listed failures and return null.
 */
package com.drarano.epccphandle.util;

import android.util.Xml;

import com.drarano.epccphandle.bean.MessageInfo;
import com.drarano.epccphandle.protocol.Protocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * XML工具类
 * 
 * 
 */
public class XMLUtils {
	
	/**
	 * Bound to the empty prefix before <x> is opened, so the element is written as <x xmlns="...">
	 * and its unprefixed children fall under it.
	 */
	private static final String NAMESPACE = "http://www.vendor.example/app";
	private static final String ELEMENTNAME = "x";

	/**
	 * 自定义XML转码
	 * 
	 * @param protocol
	 * @return
	 */
	public static String toXML(Protocol protocol) {
		XmlSerializer ser = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			ser.setOutput(writer);
			ser.setPrefix("", NAMESPACE);
			ser.startTag(NAMESPACE, ELEMENTNAME);

			// Fields are written in the order getDeclaredFields returns them, one tag for each
			// non-null field, so serial "7" and data "hi" give <serial>7</serial><data>hi</data>.
			Field[] field = protocol.getClass().getDeclaredFields();
			int fl = field.length;
			for (int i = 0; i < fl; i++) {
				String ms_name = field[i].getName().toLowerCase(Locale.US);
				// Names are lowercased with Locale.US, so serialVersionUID becomes
				// "serialversionuid" and is skipped.
				if ("serialversionuid".equals(ms_name)) {
					continue;
				}
				boolean accessible = field[i].isAccessible();
				field[i].setAccessible(true);
				Object value = field[i].get(protocol);
				if (value != null) {
					ser.startTag(null, ms_name);
					// String.valueOf writes any field type in its string form, and the serializer
					// escapes markup characters such as <.
					ser.text(String.valueOf(value));
					ser.endTag(null, ms_name);
				}
				field[i].setAccessible(accessible);
			}

			ser.endTag(NAMESPACE, ELEMENTNAME);
			// No XML declaration is written because startDocument is never called; endDocument
			// closes any open tags and flushes the output to the writer.
			ser.endDocument();
			return writer.toString();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// An out-of-memory error is handed to saveLog, and the method then returns null like
			// the other failures.
			LogUtils.saveLog("内存溢出");
		}
		return null;
	}

	/**
	 * 自定义XML解码(返回Protocol对象)
	 * 
	 * @param xml
	 * @return
	 */
	public static Protocol parserXML(String xml) {
		try {
			Protocol p = new Protocol();
			XmlPullParser parser = Xml.newPullParser();
			// The string is encoded to UTF-8 and the parser is given the same encoding, so
			// non-ASCII text comes back unchanged.
			ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			parser.setInput(is, "UTF-8");
			int eventType;
			// Tags are matched by name at any depth, so nested tags with the same names overwrite
			// earlier values.
			for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// The <iq> wrapper itself is passed over.
						if (!"iq".equals(parser.getName())) {
							if ("serial".equals(parser.getName())) {
								// Moves to the text node and reads it; an empty element such as
								// <rmsg></rmsg> gives END_TAG, whose text is null, so the field is
								// set to null.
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
						}
						break;
					case XmlPullParser.END_TAG:
					default:
						break;
				}
			}
			// Fields whose tags are absent stay null, so input without <data> returns a Protocol
			// whose data is null.
			return p;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 自定义XML解码(返回MessageInfo对象)
	 * 
	 * @param xml
	 * @return
	 */
	public static MessageInfo parserMessage(String xml) {
		try {
			// Uses the same scan as parserXML, plus a <date> child that is read as a long.
			MessageInfo messageInfo = new MessageInfo();
			XmlPullParser parser = Xml.newPullParser();
			// 并使用帧听解析他们
			ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			parser.setInput(is, "UTF-8");
			int eventType;
			for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if (!"iq".equals(parser.getName())) {
							if ("serial".equals(parser.getName())) {
								parser.next();
								messageInfo.setSerial(parser.getText());
							} else if ("ecode".equals(parser.getName())) {
								parser.next();
								messageInfo.setEcode(parser.getText());
							} else if ("icode".equals(parser.getName())) {
								parser.next();
								messageInfo.setIcode(parser.getText());
							} else if ("rcode".equals(parser.getName())) {
								parser.next();
								messageInfo.setRcode(parser.getText());
							} else if ("rmsg".equals(parser.getName())) {
								parser.next();
								messageInfo.setRmsg(parser.getText());
							} else if ("data".equals(parser.getName())) {
								parser.next();
								messageInfo.setData(parser.getText());
							} else if ("date".equals(parser.getName())) {
								parser.next();
								long date = 0L;
								try {
									// Text that is not a number, or null text, leaves date at 0,
									// so "abc" gives 0.
									date = Long.parseLong(parser.getText());
								} catch (Exception e) {
								}
								messageInfo.setDate(date);
							}
						}
						break;
					case XmlPullParser.END_TAG:
					default:
						break;
				}
			}
			return messageInfo;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
