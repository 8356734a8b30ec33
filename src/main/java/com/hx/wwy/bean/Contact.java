/*
 * A class's contact group: the class and grade ids and names, the group id and name, the
 * head-teacher flag and the member list. It repeats ClassesResult's class fields but implements
 * Serializable directly instead of extending BaseBean, so it carries no result code.
 */
package com.hx.wwy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 联系人班组实体类
 */
public class Contact implements Serializable {

	/**
	 * Declared explicitly so the serialized form does not depend on a compiler-computed id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 班级ID
	 */
	private String classesId;
	/**
	 * 班级名称
	 */
	private String classesName;
	/**
	 * 年级ID
	 */
	private String gradeId;
	/**
	 * 年级名称
	 */
	private String gradeName;
	/**
	 * 群组ID
	 */
	private String groupId;
	/**
	 * 群组名称
	 */
	private String groupName;
	/**
	 * 是否班主任，1为是
	 */
	private String isTeacher;
	/**
	 * 班组成员列表
	 */
	private List<ContactList> contactList;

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

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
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

	public String getIsTeacher() {
		return isTeacher;
	}

	public void setIsTeacher(String isTeacher) {
		this.isTeacher = isTeacher;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object.
	 */
	public List<ContactList> getContactList() {
		return contactList;
	}

	public void setContactList(List<ContactList> contactList) {
		this.contactList = contactList;
	}

}
