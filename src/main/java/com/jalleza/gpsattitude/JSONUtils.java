/*
 * Flattens the top-level keys or values of a JSON object string, either into one comma-separated
 * line or into a list, in the order the JSONObject key iterator yields them. Any parse or lookup
 * failure gives an empty string from the line builders and null from the list builders, so callers
 * of the list builders must check for null.
 */
package com.jalleza.gpsattitude;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONObject;

public class JSONUtils {

	static String getHeaderString(String jsonString) {
		StringBuffer sb = new StringBuffer();
		try {
			JSONObject json = new JSONObject(jsonString);
			Iterator<String> iters = json.keys();
			while (iters.hasNext()) {
				sb.append(iters.next());
				sb.append(", ");
			}
			StringUtils.trimLastChars(sb, ", ");
		} catch (Exception e) {
			// A failure part-way discards any keys already appended, so a partial header is never
			// returned.
			sb.delete(0, sb.length());	// clear sb
		}
		return sb.toString();
	}
	
	static String getSingleLine(String jsonString) {
		StringBuffer sb = new StringBuffer();
		try {
			JSONObject json = new JSONObject(jsonString);
			Iterator<String> iters = json.keys();
			while (iters.hasNext()) {
				sb.append(json.getString(iters.next()));
				sb.append(", ");
			}
			StringUtils.trimLastChars(sb, ", ");
		} catch (Exception e) {
			sb.delete(0, sb.length());	// clear sb
		}
		return sb.toString();
	}
	
    static LinkedList<String> getTagStringList(String jsonString) {
        LinkedList<String> ret = new LinkedList<String>();
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> iters = json.keys();
            while (iters.hasNext()) {
                ret.add(iters.next());
            }
        } catch (Exception e) {
            // Unlike the line builders, a failure here returns null rather than an empty result,
            // while an empty object gives an empty list.
            ret = null;
        }
        return ret;
    }

    static LinkedList<String> getValueStringList(String jsonString) {
        LinkedList<String> ret = new LinkedList<String>();
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> iters = json.keys();
            while (iters.hasNext()) {
                ret.add(json.getString(iters.next()));
            }
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }
}
