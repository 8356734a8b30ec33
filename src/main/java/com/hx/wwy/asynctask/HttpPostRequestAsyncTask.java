package com.hx.wwy.asynctask;

import android.app.Dialog;
import android.content.Context;

import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.HttpHelper;

import org.json.JSONObject;

/**
 * httpPost请求异步任务，无网络或请求失败时提示用户
 * 请求期间显示等待框，界面上的操作要等结果回来
 */
public class HttpPostRequestAsyncTask extends HttpPostRequestBackGroundAsyncTask {

	public HttpPostRequestAsyncTask(JSONObject json,
			HttpRequestAsyncTaskListener httpRequestAsyncTaskListener,
			Context context) {
		super(json, httpRequestAsyncTaskListener, context);
	}

	private Dialog loading;

	@Override
	protected void onPreExecute() {
		if (!HttpHelper.isNetworkAvailable(context)) {
			DataUtil.getToast("暂无网络");
		} else {
			loading = DataUtil.showLoading(context);
		}
	}

	@Override
	protected void onCancelled() {
		dismissLoading();
		super.onCancelled();
	}

	private void dismissLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		dismissLoading();
		if (result == null && HttpHelper.isNetworkAvailable(context)) {
			DataUtil.getToast("请求失败，请稍候重试！");
		}
		super.onPostExecute(result);
	}
}
