/*
 * Stand-in for ShareSDK's one-key share dialog: it takes the share's fields and sends nothing off
 * the device. show() keeps the share as the last one shown, where getLastShown() finds it, and
 * get(name) reads a field: "id", "title", "titleUrl", "url", "text" or "imageUrl".
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {

	private static OnekeyShare lastShown;

	private final Map<String, String> fields = new HashMap<String, String>();

	public OnekeyShare() {
	}

	/** @param id the id of the shared item, e.g. a topic */
	public OnekeyShare(String id) {
		fields.put("id", id);
	}

	public static OnekeyShare getLastShown() {
		return lastShown;
	}

	public String get(String name) {
		return fields.get(name);
	}

	public void setTitle(String title) {
		fields.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		fields.put("titleUrl", titleUrl);
	}

	public void setUrl(String url) {
		fields.put("url", url);
	}

	public void setText(String text) {
		fields.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		fields.put("imageUrl", imageUrl);
	}

	public void show(Context context) {
		lastShown = this;
	}
}
