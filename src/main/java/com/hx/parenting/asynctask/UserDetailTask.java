/*
 * Sends a JSON POST for a user's details and hands the reply on exactly as JsonPostTask does; only
 * the type differs.
 */
package com.hx.parenting.asynctask;

import android.content.Context;

import com.hx.parenting.listener.RequestListener;

import org.json.JSONObject;

/**
 * 用户详情的请求任务，与JsonPostTask同一套实现
 */
public class UserDetailTask extends JsonPostTask {

	public UserDetailTask(JSONObject json, RequestListener listener, Context c) {
		super(json, listener, c);
	}
}
