/*
 * Binds each ActivityList item to a row through PBaseAdapter's convert callback. The image loader
 * fills the picture, and the title, date, address and points are written as text; the last three
 * go through format string resources.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.hx.wwy.R;
import com.hx.wwy.bean.ActivityList;
import com.hx.wwy.util.PViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 当前活动列表：活动图片、标题、时间、地点与报名所需云豆
 */
public class ActivityListAdapter extends PBaseAdapter<ActivityList> {

	private DisplayImageOptions options;

	public ActivityListAdapter(Context context, List<ActivityList> activities) {
		super(context, activities, R.layout.activity_list_item);
		// The same default banner shows while loading, on failure and for an empty URI. Images are
		// cached both in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.banner_default05)
				.showImageOnFail(R.drawable.banner_default05).showImageOnLoading(R.drawable.banner_default05)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public void convert(PViewHolder holder, ActivityList activity) {
		ImageLoader.getInstance().displayImage(activity.getActivityPicAdd(), (ImageView) holder.getView(R.id.activity_item_iv), options);
		holder.setText(R.id.activity_item_title, activity.getActivityTitle());
		holder.setText(R.id.activity_item_date, context.getString(R.string.activity_date_format, activity.getActivityDate()));
		holder.setText(R.id.activity_item_address, context.getString(R.string.activity_address_format, activity.getActivityAddress()));
		holder.setText(R.id.activity_item_points, context.getString(R.string.activity_points_format, activity.getPoints()));
	}
}
