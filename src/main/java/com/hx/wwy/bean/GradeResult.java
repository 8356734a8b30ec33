/*
 * A grade with its id, name and the classes under it; classesList is null until set, so callers
 * must check it before iterating.
 */
package com.hx.wwy.bean;

import java.util.List;

/**
 * @Description 年级实体类
 */
public class GradeResult extends BaseBean {

	/**
	 * 年级ID
	 */
	private String gradeId;
	/**
	 * 年级名称
	 */
	private String gradeName;
	/**
	 * 班级列表
	 */
	private List<ClassesResult> classesList;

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

	/**
	 * Returns the stored list itself, so changes made through it show up in this object.
	 */
	public List<ClassesResult> getClassesList() {
		return classesList;
	}

	public void setClassesList(List<ClassesResult> classesList) {
		this.classesList = classesList;
	}

}
