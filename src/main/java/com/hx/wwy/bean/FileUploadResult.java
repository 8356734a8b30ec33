/*
 * Upload response that adds the stored file's address to the common BaseBean fields.
 */
package com.hx.wwy.bean;

/**
 * @Description 文件上传结果实体类
 */
public class FileUploadResult extends BaseBean {

	/**
	 * 文件地址
	 */
	private String fileUrl;

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

}
