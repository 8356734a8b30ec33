/*
 * Wraps the homework entries for each subject on the detail page; the list is stored and returned
 * by reference, with no copy made.
 */
package com.hx.wwy.bean;

import java.util.List;

/**
 * @Description 作业详情实体类
 */
public class HomeWorkDetail extends BaseBean {

	private List<SubjectForViewResult> subjectForViewResults;
	
	public List<SubjectForViewResult> getSubjectForViewResults() {
		return subjectForViewResults;
	}

	public void setSubjectForViewResults(List<SubjectForViewResult> subjectForViewResults) {
		this.subjectForViewResults = subjectForViewResults;
	}

}
