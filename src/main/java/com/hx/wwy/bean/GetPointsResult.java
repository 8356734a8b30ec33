/*
 * Carries a credit query result: total record count, recent points, a page of AppPoint records,
 * and the points gained by entering an invite code.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;

/**
 * @Description 获取学分结果实体类
 */
public class GetPointsResult extends BaseBean {

    /**
     * 记录总条数
     */
    private int allCount;
    // 近期学分
    private String point;
    // 列表
    private ArrayList<AppPoint> pointRecordList;
    /**
     * 填写邀请码可以获得的学分
     */
    private String invitePoint;

    /**
     * allCount defaults to 0, while point and invitePoint are Strings that stay null until set.
     */
    public int getAllCount() {

        return allCount;
    }

    public void setAllCount(int allCount) {

        this.allCount = allCount;
    }

    public String getPoint() {

        return point;
    }

    public void setPoint(String point) {

        this.point = point;
    }

    /**
     * Returns the list reference given to the setter, not a copy.
     */
    public ArrayList<AppPoint> getPointRecordList() {

        return pointRecordList;
    }

    public void setPointRecordList(ArrayList<AppPoint> pointRecordList) {

        this.pointRecordList = pointRecordList;
    }

    public String getInvitePoint() {

        return invitePoint;
    }

    public void setInvitePoint(String invitePoint) {

        this.invitePoint = invitePoint;
    }

}
