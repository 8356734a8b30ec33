/*
 * Share content returned by the server: title, link, body text and image address, on top of
 * BaseBean's fields. Each is passed on exactly as given; nothing here fills in a default when one
 * is missing.
 */
package com.hx.wwy.bean;

/**
 * @Description 分享内容实体类
 */
public class ShareResult extends BaseBean {

	/**
	 * 分享标题
	 */
	private String title;
	/**
	 * 分享链接
	 */
	private String url;
	/**
	 * 分享内容
	 */
	private String text;
	/**
	 * 分享图片地址
	 */
	private String imageUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
