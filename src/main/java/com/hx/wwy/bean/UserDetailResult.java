/*
 * Another user's profile as shown to others: name, photo address, area, school and subject. It
 * shares field names with HomePageResult and LoginResult but has no id or status, so it carries
 * nothing that identifies the user.
 */
package com.hx.wwy.bean;

/**
 * @Description 用户详情实体类
 */
public class UserDetailResult extends BaseBean {

	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 头像地址
	 */
	private String photo;
	/**
	 * 地区
	 */
	private String area;
	/**
	 * 学校名称
	 */
	private String schoolName;
	/**
	 * 科目名称
	 */
	private String subjectName;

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

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

}
