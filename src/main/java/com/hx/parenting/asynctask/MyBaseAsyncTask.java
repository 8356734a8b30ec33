/*
 * Base class for background requests. doInBackground hands its arguments to doRequest, and
 * onPostExecute passes the reply string to handleResult on the main thread. handleResult parses
 * the reply as a BaseBean and reacts to a few shared result codes. It also sets the protected
 * handleErrors flag, which is left for subclasses to read. The -888 code can lead to
 * checkVersionUpdate, which starts a separate version-update task, and logOut starts another task
 * against the logout path.
 */
package com.hx.parenting.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.hx.wwy.CCApplication;
import com.hx.wwy.LoginActivity;
import com.hx.wwy.SplashActivity;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.SessionStore;
import com.hx.wwy.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBaseAsyncTask extends AsyncTask<String, Integer, String> {

	private final String versionUpdateUrl = "/versionUpdate"; //版本更新
	private final String logOutUrl = "/logOut"; // 退出
	protected Context context;
	/**
	 * Starts true and keeps its value when the reply is null or unparsed; only handleResult
	 * changes it.
	 */
	protected boolean handleErrors = true;

	@Override
	protected String doInBackground(String... params) {
		return doRequest(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	public MyBaseAsyncTask(Context c) {
		this.context = c;
	}

	/**
	 * The base version returns null, so onPostExecute gets null and handleResult does nothing; a
	 * subclass overrides this to do the actual work.
	 */
	protected String doRequest(String... params) {

		return null;
	}

	protected void handleResult(String result) {
		// Calls AsyncTask's own onPostExecute, not this class's override, so control does not loop
		// back into handleResult.
		super.onPostExecute(result);

		if (result != null) {

			BaseBean bean = JsonUtil.fromJson(result, BaseBean.class);
			// Both -222 and -109 send the user to login, unless LoginActivity is already current;
			// handleErrors is cleared either way. An empty reply parses to no bean and is left to the screen.
			if (bean == null) {
				return;
			}
			if (bean.getResultCode() == -222 || bean.getResultCode() == -109) {

				handleErrors = false;
				ToastUtil.show(bean.getResultInfo());
				if (!(CCApplication.getInstance().getCurrentActivity() instanceof LoginActivity)) {
					CCApplication.getInstance().exitToLogin();
				}
			} else {
				// Example: a -888 reply while SplashActivity is current keeps handleErrors true
				// and starts no update check; on any other screen it clears the flag and calls
				// checkVersionUpdate.
				if (bean.getResultCode() == -888) {
					if (CCApplication.getInstance().getCurrentActivity() instanceof SplashActivity) {
						handleErrors = true;
					} else {
						handleErrors = false;
						checkVersionUpdate();
					}
				}
			}
		}
	}

	/**
	 * 检查版本更新
	 */
	private void checkVersionUpdate() {
		// User and session ids come from SessionStore here, while logOut reads them from
		// CCApplication's user info.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("userId", SessionStore.getInstance(context).getUserId());
		params.put("sessionId", SessionStore.getInstance(context).getSessionId());
		params.put("clientId", CCApplication.getInstance().getClientId());
		// The callback is given this task as its argument.
		VersionUpdateTask task = new VersionUpdateTask(params, new VersionUpdateCallback(this), context);
		task.execute(versionUpdateUrl);
	}
	
	final void logOut() {
		JSONObject params = new JSONObject();
		try {

			// A JSONException skips the remaining puts, but the task below still runs with
			// whatever was added.
			params.put("userId", CCApplication.getInstance().getUserInfo().getUserId());
			params.put("sessionId", CCApplication.getInstance().getUserInfo().getSessionId());
			params.put("clientId", CCApplication.getInstance().getClientId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A null callback is passed, so nothing here handles the logout reply.
		ContactsListTask task = new ContactsListTask(params, null, context);
		task.execute(logOutUrl);
	}
}
