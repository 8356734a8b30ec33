/*
 * Reply bean holding UserClassesResult entries in classesList. Like ClassesListResult it wraps one
 * class list, but with a different element type and a fixed serial version id.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;

public class UserClassesListResult extends BaseBean {

	private static final long serialVersionUID = -4433421125158971260L;
	private ArrayList<UserClassesResult> classesList;

	/**
	 * @return the classesList
	 */
	public ArrayList<UserClassesResult> getClassesList() {
		return classesList;
	}

	/**
	 * @param classesList
	 *            the classesList to set
	 */
	public void setClassesList(ArrayList<UserClassesResult> classesList) {
		this.classesList = classesList;
	}

}
