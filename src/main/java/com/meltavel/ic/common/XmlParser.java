/*
 * Pulls the text of an XML element named "return", case-insensitively, out of a response string.
 * For example, "<r><return>{}</return></r>" gives "{}".
 */
package com.meltavel.ic.common;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {
	public String parseReturnText(String xml) {
		String returnText = "";
		ByteArrayInputStream inputStream = null;
		// Null or blank input leaves the stream null, so the method returns "".
		if (xml != null && !xml.trim().equals("")) {
			try {
				inputStream = new ByteArrayInputStream(xml.getBytes());
			} catch (Exception e) {
				Log.i("--->:", "转换字节流错误");
			}

		}
		if (inputStream == null) {
			return returnText;
		}
		XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

		try {
			pullParser.setInput(inputStream, "UTF-8"); // 设置输入流
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if (pullParser.getName().equalsIgnoreCase("return")) {
						// Each later "return" element overwrites the earlier one, so the last one
						// wins.
						returnText = pullParser.nextText();
					}
					break;
				}
				event = pullParser.next();
			}
			inputStream.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Malformed XML gives null rather than "", and callers must handle both.
			return null;
		} catch (IOException e) {
			// After an IOException, any text already found is still returned.
			e.printStackTrace();
		}
		return returnText;
	}
}
