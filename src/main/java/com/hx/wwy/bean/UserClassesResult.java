/*
 * One class the user belongs to, with its unread count and whether something has been published to
 * it. Until set, unRead is 0 and hasPush is false, so an object never filled reads as nothing
 * unread and nothing published.
 */
package com.hx.wwy.bean;

/**
 * @Description 用户班级实体类
 */
public class UserClassesResult extends BaseBean {

	/**
	 * 班级ID
	 */
	private String classesId;
	/**
	 * 班级名称
	 */
	private String classesName;
	/**
	 * 未读数
	 */
	private int unRead;
	/**
	 * 是否已发布
	 */
	private boolean hasPush;

	public String getClassesId() {
		return classesId;
	}

	public void setClassesId(String classesId) {
		this.classesId = classesId;
	}

	public String getClassesName() {
		return classesName;
	}

	public void setClassesName(String classesName) {
		this.classesName = classesName;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	public boolean isHasPush() {
		return hasPush;
	}

	public void setHasPush(boolean hasPush) {
		this.hasPush = hasPush;
	}

}
