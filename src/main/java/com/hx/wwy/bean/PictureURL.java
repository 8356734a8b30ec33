/*
 * Wraps one picture address under the property name pictureURL, distinct from Picture's picUrl.
 */
package com.hx.wwy.bean;

/**
 * @Description 网页图片地址实体类
 */
public class PictureURL {

	/**
	 * 图片地址
	 */
	private String pictureURL;

	public String getPictureURL() {
		return pictureURL;
	}

	public void setPictureURL(String pictureURL) {
		this.pictureURL = pictureURL;
	}

}
