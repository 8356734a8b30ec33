/*
 * Bean holding a Contact list in classesList, exposed through getclassList and setclassList.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;

public class ClassListResult extends BaseBean {

	private ArrayList<Contact> classesList;

	public ArrayList<Contact> getclassList() {
		return classesList;
	}

	public void setclassList(ArrayList<Contact> classesList) {
		this.classesList = classesList;
	}

}
