/*
 * Wraps one picture address; NoticeDetailResult holds these in its pictures list.
 */
package com.hx.wwy.bean;

/**
 * @Description 图片实体类
 */
public class Picture {

	/**
	 * 图片地址
	 */
	private String picUrl;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

}
