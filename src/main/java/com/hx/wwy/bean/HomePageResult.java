/*
 * Home page header data carried with the common BaseBean fields: the user's name, photo address,
 * school and certification status. registerStatus is kept as a string code, and every field stays
 * null until set.
 */
package com.hx.wwy.bean;

/**
 * @Description 首页结果实体类
 */
public class HomePageResult extends BaseBean {

	/**
	 * 用户名
	 */
	private String name;
	/**
	 * 头像地址
	 */
	private String photo;
	/**
	 * 认证状态
	 */
	private String registerStatus;
	/**
	 * 学校名称
	 */
	private String schoolName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getRegisterStatus() {
		return registerStatus;
	}

	public void setRegisterStatus(String registerStatus) {
		this.registerStatus = registerStatus;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

}
