/*
 * Serializable data holder for one activity entry, extending BaseBean so the shared result code
 * and info travel with it. Nearly all fields are strings, including dates, charge and points, so
 * any number or date parsing is left to callers. Only remainderDay is an int, and it defaults to 0
 * when never set. The accessors are plain get/set pairs with no checks.
 */
package com.hx.wwy.bean;

import java.io.Serializable;

public class ActivityList extends BaseBean implements Serializable{
	/**
	 * An explicit serial version id keeps serialized copies readable across builds, as long as
	 * field changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String activityId;
	private String activityTitle;
	private String activityState;
	private String activityPicAdd;
	/**
	 * Dates are plain strings, and no format is enforced here.
	 */
	private String activityEnrollDate;

	private String activityDate;

	private String activityAddress;

	private String activityObject;
	private String activityCharge;
	private String activityType;

	/**
	 * 活动积分
	 */
	private String points;

	/**
	 * Enrollment status is a string, not an enum, so any value passes through unchecked.
	 */
	private String enrollStatus;

	/**
	 * An int, so it reads 0 when never set, which callers cannot tell apart from a real zero.
	 */
	private int remainderDay;

	public int getRemainderDay() {
		return remainderDay;
	}

	public void setRemainderDay(int remainderDay) {
		this.remainderDay = remainderDay;
	}

	public String getDayFullSign() {
		return dayFullSign;
	}

	public void setDayFullSign(String dayFullSign) {
		this.dayFullSign = dayFullSign;
	}

	/**
	 * Stored as a string and read and written by the accessors declared just above it.
	 */
	private String dayFullSign;

	public String getEnrollStatus() {
		return enrollStatus;
	}

	public void setEnrollStatus(String enrollStatus) {
		this.enrollStatus = enrollStatus;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityTitle() {
		return activityTitle;
	}

	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}

	public String getActivityState() {
		return activityState;
	}

	public void setActivityState(String activityState) {
		this.activityState = activityState;
	}

	public String getActivityPicAdd() {
		return activityPicAdd;
	}

	public void setActivityPicAdd(String activityPicAdd) {
		this.activityPicAdd = activityPicAdd;
	}

	public String getActivityEnrollDate() {
		return activityEnrollDate;
	}

	public void setActivityEnrollDate(String activityEnrollDate) {
		this.activityEnrollDate = activityEnrollDate;
	}

	public String getActivityDate() {
		return activityDate;
	}

	public void setActivityDate(String activityDate) {
		this.activityDate = activityDate;
	}

	public String getActivityAddress() {
		return activityAddress;
	}

	public void setActivityAddress(String activityAddress) {
		this.activityAddress = activityAddress;
	}

	public String getActivityObject() {
		return activityObject;
	}

	public void setActivityObject(String activityObject) {
		this.activityObject = activityObject;
	}

	public String getActivityCharge() {
		return activityCharge;
	}

	public void setActivityCharge(String activityCharge) {
		this.activityCharge = activityCharge;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

}
