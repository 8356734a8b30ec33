/*
 * Runs a GET for the version check through HttpHelper.httpGetJson, passing params along, and hands
 * a non-null reply to its listener. Unlike JsonPostTask, it has no inherited result handling and
 * no cancellation callback.
 */
package com.hx.parenting.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.Constants;
import com.hx.wwy.util.HttpHelper;

import java.util.Map;

/**
 * 版本检查的GET任务
 */
public class VersionUpdateTask extends AsyncTask<String, Integer, String> {

	private Map<String, String> params;

	private RequestListener listener;

	private Context context;

	public VersionUpdateTask(Map<String, String> params, RequestListener listener, Context c) {
		this.params = params;
		this.listener = listener;
		this.context = c;
	}

	@Override
	protected String doInBackground(String... path) {
		// Only the network is checked here; cancellation is not.
		if (!HttpHelper.isNetworkAvailable(context)) {
			return null;
		}
		try {
			return HttpHelper.httpGetJson(Constants.SERVER_URL + path[0], params);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// A null reply, from no network or an exception, ends silently: the listener hears
		// nothing, not even onRequstCancelled.
		if (result != null) {
			listener.onRequstComplete(result);
		}
	}
}
