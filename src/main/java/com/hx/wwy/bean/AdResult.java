/*
 * One advertisement as returned by the server. It carries BaseBean's result fields plus the id,
 * title, image address and link address, all strings with plain getters and setters.
 */
package com.hx.wwy.bean;

/**
 * @Description 广告实体类
 */
public class AdResult extends BaseBean {

	/**
	 * 广告ID
	 */
	private String adId;
	/**
	 * 广告标题
	 */
	private String adName;
	/**
	 * 广告图片地址
	 */
	private String adImage;
	/**
	 * 广告链接地址
	 */
	private String adLink;

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getAdImage() {
		return adImage;
	}

	public void setAdImage(String adImage) {
		this.adImage = adImage;
	}

	public String getAdLink() {
		return adLink;
	}

	public void setAdLink(String adLink) {
		this.adLink = adLink;
	}

}
