package com.hx.wwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.bean.ReviewList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 往期活动回顾列表：回顾图片、标题与活动时间
 */
public class ReviewListAdapter extends BaseAdapter {

	private Context context;
	private List<ReviewList> reviews;
	private DisplayImageOptions options;

	public ReviewListAdapter(Context context, List<ReviewList> reviews) {
		this.context = context;
		this.reviews = reviews;
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.banner_default05)
				.showImageOnFail(R.drawable.banner_default05).showImageOnLoading(R.drawable.banner_default05)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return reviews.size();
	}

	@Override
	public Object getItem(int position) {
		return reviews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.review_list_item, parent, false);
		}
		ReviewList review = reviews.get(position);
		ImageLoader.getInstance().displayImage(review.getReviewPicAdd(),
				(ImageView) convertView.findViewById(R.id.review_item_iv), options);
		((TextView) convertView.findViewById(R.id.review_item_title)).setText(review.getReviewTitle());
		((TextView) convertView.findViewById(R.id.review_item_date)).setText(review.getReviewDate());
		return convertView;
	}
}
