/*
 * Pairs a category's display name with its value, which is sent as type when publishing;
 * serializable, with the version id fixed at 1.
 */
package com.hx.wwy.bean;

import java.io.Serializable;

/**
 * @Description 话题分类实体类
 */
public class DealType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 分类名称
	 */
	private String typeName;

	/**
	 * 分类值，发布宝贝时作为type提交
	 */
	private String typeValue;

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
}
