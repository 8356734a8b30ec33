/*
 * Area list reply that uses a concrete ArrayList, alongside BaseBean's result code and info.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;

/**
 * @Description 地区列表结果集
 */
public class AreaBean extends BaseBean {

	/**
	 * 地区列表
	 */
	private ArrayList<Area> areaList;

	public ArrayList<Area> getAreaList() {
		return areaList;
	}

	public void setAreaList(ArrayList<Area> areaList) {
		this.areaList = areaList;
	}

}
