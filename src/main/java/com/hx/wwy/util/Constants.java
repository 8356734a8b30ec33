/*
 * Holds the server addresses, request paths, cache directory, text encoding and chat-related keys
 * that the app's other classes read as shared constants.
 */
package com.hx.wwy.util;

import android.os.Environment;

public interface Constants {
	String BASE_URL = "http://app.school-portal.example";
	String WEBVIEW_URL = "http://app.school-portal.example/app";
	String SERVER_URL = "http://app.school-portal.example/app";
	String MSG_URL = "http://app.school-portal.example/ws/noticeService/push";
	String IMG_SERVER_URL = "http://school-portal.example/app/uploadFile";
	String URL_CATEGORY_VERSION =   "/tableVersion/getCategoryVersion";
	String URL_CATEGORY_DATA = "/proCategory/findRoots";
	String URL_HOME_DATA = "/home/homeData";
	/**
	 * Computed once, when the interface is first loaded, from the external storage root at that
	 * moment.
	 */
	String CACHE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/com.hx.wwy/";
	String DEFAULT_ENCODING = "UTF-8";
	String WEB_MIMETYPE_HTML = "text/html";
	int MSG_PUSHTIME = 30000;
	String GROUP_USERNAME = "item_groups";
	String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	String NEW_FRIENDS_USERNAME = "item_new_friends";
}
