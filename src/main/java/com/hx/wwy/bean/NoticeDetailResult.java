package com.hx.wwy.bean;

import java.util.List;

/**
 * @Description 通知详情结果实体类
 */
public class NoticeDetailResult extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String noticeId;

	private String noticeTopic;

	private String noticeContent;

	private String noticeUpdateDate;

	/**
	 * 发布人
	 */
	private String publisher;

	private List<Picture> pictures;

	/**
	 * 未查看的家长，以"、"分隔
	 */
	private String unReadUser;

	/**
	 * 未查看的家长人数
	 */
	private int unReadCount;

	public String getNoticeId() {
		return noticeId;
	}

	public String getNoticeTopic() {
		return noticeTopic;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public String getNoticeUpdateDate() {
		return noticeUpdateDate;
	}

	public String getPublisher() {
		return publisher;
	}

	public List<Picture> getPictures() {
		return pictures;
	}

	public String getUnReadUser() {
		return unReadUser;
	}

	public int getUnReadCount() {
		return unReadCount;
	}
}
