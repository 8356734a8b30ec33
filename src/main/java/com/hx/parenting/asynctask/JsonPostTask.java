/*
 * Posts a JSON body to a server path and reports the outcome to a RequestListener. doRequest reads
 * the path from params[0] and returns the reply text or null. onPostExecute lets the inherited
 * handling see the result first, then picks which listener method to call. Cancellation goes
 * straight to onRequstCancelled.
 */
package com.hx.parenting.asynctask;

import android.content.Context;

import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.Constants;
import com.hx.wwy.util.HttpHelper;

import org.json.JSONObject;

/**
 * 以json为请求体的POST任务；结果先经MyBaseAsyncTask检查会话与版本，再交给监听者
 */
public class JsonPostTask extends MyBaseAsyncTask {

	protected JSONObject json;

	protected RequestListener listener;

	public JsonPostTask(JSONObject json, RequestListener listener, Context c) {
		super(c);
		this.json = json;
		this.listener = listener;
	}

	@Override
	protected String doRequest(String... params) {
		// A cancelled task or a device with no network yields null, which onPostExecute reports as
		// a cancellation.
		if (isCancelled() || !HttpHelper.isNetworkAvailable(context)) {
			return null;
		}
		try {
			// The path is appended to SERVER_URL, so callers pass a path such as
			// "/getNoticesList"; any exception also becomes null.
			return HttpHelper.httpPostJson(Constants.SERVER_URL + params[0], json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// The base handling runs before the listener sees anything.
		super.onPostExecute(result);
		if (listener == null) {
			return;
		}
		// A null result, whether from no network, cancellation or an exception, reaches the
		// listener as onRequstCancelled; a non-null one is passed on only while the inherited
		// handleErrors flag is true.
		if (result == null) {
			listener.onRequstCancelled();
		} else if (handleErrors) {
			listener.onRequstComplete(result);
		}
	}

	@Override
	protected void onCancelled() {
		if (listener != null) {
			listener.onRequstCancelled();
		}
	}
}
