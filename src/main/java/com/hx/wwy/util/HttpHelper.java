/*
 * Sends HTTP requests and returns the body as text. The GET and both POST methods differ only in
 * how they build the URL or body, and all go through request. request uses 15-second connect and
 * read timeouts, sends any body as POST, and yields null for every status but 200.
 */
package com.hx.wwy.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 与服务器的http通讯
 */
public class HttpHelper {

	private static final int TIMEOUT = 15000;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 参数拼在url后的GET请求
	 */
	public static String httpGetJson(String url, Map<String, String> map) throws IOException {
		String query = encode(map);
		if (query.length() > 0) {
			// Joins with "?" or "&" depending on whether the URL already has a query: "a?x=1" with
			// y=2 gives "a?x=1&y=2".
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return request(url, null, null);
	}

	/**
	 * 以json为请求体的POST请求
	 */
	public static String httpPostJson(String url, String json) throws IOException {
		return request(url, "application/json; charset=UTF-8", json);
	}

	/**
	 * 以表单为请求体的POST请求
	 */
	public static String httpPostForm(String url, Map<String, String> map) throws IOException {
		return request(url, "application/x-www-form-urlencoded; charset=UTF-8", encode(map));
	}

	private static String encode(Map<String, String> map) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (map != null) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), Constants.DEFAULT_ENCODING)).append('=');
				// A null value still writes "key=", that is, an empty value.
				if (e.getValue() != null) {
					sb.append(URLEncoder.encode(e.getValue(), Constants.DEFAULT_ENCODING));
				}
			}
		}
		return sb.toString();
	}

	private static String request(String url, String contentType, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Only a null body means GET. httpPostForm with an empty or null map sends an empty
			// body, but still as POST.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes(Constants.DEFAULT_ENCODING));
				out.close();
			}
			// A status such as 404 or 500 gives null, not an exception; I/O failures still throw.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Reads to the end in 4 KB chunks, closes the stream, and decodes the bytes in
	 * DEFAULT_ENCODING.
	 */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString(Constants.DEFAULT_ENCODING);
	}
}
