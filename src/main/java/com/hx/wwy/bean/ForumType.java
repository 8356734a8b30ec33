/*
 * One forum category: its display name, the value that identifies it, and the address of its
 * picture, all held as strings with no checks or defaults.
 */
package com.hx.wwy.bean;

/**
 * @Description 论坛分类实体类
 */
public class ForumType {

	/**
	 * 分类名称
	 */
	private String typeName;
	/**
	 * 分类值
	 */
	private String typeValue;
	/**
	 * 分类图片地址
	 */
	private String picAddress;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeValue() {
		return typeValue;
	}

	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}

	public String getPicAddress() {
		return picAddress;
	}

	public void setPicAddress(String picAddress) {
		this.picAddress = picAddress;
	}

}
