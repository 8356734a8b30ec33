/*
 * Describes one notice: its id, title, total record count, update time, and whether it is a system
 * notice. allCount is an int that defaults to 0, while the other fields are Strings that stay null
 * until set.
 */
package com.hx.wwy.bean;

/**
 * @Description 通知实体类
 */
public class NoticeList extends BaseBean {

    private static final long serialVersionUID = 534157875328383712L;

    /**
     * 通知ID
     */
    private String noticeId;
    /**
     * 通知标题
     */
    private String noticeTopic;
    /**
     * 记录总条数
     */
    private int allCount;
    /**
     * 通知时间
     */
    private String noticeUpdateDate;
    /**
     * 是否是系统通知
     */
    private String isSystemNotice;

    public String getNoticeId() {

        return noticeId;
    }

    public void setNoticeId(String noticeId) {

        this.noticeId = noticeId;
    }

    public String getNoticeTopic() {

        return noticeTopic;
    }

    public void setNoticeTopic(String noticeTopic) {

        this.noticeTopic = noticeTopic;
    }

    public int getAllCount() {

        return allCount;
    }

    public void setAllCount(int allCount) {

        this.allCount = allCount;
    }

    public String getNoticeUpdateDate() {

        return noticeUpdateDate;
    }

    public void setNoticeUpdateDate(String noticeUpdateDate) {

        this.noticeUpdateDate = noticeUpdateDate;
    }

	/**
	 * The system-notice flag is a String, not a boolean, and this class sets no rule on which
	 * values it may take.
	 */
	public String getIsSystemNotice() {
		return isSystemNotice;
	}

	public void setIsSystemNotice(String isSystemNotice) {
		this.isSystemNotice = isSystemNotice;
	}

}
