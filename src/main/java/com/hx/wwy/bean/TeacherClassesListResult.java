/*
 * A teacher's classes grouped as school, then grades, then classes: each GradeResult in gradeList
 * holds its own classesList. Either list level may be null, so walk them with checks.
 */
package com.hx.wwy.bean;

import java.util.List;

/**
 * @Description 老师所带班级结果集
 */
public class TeacherClassesListResult extends BaseBean {

	/**
	 * 学校名称
	 */
	private String schoolName;
	/**
	 * 学校所在地区
	 */
	private String schoolArea;
	/**
	 * 年级列表
	 */
	private List<GradeResult> gradeList;

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSchoolArea() {
		return schoolArea;
	}

	public void setSchoolArea(String schoolArea) {
		this.schoolArea = schoolArea;
	}

	public List<GradeResult> getGradeList() {
		return gradeList;
	}

	public void setGradeList(List<GradeResult> gradeList) {
		this.gradeList = gradeList;
	}

}
