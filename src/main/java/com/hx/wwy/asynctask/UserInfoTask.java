/*
 * User-detail and area-change requests reuse ForumFirstPageTask, and through it JsonPostTask,
 * without changes.
 */
package com.hx.wwy.asynctask;

import android.content.Context;

import com.hx.wwy.listener.RequestCallback;

import org.json.JSONObject;

/**
 * 用户信息的请求任务（用户详情、修改区域），与ForumFirstPageTask同一套实现
 */
public class UserInfoTask extends ForumFirstPageTask {

	public UserInfoTask(JSONObject json, RequestCallback listener, Context c) {
		super(json, listener, c);
	}
}
