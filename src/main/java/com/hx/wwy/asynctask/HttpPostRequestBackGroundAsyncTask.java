/*
 * Posts the JSON body off the UI thread to Constants.SERVER_URL followed by the path given as the
 * first execute argument. A non-null reply reaches onRequstComplete. No network, a thrown
 * exception or an early cancel yields null, and then no completion callback runs.
 */
package com.hx.wwy.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.Constants;
import com.hx.wwy.util.HttpHelper;

import org.json.JSONObject;

/**
 * httpPost请求异步任务，后台执行，不提示
 */
public class HttpPostRequestBackGroundAsyncTask extends
		AsyncTask<String, Integer, String> {

	protected HttpRequestAsyncTaskListener httpRequestAsyncTaskListener;

	protected JSONObject json;

	protected Context context;

	public HttpPostRequestBackGroundAsyncTask(JSONObject json,
			HttpRequestAsyncTaskListener httpRequestAsyncTaskListener,
			Context context) {
		this.json = json;
		this.httpRequestAsyncTaskListener = httpRequestAsyncTaskListener;
		this.context = context;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Cancellation reaches the listener after the platform's own handling in super.
		httpRequestAsyncTaskListener.onRequstCancelled();
	}

	@Override
	protected String doInBackground(String... params) {
		// Checked before the request, so a task that is already cancelled or started offline does
		// no network work.
		if (isCancelled() || !HttpHelper.isNetworkAvailable(context)) {
			return null;
		}
		try {
			return HttpHelper.httpPostJson(Constants.SERVER_URL + params[0], json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			httpRequestAsyncTaskListener.onRequstComplete(result);
		}
	}
}
