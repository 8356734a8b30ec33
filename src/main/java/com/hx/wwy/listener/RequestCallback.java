package com.hx.wwy.listener;

/**
 * 请求结束的回调
 */
public interface RequestCallback {

	void onRequstComplete(String result);

	void onRequstCancelled();
}
