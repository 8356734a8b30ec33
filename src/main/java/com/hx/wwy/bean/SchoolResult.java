/*
 * A school list response; the list is typed as ArrayList, so the setter accepts only that class,
 * not any List.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;

/**
 * @Description 学校列表结果集
 */
public class SchoolResult extends BaseBean {

	/**
	 * 学校列表
	 */
	private ArrayList<School> schoolList;

	public ArrayList<School> getSchoolList() {
		return schoolList;
	}

	public void setSchoolList(ArrayList<School> schoolList) {
		this.schoolList = schoolList;
	}

}
