/*
 * Three public readers share one parser loop, which scans an XML resource's start tags and keeps
 * those passing a tag, id and parent filter as id/name maps.
 */
package com.welmelin.welmelin.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.tortemex.sdk.util.MULog;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the lists in res/xml into maps with the keys "id" and "name".
 */
public class UtilXml {

	/**
	 * Every element with an id attribute, e.g. &lt;item id="China" name="86"/&gt;.
	 */
	public static ArrayList<HashMap<String, String>> getXML(Context context, int xmlRes) {
		// No tag filter, so any element with an id attribute is taken, and its name comes from its
		// name attribute.
		return getXML(context, xmlRes, null, "name", "id", null, null);
	}

	/**
	 * Elements named tag, e.g. &lt;Province ID="1" ProvinceName="..."/&gt;.
	 */
	public static ArrayList<HashMap<String, String>> getXML(Context context, int xmlRes, String tag, String nameAttr) {
		return getXML(context, xmlRes, tag, nameAttr, "ID", null, null);
	}

	/**
	 * Elements named tag whose parentAttr equals parentId, e.g. &lt;City ID="5" CityName="..." PID="1"/&gt;.
	 */
	public static ArrayList<HashMap<String, String>> getXML(Context context, int xmlRes, String tag, String nameAttr,
			String parentAttr, String parentId) {
		return getXML(context, xmlRes, tag, nameAttr, "ID", parentAttr, parentId);
	}

	private static ArrayList<HashMap<String, String>> getXML(Context context, int xmlRes, String tag, String nameAttr,
			String idAttr, String parentAttr, String parentId) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		XmlResourceParser parser = context.getResources().getXml(xmlRes);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Text, end tags and elements of another name are skipped; a null tag accepts
				// every element.
				if (event != XmlPullParser.START_TAG || (tag != null && !tag.equals(parser.getName()))) {
					continue;
				}
				String id = parser.getAttributeValue(null, idAttr);
				// Elements without the id attribute are skipped; when parentAttr is given,
				// parentId must not be null and must equal that attribute exactly.
				if (id == null || (parentAttr != null && !parentId.equals(parser.getAttributeValue(null, parentAttr)))) {
					continue;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				// name is null when the element lacks nameAttr.
				map.put("name", parser.getAttributeValue(null, nameAttr));
				list.add(map);
			}
		} catch (Exception e) {
			// A parse error is logged and ends the scan; the list keeps what was read before it,
			// and the finally block closes the parser either way.
			MULog.printException(e);
		} finally {
			parser.close();
		}
		return list;
	}
}
