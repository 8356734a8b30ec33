/*
 * Adds nothing to JsonPostTask: the JSON body, the RequestCallback and the Context go straight to
 * its constructor, so all behaviour is inherited.
 */
package com.hx.wwy.asynctask;

import android.content.Context;

import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.wwy.listener.RequestCallback;

import org.json.JSONObject;

/**
 * 以json为请求体的POST任务（教育首页、免密登录等），与JsonPostTask同一套实现，结果交给RequestCallback
 */
public class ForumFirstPageTask extends JsonPostTask {

	public ForumFirstPageTask(JSONObject json, RequestCallback listener, Context c) {
		super(json, listener, c);
	}
}
