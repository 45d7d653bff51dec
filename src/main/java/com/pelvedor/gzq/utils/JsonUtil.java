package com.pelvedor.gzq.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a value from a JSONObject without throwing: a missing or null value gives "", 0 or null.
 */
public class JsonUtil {

	public static String getString(JSONObject json, String key) {
		if (json == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key);
	}

	public static int getInt(JSONObject json, String key) {
		return json == null ? 0 : json.optInt(key);
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}
}
