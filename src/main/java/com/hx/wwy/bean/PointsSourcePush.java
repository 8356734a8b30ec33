/*
 * One way to earn points: the source's type and name and the points it gives, with point held as a
 * string that callers must parse before doing arithmetic.
 */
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

	/**
	 * 来源名称
	 */
	private String pointSourceName;

	/**
	 * 可获得的云豆
	 */
	private String point;

	public String getPointSourceName() {
		return pointSourceName;
	}

	public void setPointSourceName(String pointSourceName) {
		this.pointSourceName = pointSourceName;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

}
