/*
 * Holds invite-a-friend data: the invite link, the list of past invitees, and the points an invite
 * earns.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;

/**
 * @Description 邀请好友实体
 */
public class InviteResult extends BaseBean {

    /**
     * 邀请链接
     */
    private String inviteLink;
    /**
     * 历史邀请人信息列表
     */
    private ArrayList<InviteRecordBean> inviteList;
    /**
     * 邀请可以获得的学分
     */
    private String points;

    public String getInviteLink() {

        return inviteLink;
    }

    public void setInviteLink(String inviteLink) {

        this.inviteLink = inviteLink;
    }

    public ArrayList<InviteRecordBean> getInviteList() {

        return inviteList;
    }

    public void setInviteList(ArrayList<InviteRecordBean> inviteList) {

        this.inviteList = inviteList;
    }

    /**
     * points is a String, null until set, so callers must parse it before doing arithmetic.
     */
    public String getPoints() {

        return points;
    }

    public void setPoints(String points) {

        this.points = points;
    }

}
