/*
 * One row of invitation history: when the invite happened, what it said and the points it earned,
 * with the points kept as text rather than a number.
 */
package com.hx.wwy.bean;

/**
 * @Description 邀请记录实体类
 */
public class InviteRecordBean {

	/**
	 * 邀请时间
	 */
	private String date;
	/**
	 * 邀请内容
	 */
	private String content;
	/**
	 * 获得的积分
	 */
	private String pointsDetail;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPointsDetail() {
		return pointsDetail;
	}

	public void setPointsDetail(String pointsDetail) {
		this.pointsDetail = pointsDetail;
	}

}
