/*
 * Stand-in for the Umeng push SDK's message: the fields the app reads, built from a JSON object
 * {"title": .., "text": .., "extra": {"key": "value", ..}}.
 */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class UMessage {

	public String title;

	public String text;

	public Map<String, String> extra = new HashMap<String, String>();

	/**
	 * Reads title and text at the top level of the object, whereas Umeng's push payload nests them
	 * under "body".
	 */
	public UMessage(JSONObject json) {
		title = json.optString("title");
		text = json.optString("text");
		JSONObject extras = json.optJSONObject("extra");
		if (extras != null) {
			for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
				String key = keys.next();
				extra.put(key, extras.optString(key));
			}
		}
	}
}
