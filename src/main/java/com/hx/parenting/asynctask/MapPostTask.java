/*
 * Works like JsonPostTask except that the body is a form built from a string map; the result
 * handling is inherited unchanged.
 */
package com.hx.parenting.asynctask;

import android.content.Context;

import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.Constants;
import com.hx.wwy.util.HttpHelper;

import java.util.Map;

/**
 * 以表单为请求体的POST任务；结果的处理与JsonPostTask相同
 */
public class MapPostTask extends JsonPostTask {

	private Map<String, String> params;

	public MapPostTask(Map<String, String> params, RequestListener listener, Context c) {
		// No JSON is passed up because the overridden doRequest never reads it.
		super(null, listener, c);
		this.params = params;
	}

	@Override
	protected String doRequest(String... path) {
		// Same guards as the parent: cancellation, no network or an exception all give null.
		if (isCancelled() || !HttpHelper.isNetworkAvailable(context)) {
			return null;
		}
		try {
			return HttpHelper.httpPostForm(Constants.SERVER_URL + path[0], params);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
