/*
 * Callback pair: one receives the response text, the other reports cancellation.
 */
package com.hx.wwy.listener;

/**
 * http请求结束的回调
 */
public interface HttpRequestAsyncTaskListener {

	void onRequstComplete(String result);

	void onRequstCancelled();
}
