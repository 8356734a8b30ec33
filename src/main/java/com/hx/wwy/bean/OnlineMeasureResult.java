/*
 * Bean holding the MeasureTypeList entries under titleList; null until set.
 */
package com.hx.wwy.bean;

import java.util.List;

public class OnlineMeasureResult extends BaseBean {
	private List<MeasureTypeList> titleList;

	public List<MeasureTypeList> getTitleList() {
		return titleList;
	}

	public void setTitleList(List<MeasureTypeList> titleList) {
		this.titleList = titleList;
	}
}
