/*
 * Read-only notice detail data: the class declares getters only, so nothing here writes its fields
 * and they stay null or zero until filled from outside.
 */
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
	 * 以noticeId请求通知列表时，列表中即这一条通知
	 */
	private List<NoticeDetailResult> noticeList;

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

	public List<NoticeDetailResult> getNoticeList() {
		return noticeList;
	}

	/**
	 * Returns 0 when the field was never set, which cannot be told apart from a notice every
	 * parent has already seen.
	 */
	public int getUnReadCount() {
		return unReadCount;
	}
}
