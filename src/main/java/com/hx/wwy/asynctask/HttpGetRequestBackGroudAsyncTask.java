/*
 * Runs a GET request off the UI thread and reports to the listener. doInBackground appends
 * params[0] to a fixed base address and passes map to HttpHelper.httpGetJson. onPostExecute sends
 * a non-null body to onRequstComplete. A null result goes to onRequstCancelled, the same callback
 * used when the task is cancelled.
 */
package com.hx.wwy.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.HttpHelper;

import java.util.Map;

/**
 * httpGet请求异步任务
 */
public class HttpGetRequestBackGroudAsyncTask extends
        AsyncTask<String, Integer, String> {

    private HttpRequestAsyncTaskListener httpRequestAsyncTaskListener;

    private Map<String, String> map;

    private Context context;

    public HttpGetRequestBackGroudAsyncTask(Map<String, String> map,
            HttpRequestAsyncTaskListener httpRequestAsyncTaskListener,
            Context context) {
        this.map = map;
        this.httpRequestAsyncTaskListener = httpRequestAsyncTaskListener;
        this.context = context;
    }

    @Override
    protected void onCancelled() {

        super.onCancelled();
        httpRequestAsyncTaskListener.onRequstCancelled();
    }

    @Override
    protected String doInBackground(String... params) {

        if (isCancelled()) {
            return null;
        }
        String result = null;
        // With no network the request is skipped and result stays null, so the listener hears
        // onRequstCancelled.
        if (HttpHelper.isNetworkAvailable(context)) {
            try {
                // params[0] is required and is appended unchanged; without it the index error is
                // caught below.
                String url = "http://app.school.example/app" + params[0];
                result = HttpHelper.httpGetJson(url, map);
            } catch (Exception e) {
                // Failures are only printed, and the null result is reported as a cancellation.
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        if (result != null) {
            httpRequestAsyncTaskListener.onRequstComplete(result);
        } else {
            httpRequestAsyncTaskListener.onRequstCancelled();
        }
    }
}
