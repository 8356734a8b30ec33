/*
 * One school with its name and id and the province, city and region it sits in, each given as an
 * id and a name. Serializable with the version fixed, so a chosen school can be passed whole. The
 * ids and names are independent fields; nothing keeps a name in step with its id when one of them
 * is changed.
 */
package com.hx.wwy.bean;

import java.io.Serializable;

/**
 * @Description 学校实体类
 */
public class School implements Serializable {

	/**
	 * Keep this at 1 unless the serialized form must break; a different value makes stored schools
	 * fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 学校ID
	 */
	private String schoolId;
	/**
	 * 学校名称
	 */
	private String schoolName;
	/**
	 * 省ID
	 */
	private String provinceId;
	/**
	 * 省名称
	 */
	private String provinceName;
	/**
	 * 市ID
	 */
	private String cityId;
	/**
	 * 市名称
	 */
	private String cityName;
	/**
	 * 区ID
	 */
	private String regionId;
	/**
	 * 区名称
	 */
	private String regionName;

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

}
