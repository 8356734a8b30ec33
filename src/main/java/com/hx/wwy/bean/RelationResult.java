/*
 * One option for how a user is related to a child, given by code, display name and type. All three
 * are strings set independently, and this class does not check that they agree with one another.
 */
package com.hx.wwy.bean;

/**
 * @Description 与孩子关系实体类
 */
public class RelationResult extends BaseBean {

	/**
	 * 关系代码
	 */
	private String relationCode;
	/**
	 * 关系名称
	 */
	private String relationName;
	/**
	 * 关系类型
	 */
	private String relationType;

	public String getRelationCode() {
		return relationCode;
	}

	public void setRelationCode(String relationCode) {
		this.relationCode = relationCode;
	}

	public String getRelationName() {
		return relationName;
	}

	public void setRelationName(String relationName) {
		this.relationName = relationName;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

}
