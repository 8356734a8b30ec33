/*
 * One class together with its grade: ids and names for both, plus isTeacher. NoticeClassAdapter
 * shows gradeName followed by classesName and treats only the exact string "1" as head teacher.
 * Any other value, including null, shows no marker.
 */
package com.hx.wwy.bean;

/**
 * @Description 班级实体类
 */
public class ClassesResult extends BaseBean {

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
	 * 是否班主任，1为是
	 */
	private String isTeacher;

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

	public String getIsTeacher() {
		return isTeacher;
	}

	public void setIsTeacher(String isTeacher) {
		this.isTeacher = isTeacher;
	}

}
