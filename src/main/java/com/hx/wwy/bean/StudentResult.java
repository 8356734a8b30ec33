/*
 * One child as the server reports it: id and name, school, grade and class each with its id and
 * name, a photo address, and whether the child already has an account. LoginResult keeps these in
 * its studentList and finds one there by studentId. All fields are strings with no checks.
 */
package com.hx.wwy.bean;

/**
 * @Description 学生实体类
 */
public class StudentResult extends BaseBean {

	/**
	 * 学生ID
	 */
	private String studentId;
	/**
	 * 学生姓名
	 */
	private String studentName;
	/**
	 * 学校名称
	 */
	private String schoolName;
	/**
	 * 年级ID
	 */
	private String gradeId;
	/**
	 * 年级名称
	 */
	private String gradeName;
	/**
	 * 班级ID
	 */
	private String classesId;
	/**
	 * 班级名称
	 */
	private String classesName;
	/**
	 * 头像地址
	 */
	private String imageUrl;
	/**
	 * 是否已被注册，1为已注册
	 */
	private String isRegisted;

	/**
	 * getStudentById compares this value with equals, so a null id here never matches.
	 */
	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * The getter keeps the field's spelling, so the bean property is isRegisted.
	 */
	public String getIsRegisted() {
		return isRegisted;
	}

	public void setIsRegisted(String isRegisted) {
		this.isRegisted = isRegisted;
	}

}
