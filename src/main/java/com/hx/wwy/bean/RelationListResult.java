/*
 * Reply bean carrying a list of RelationResult entries with plain accessors; the getter hands back
 * the stored list itself, so caller changes reach this bean.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;

public class RelationListResult extends BaseBean {

	private static final long serialVersionUID = 13242L;
	private ArrayList<RelationResult> relationList;

	/**
	 * @return the relationList
	 */
	public ArrayList<RelationResult> getRelationList() {
		return relationList;
	}

	/**
	 * @param relationList
	 *            the relationList to set
	 */
	public void setRelationList(ArrayList<RelationResult> relationList) {
		this.relationList = relationList;
	}
}
