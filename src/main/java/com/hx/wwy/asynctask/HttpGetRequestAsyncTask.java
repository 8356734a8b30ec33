package com.hx.wwy.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.Constants;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.HttpHelper;

import java.util.Map;

/**
 * httpGet请求异步任务，无网络或请求失败时提示用户
 */
public class HttpGetRequestAsyncTask extends AsyncTask<String, Integer, String> {

	private HttpRequestAsyncTaskListener httpRequestAsyncTaskListener;

	private Map<String, String> map;

	private Context context;

	public HttpGetRequestAsyncTask(Map<String, String> map,
			HttpRequestAsyncTaskListener httpRequestAsyncTaskListener,
			Context context) {
		this.map = map;
		this.httpRequestAsyncTaskListener = httpRequestAsyncTaskListener;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (!HttpHelper.isNetworkAvailable(context)) {
			DataUtil.getToast("暂无网络");
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		httpRequestAsyncTaskListener.onRequstCancelled();
	}

	@Override
	protected String doInBackground(String... params) {
		if (isCancelled() || !HttpHelper.isNetworkAvailable(context)) {
			return null;
		}
		try {
			return HttpHelper.httpGetJson(Constants.SERVER_URL + params[0], map);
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
		} else if (HttpHelper.isNetworkAvailable(context)) {
			DataUtil.getToast("请求失败，请稍候重试！");
		}
	}
}
