/*
 * Callback pair for the request tasks: one method receives the reply text, the other is called
 * when there is no reply.
 */
package com.hx.parenting.listener;

/**
 * 请求结束的回调
 */
public interface RequestListener {

	void onRequstComplete(String result);

	void onRequstCancelled();
}
