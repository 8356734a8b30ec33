/*
 * A subject with its id and name, plus the id of a student's homework in that subject, so one
 * object links a subject to a specific homework record.
 */
package com.hx.wwy.bean;

/**
 * @Description 科目实体类
 */
public class SubjectResult extends BaseBean {

	/**
	 * 科目ID
	 */
	private String subjectId;
	/**
	 * 科目名称
	 */
	private String subjectName;
	/**
	 * 作业ID
	 */
	private String stuHomeworkId;

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getStuHomeworkId() {
		return stuHomeworkId;
	}

	public void setStuHomeworkId(String stuHomeworkId) {
		this.stuHomeworkId = stuHomeworkId;
	}

}
