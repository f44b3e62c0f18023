/*
 * Reads a key with a default value, and also returns that default when the key maps to JSON null.
 */
package com.cyvero.xzg.common.utils;

import org.json.JSONObject;

public class JSONObjectUtils {
	public static String optString(JSONObject obj, String key, String def) {
		return !obj.isNull(key) ? obj.optString(key, def) : def;
	}
	
	public static int optInt(JSONObject obj, String key, int def) {
		return !obj.isNull(key) ? obj.optInt(key, def) : def;
	}
}
