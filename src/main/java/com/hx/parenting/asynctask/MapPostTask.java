package com.hx.parenting.asynctask;

import android.content.Context;

import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.Constants;
import com.hx.wwy.util.HttpHelper;

import java.util.Map;

/**
 * 以表单为请求体的POST任务
 */
public class MapPostTask extends MyBaseAsyncTask {

	private Map<String, String> params;

	private RequestListener listener;

	public MapPostTask(Map<String, String> params, RequestListener listener, Context c) {
		super(c);
		this.params = params;
		this.listener = listener;
	}

	@Override
	protected String doRequest(String... path) {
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

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			listener.onRequstCancelled();
		} else if (handleErrors) {
			listener.onRequstComplete(result);
		}
	}
}
