/*
 * One message item: its type and the value tied to that type, its text and time, the address of
 * its detail page, and the name and photo of the person who replied. typeId is read together with
 * type, since it only has meaning for the type it came with. Every field is a nullable string with
 * no parsing, so createDate stays in whatever text form it arrived.
 */
package com.hx.wwy.bean;

/**
 * @Description 消息实体类
 */
public class MessageList {

	/**
	 * 消息类型
	 */
	private String type;
	/**
	 * 类型对应的值
	 */
	private String typeId;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	/**
	 * 消息内容
	 */
	private String content;

	/**
	 * 消息时间
	 */
	private String createDate;

	/**
	 * 消息详情页地址
	 */
	private String url;

	/**
	 * 回复人姓名
	 */
	private String userName;

	/**
	 * 回复人头像
	 */
	private String photo;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

}
