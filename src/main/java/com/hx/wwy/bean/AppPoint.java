/*
 * Holds one credit record as four Strings: record id, source name, point value and update date.
 * Unlike most beans here it does not extend BaseBean.
 */
package com.hx.wwy.bean;

/**
 * @Description 学分记录实体类
 */
public class AppPoint {

    /**
     * 学分记录ID
     */
    private String pointRecordId;
    
    /**
     * 学分记录状态
     */
    private String pointSourceName;
    /**
     * 学分
     */
    private String point;
    /**
     * 近期学分时间
     */
    private String updateDate;

    public String getPointRecordId() {

        return pointRecordId;
    }

    public void setPointRecordId(String pointRecordId) {

        this.pointRecordId = pointRecordId;
    }

    /**
     * The point value is returned as text, so it may be null or non-numeric, and callers must
     * parse it before any arithmetic.
     */
    public String getPoint() {

        return point;
    }

    public void setPoint(String point) {

        this.point = point;
    }

    public String getUpdateDate() {

        return updateDate;
    }

    public void setUpdateDate(String updateDate) {

        this.updateDate = updateDate;
    }

	public String getPointSourceName() {
		return pointSourceName;
	}

	public void setPointSourceName(String pointSourceName) {
		this.pointSourceName = pointSourceName;
	}

}
