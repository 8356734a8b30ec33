/*
 * One assessment entry: who it targets plus the title's id, name and icon address. The target
 * field and its accessors sit before the title fields but belong to the same flat record, and all
 * values are strings with no defaults.
 */
package com.hx.wwy.bean;

/**
 * @Description 测评分类实体类
 */
public class MeasureTypeList {

	/**
	 * 测评对象
	 */
	private String target;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/** 测评标题id */
	private String titleId;
	/** 测评名称 */
	private String titleName;
	/** 测评图标地址 */
	private String titlePic;

	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public String getTitlePic() {
		return titlePic;
	}

	public void setTitlePic(String titlePic) {
		this.titlePic = titlePic;
	}

}
