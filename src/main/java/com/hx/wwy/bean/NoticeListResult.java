/*
 * A page of notices, with allCount holding the total number of records, so allCount can exceed the
 * size of noticeList.
 */
package com.hx.wwy.bean;

import java.util.List;

/**
 * @Description 通知列表结果集
 */
public class NoticeListResult extends BaseBean {

	/**
	 * 记录总条数
	 */
	private int allCount;
	/**
	 * 通知列表
	 */
	private List<NoticeList> noticeList;

	public int getAllCount() {
		return allCount;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public List<NoticeList> getNoticeList() {
		return noticeList;
	}

	public void setNoticeList(List<NoticeList> noticeList) {
		this.noticeList = noticeList;
	}

}
