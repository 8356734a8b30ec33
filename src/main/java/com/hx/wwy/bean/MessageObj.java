/*
 * A pair of string fields, TYPE and TYPEID, with plain accessors; it does not extend BaseBean.
 */
package com.hx.wwy.bean;

public class MessageObj {
	private String TYPE;
	private String TYPEID;
	public String getTYPE() {
		return TYPE;
	}
	public void setTYPE(String type) {
		TYPE = type;
	}
	public String getTYPEID() {
		return TYPEID;
	}
	public void setTYPEID(String typeId) {
		TYPEID = typeId;
	}

}
