/*
 * Update check response; downloadUrl is read-only from outside, so only the flag can be changed
 * through a setter.
 */
package com.hx.wwy.bean;

/**
 * @Description 版本更新结果实体类
 */
public class VersionResult extends BaseBean {

	/**
	 * 是否有更新，1为有
	 */
	private String updateFlag;

	/**
	 * 新版本的下载地址
	 */
	private String downloadUrl;

	public String getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(String updateFlag) {
		this.updateFlag = updateFlag;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

}
