/*
 * Callback pair: one receives the upload response text, the other reports cancellation.
 */
package com.hx.wwy.listener;

/**
 * 图片上传结束的回调
 */
public interface ImageUploadAsyncTaskListener {

	void onImageUploadComplete(String result);

	void onImageUploadCancelled();
}
