package com.hx.parenting.listener;

/**
 * 单个文件上传完成的回调
 */
public interface UploadListener {

	/**
	 * @param result 服务器的原始返回
	 * @param url 上传后文件的地址，上传失败时为null
	 */
	void onUploadComplete(String result, String url);
}
