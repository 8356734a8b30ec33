/*
 * Bean holding a list of ClassesResult entries; the list stays null until set.
 */
package com.hx.wwy.bean;

import java.util.List;

public class ClassesListResult extends BaseBean {

	private List<ClassesResult> classesList;

	public List<ClassesResult> getClassesList() {
		return classesList;
	}

	public void setClassesList(List<ClassesResult> classesList) {
		this.classesList = classesList;
	}

}
