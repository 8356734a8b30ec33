/*
 * One entry in a list of activity reviews, with its id, title, picture address and date. The date
 * is a string, so sorting by it compares text, which only matches time order when every date uses
 * the same fixed-width format.
 */
package com.hx.wwy.bean;

/**
 * @Description 活动回顾实体类
 */
public class ReviewList {

	/**
	 * 回顾话题的ID
	 */
	private String reviewId;

	private String reviewTitle;

	/**
	 * 回顾图片地址
	 */
	private String reviewPicAdd;

	private String reviewDate;

	public String getReviewId() {
		return reviewId;
	}

	public void setReviewId(String reviewId) {
		this.reviewId = reviewId;
	}

	public String getReviewTitle() {
		return reviewTitle;
	}

	public void setReviewTitle(String reviewTitle) {
		this.reviewTitle = reviewTitle;
	}

	public String getReviewPicAdd() {
		return reviewPicAdd;
	}

	public void setReviewPicAdd(String reviewPicAdd) {
		this.reviewPicAdd = reviewPicAdd;
	}

	public String getReviewDate() {
		return reviewDate;
	}

	public void setReviewDate(String reviewDate) {
		this.reviewDate = reviewDate;
	}
}
