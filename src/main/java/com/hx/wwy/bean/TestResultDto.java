/*
 * One finished assessment: the result id, the assessment name, the child who took it and when. It
 * holds the child's name, not an id, so it cannot be matched to a StudentResult by id.
 */
package com.hx.wwy.bean;

/**
 * @Description 测评结果实体类
 */
public class TestResultDto {

	/** 测评结果id */
	private String resultId;
	/** 测评名称 */
	private String titleName;
	/** 被测的孩子 */
	private String studentName;
	/** 测评时间 */
	private String testTime;

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getTestTime() {
		return testTime;
	}

	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}
}
