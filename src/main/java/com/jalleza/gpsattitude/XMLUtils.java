package com.jalleza.gpsattitude;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XMLUtils {

	// A leaf element: <Tag>value</Tag>, with no element inside the value.
	private static final Pattern LEAF = Pattern.compile("<([A-Za-z_][\\w.-]*)>([^<]*)</\\1>");

	/**
	 * The names of the leaf elements of one XML line, in order; null when the line has none.
	 */
	static LinkedList<String> getTagStringList(String xmlString) {
		return getLeafList(xmlString, 1);
	}

	/**
	 * The values of the leaf elements of one XML line, in the order of getTagStringList.
	 */
	static LinkedList<String> getValueStringList(String xmlString) {
		return getLeafList(xmlString, 2);
	}

	private static LinkedList<String> getLeafList(String xmlString, int group) {
		LinkedList<String> ret = new LinkedList<String>();
		if (xmlString != null) {
			Matcher m = LEAF.matcher(xmlString);
			while (m.find()) {
				ret.add(m.group(group).trim());
			}
		}
		// As in JSONUtils, a line that can't be read gives null.
		return ret.isEmpty() ? null : ret;
	}
}
