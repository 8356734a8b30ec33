/*
 * Serializable area record with an id, a name, a parent id for the hierarchy and a pinyin-initial
 * header. It does not extend BaseBean, so it has no result code.
 */
package com.hx.wwy.bean;

import java.io.Serializable;

/**
 * @Description 地区实体类
 */
public class Area implements Serializable {

	/**
	 * Declared explicitly so the serialized form does not depend on a compiler-computed id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 地区ID
	 */
	private String areaId;
	/**
	 * 地区名称
	 */
	private String areaName;
	/**
	 * 上级地区ID
	 */
	private String parentId;
	/**
	 * 拼音首字母，用于排序和索引
	 */
	private String header;

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

}
