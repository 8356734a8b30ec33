/*
 * Holds one row of a contact list, either a person with user, chat and phone details or a group
 * entry with its id and name, told apart by the isGroup flag; header carries the initial used to
 * sort and index rows. All fields are plain strings with no checks, and the class is Serializable
 * so a row can be passed as a whole object.
 */
package com.hx.wwy.bean;

import java.io.Serializable;

/**
 * @Description 联系人实体类
 */
public class ContactList implements Serializable {

	/**
	 * Fixed at 1 so serialized rows stay readable after the class changes; altering it makes older
	 * serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 用户ID
	 */
	private String userId;
	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * 环信ID
	 */
	private String hxId;
	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * 头像地址
	 */
	private String photo;
	/**
	 * 班级ID
	 */
	private String classesId;
	/**
	 * 群组ID
	 */
	private String groupId;
	/**
	 * 群组名称
	 */
	private String groupName;
	/**
	 * 是否群组条目
	 */
	private boolean isGroup;
	/**
	 * 拼音首字母，用于排序和索引
	 */
	private String header;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHxId() {
		return hxId;
	}

	public void setHxId(String hxId) {
		this.hxId = hxId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getClassesId() {
		return classesId;
	}

	public void setClassesId(String classesId) {
		this.classesId = classesId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Named getIsGroup rather than isGroup, so JavaBeans-style tools see the property as isGroup.
	 */
	public boolean getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

}
