/*
 * Stand-in for com.umeng.message.entity.UMessage (Umeng push): one push message, read from the
 * push JSON {"display_type": "notification"|"custom", "body": {"title", "text", "after_open",
 * "builder_id"}, "extra": {key: value}}.
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

	public static final String DISPLAY_TYPE_CUSTOM = "custom";
	public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

	public String display_type;
	public String title;
	public String text;
	public String after_open;
	public int builder_id;
	public Map<String, String> extra;

	public UMessage(JSONObject json) throws JSONException {
		display_type = json.optString("display_type", "notification");
		JSONObject body = json.getJSONObject("body");
		title = body.optString("title");
		text = body.optString("text");
		after_open = body.optString("after_open");
		builder_id = body.optInt("builder_id", 0);
		JSONObject ex = json.optJSONObject("extra");
		if (ex != null) {
			extra = new HashMap<String, String>();
			for (Iterator<String> keys = ex.keys(); keys.hasNext();) {
				String key = keys.next();
				extra.put(key, ex.getString(key));
			}
		}
	}
}
