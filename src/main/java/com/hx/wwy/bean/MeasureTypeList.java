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

}
