package com.hx.wwy.bean;

/**
 * @Description 学分来源实体类
 */
public class PointsSourcePush {

	/**
	 * 来源类型
	 */
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
