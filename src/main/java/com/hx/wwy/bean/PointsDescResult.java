package com.hx.wwy.bean;

import java.util.ArrayList;

public class PointsDescResult extends BaseBean {

	private static final long serialVersionUID = 7174891498189586607L;
	private String explaining;
	/**
	 * Total points are held as a string; parse them before doing arithmetic.
	 */
	private String totalPoints;
	/**
	 * type is a free string; nothing here restricts its values.
	 */
	private String type;
	/**
	 * pointsSourceList stays null when never set, so check it before iterating.
	 */
	private ArrayList<PointsSourcePush> pointsSourceList;
	/**
	 * @return the explaining
	 */
	public String getExplaining() {
		return explaining;
	}
	/**
	 * @param explaining the explaining to set
	 */
	public void setExplaining(String explaining) {
		this.explaining = explaining;
	}

	/**
	 * @return the totalPoints
	 */
	public String getTotalPoints() {
		return totalPoints;
	}
	/**
	 * @param totalPoints the totalPoints to set
	 */
	public void setTotalPoints(String totalPoints) {
		this.totalPoints = totalPoints;
	}
	/**
	 * @return the pointsSourceList
	 */
	public ArrayList<PointsSourcePush> getPointsSourceList() {
		return pointsSourceList;
	}
	/**
	 * @param pointsSourceList the pointsSourceList to set
	 */
	public void setPointsSourceList(ArrayList<PointsSourcePush> pointsSourceList) {
		this.pointsSourceList = pointsSourceList;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

}
