/*
 * Static helpers for input checks, encoding and request feedback. Toasts always show on the main
 * thread through CCApplication's context. startRequest and endRequest bracket a network call: the
 * Dialog returned by the first is passed to the second.
 */
package com.hx.wwy.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.hx.wwy.CCApplication;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 常用数据校验与提示
 */
public class DataUtil {

	/**
	 * Exactly 11 digits, starting with 1 and then a digit from 3 to 9. For example, 13812345678
	 * passes and 12812345678 fails.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 弹出提示，可在任意线程调用
	 */
	public static void getToast(final String text) {
		// Off the main thread, the call is posted to the main looper, where it runs again and
		// takes this branch.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(CCApplication.applicationContext, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					getToast(text);
				}
			});
		}
	}

	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNullorEmpty(String str) {
		// Also treats the exact text "null" as empty, but not "NULL" or " null ".
		return isNull(str) || "null".equals(str);
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean checkPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean isLength(String str, int min, int max) {
		return str != null && str.length() >= min && str.length() <= max;
	}

	public static String getBase64(String str) {
		if (str == null) {
			return null;
		}
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * md5摘要，32位小写十六进制
	 */
	public static String encodeMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps a negative byte into 0–255, so -1 gives ff, and %02x pads to two
				// digits, so 10 gives 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * 请求开始：无网络时提示，否则在可见的界面上显示等待框；返回null表示未显示
	 */
	public static Dialog startRequest(Context context) {
		if (!HttpHelper.isNetworkAvailable(context)) {
			getToast("暂无网络");
			return null;
		}
		// Without an unfinished Activity, no dialog is shown and the caller gets null, just as
		// when offline.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return null;
		}
		return ProgressDialog.show(context, null, "加载中...", true, false);
	}

	/**
	 * 请求结束：关闭等待框，有网络却没有结果时提示失败
	 */
	public static void endRequest(Context context, Dialog loading, String result) {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		// A null result is reported as a failure only while a network is connected.
		if (result == null && HttpHelper.isNetworkAvailable(context)) {
			getToast("请求失败，请稍候重试！");
		}
	}
}
