/*
 * Area reply holding two lists of the same Area type, the full area list and a separate hot-area
 * list, plus BaseBean's result fields.
 */
package com.hx.wwy.bean;

import java.util.List;

/**
 * @Description 全部地区结果集
 */
public class AllAreaResult extends BaseBean {

	/**
	 * 地区列表
	 */
	private List<Area> areaList;
	/**
	 * 热门地区列表
	 */
	private List<Area> hotList;

	public List<Area> getAreaList() {
		return areaList;
	}

	public void setAreaList(List<Area> areaList) {
		this.areaList = areaList;
	}

	public List<Area> getHotList() {
		return hotList;
	}

	public void setHotList(List<Area> hotList) {
		this.hotList = hotList;
	}

}
