/*
 * Binds past-activity reviews to review_list_item. For each row PBaseAdapter asks for, convert
 * loads the review picture and fills in the title and date.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.hx.wwy.R;
import com.hx.wwy.bean.ReviewList;
import com.hx.wwy.util.PViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 往期活动回顾列表：回顾图片、标题与活动时间
 */
public class ReviewListAdapter extends PBaseAdapter<ReviewList> {

	private DisplayImageOptions options;

	public ReviewListAdapter(Context context, List<ReviewList> reviews) {
		super(context, reviews, R.layout.review_list_item);
		// Built once in the constructor and shared by all rows. banner_default05 covers the
		// loading, failure and empty-URL cases, and images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.banner_default05)
				.showImageOnFail(R.drawable.banner_default05).showImageOnLoading(R.drawable.banner_default05)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public void convert(PViewHolder holder, ReviewList review) {
		ImageLoader.getInstance().displayImage(review.getReviewPicAdd(), (ImageView) holder.getView(R.id.review_item_iv), options);
		holder.setText(R.id.review_item_title, review.getReviewTitle());
		holder.setText(R.id.review_item_date, review.getReviewDate());
	}
}
