package com.hx.wwy.bean;

import java.util.ArrayList;

public class TestResultResult extends BaseBean {

	private static final long serialVersionUID = -8513232289891551130L;
	/**
	 * allCount is a primitive int that reads 0 when unset; it is set apart from testList, so it
	 * may differ from that list's size.
	 */
	private int allCount;
	private ArrayList<TestResultDto> testList;
	/**
	 * @return the allCount
	 */
	public int getAllCount() {
		return allCount;
	}
	/**
	 * @param allCount the allCount to set
	 */
	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}
	/**
	 * @return the testList
	 */
	public ArrayList<TestResultDto> getTestList() {
		return testList;
	}
	/**
	 * @param testList the testList to set
	 */
	public void setTestList(ArrayList<TestResultDto> testList) {
		this.testList = testList;
	}
}
