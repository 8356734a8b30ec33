/*
 * Uploads one file and its text fields as a multipart POST, then reports the first stored file
 * address. The constructor chosen fixes the listener style. A RequestListener gets a JSON
 * FileUploadResult string. An UploadListener gets the raw reply plus the address. isRunning is
 * true from onPreExecute until the task finishes or is cancelled, and it can be read from outside.
 */
package com.hx.parenting.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.hx.parenting.listener.RequestListener;
import com.hx.parenting.listener.UploadListener;
import com.hx.wwy.bean.FileUploadResult;
import com.hx.wwy.util.Constants;
import com.hx.wwy.util.HttpHelper;
import com.hx.wwy.util.ToastUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 上传单个文件的任务：参数以multipart表单提交到图片服务器，文件放在"files"中；
 * 服务器返回存储后文件地址组成的json数组
 */
public class UploadFileTask extends AsyncTask<String, Integer, String> {

	private Context context;

	private HashMap<String, String> params;

	private UploadListener uploadListener;

	private RequestListener requestListener;

	public boolean isRunning;

	public UploadFileTask(Context context, HashMap<String, String> params, UploadListener listener) {
		this.context = context;
		this.params = params;
		this.uploadListener = listener;
	}

	public UploadFileTask(Context context, HashMap<String, String> params, RequestListener listener) {
		this.context = context;
		this.params = params;
		this.requestListener = listener;
	}

	@Override
	protected void onPreExecute() {
		isRunning = true;
	}

	/**
	 * 传入的地址不用，与ImageUploadAsyncTask一样提交到图片服务器
	 */
	@Override
	protected String doInBackground(String... urls) {
		if (isCancelled() || !HttpHelper.isNetworkAvailable(context)) {
			return null;
		}
		// Text fields are sent as plain text in the default encoding, so non-ASCII values keep
		// their characters.
		ContentType text = ContentType.create("text/plain", Charset.forName(Constants.DEFAULT_ENCODING));
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// The "files" entry holds a local file path and becomes a binary part; other entries with
		// a null value are skipped, and the rest become text parts.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if ("files".equals(e.getKey())) {
				builder.addBinaryBody("files", new File(e.getValue()));
			} else if (e.getValue() != null) {
				builder.addTextBody(e.getKey(), e.getValue(), text);
			}
		}
		HttpPost post = new HttpPost(Constants.IMG_SERVER_URL);
		post.setEntity(builder.build());
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(post);
			// Any status other than 200 counts as failure and gives null, as do exceptions thrown
			// below.
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), Constants.DEFAULT_ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// A new client is made for each upload, and its connection manager is shut down in
			// every case.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		isRunning = false;
		String url = fileUrl(result);
		// The RequestListener path takes priority; the UploadListener is used only when no
		// RequestListener was given.
		if (requestListener != null) {
			if (url == null) {
				// With no address, the raw reply is passed on unchanged, and it may be null.
				requestListener.onRequstComplete(result);
			} else {
				FileUploadResult upload = new FileUploadResult();
				// A found address is wrapped with result code 100, the same success code the other
				// replies in this code are checked against.
				upload.setResultCode(100);
				upload.setFileUrl(url);
				requestListener.onRequstComplete(new Gson().toJson(upload));
			}
		} else {
			if (url == null) {
				// Only this listener style shows a failure toast; the listener still gets both
				// values.
				ToastUtil.show("上传失败，请稍候重试！");
			}
			if (uploadListener != null) {
				uploadListener.onUploadComplete(result, url);
			}
		}
	}

	@Override
	protected void onCancelled() {
		isRunning = false;
		// Only a RequestListener hears about cancellation.
		if (requestListener != null) {
			requestListener.onRequstCancelled();
		}
	}

	/**
	 * 取返回数组中的第一个地址，返回的不是地址数组时为null
	 */
	private static String fileUrl(String result) {
		if (result == null) {
			return null;
		}
		try {
			JsonArray array = JsonParser.parseString(result).getAsJsonArray();
			// For example, a reply of ["a.jpg","b.jpg"] gives "a.jpg" and an empty array gives
			// null. A JSON object makes getAsJsonArray throw, and the catch turns that into null.
			return array.size() > 0 ? array.get(0).getAsString() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
