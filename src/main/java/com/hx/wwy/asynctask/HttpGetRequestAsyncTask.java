/*
 * Wraps the background GET task with a waiting dialog. onPreExecute opens it through
 * DataUtil.startRequest. onPostExecute and onCancelled close it through DataUtil.endRequest before
 * the parent delivers the result or the cancellation.
 */
package com.hx.wwy.asynctask;

import android.app.Dialog;
import android.content.Context;

import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;

import java.util.Map;

/**
 * httpGet请求异步任务，无网络或请求失败时提示用户
 * 请求期间显示等待框，界面上的操作要等结果回来
 */
public class HttpGetRequestAsyncTask extends HttpGetRequestBackGroudAsyncTask {

	private Context context;

	public HttpGetRequestAsyncTask(Map<String, String> map,
			HttpRequestAsyncTaskListener httpRequestAsyncTaskListener,
			Context context) {
		super(map, httpRequestAsyncTaskListener, context);
		this.context = context;
	}

	private Dialog loading;

	@Override
	protected void onPreExecute() {
		loading = DataUtil.startRequest(context);
	}

	@Override
	protected void onCancelled() {
		// There is no response on cancel, so an empty string is passed in its place.
		DataUtil.endRequest(context, loading, "");
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		DataUtil.endRequest(context, loading, result);
		super.onPostExecute(result);
	}
}
