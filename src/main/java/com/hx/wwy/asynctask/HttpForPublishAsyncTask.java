/*
 * Publishing requests reuse HttpPostRequestAsyncTask unchanged, including its waiting dialog and
 * the listener call on a non-null result.
 */
package com.hx.wwy.asynctask;

import android.content.Context;

import com.hx.wwy.listener.HttpRequestAsyncTaskListener;

import org.json.JSONObject;

/**
 * 发布（通知、作业、帖子）的httpPost请求，与HttpPostRequestAsyncTask同一套实现
 */
public class HttpForPublishAsyncTask extends HttpPostRequestAsyncTask {

	public HttpForPublishAsyncTask(JSONObject json,
			HttpRequestAsyncTaskListener httpRequestAsyncTaskListener,
			Context context) {
		super(json, httpRequestAsyncTaskListener, context);
	}
}
