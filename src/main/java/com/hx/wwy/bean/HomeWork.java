/*
 * Holds a homework calendar: the teacher-verification flag, the dates that have homework, today's
 * date, whether today has homework, and a total count.
 */
package com.hx.wwy.bean;

import java.util.List;

/** 
* @Description 作业实体类
*/
public class HomeWork extends BaseBean {

	/**
	 * isTeach是0说明未认证，1说明已认证
	 */
	private String isTeach;
	/**
	 * 日期集合列表
	 */
	private List<String> homeworkTimes;
	/**
	 * 本日日期   YYYY-MM-dd
	 */
	private String todayDate;
	/**
	 * 本日是否有作业
	 */
	private String todayState;

	private int allCount;

	/**
	 * The flag is text, so compare it with equals rather than as a number or a boolean.
	 */
	public String getIsTeach() {
		return isTeach;
	}

	public void setIsTeach(String isTeach) {
		this.isTeach = isTeach;
	}

	public List<String> getHomeworkTimes() {
		return homeworkTimes;
	}

	public void setHomeworkTimes(List<String> homeworkTimes) {
		this.homeworkTimes = homeworkTimes;
	}

	/**
	 * todayDate is plain text in the documented form; nothing here parses or validates it.
	 */
	public String getTodayDate() {
		return todayDate;
	}

	public void setTodayDate(String todayDate) {
		this.todayDate = todayDate;
	}

	public String getTodayState() {
		return todayState;
	}

	public void setTodayState(String todayState) {
		this.todayState = todayState;
	}

	public int getAllCount() {
		return allCount;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

}
