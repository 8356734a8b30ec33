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

}
