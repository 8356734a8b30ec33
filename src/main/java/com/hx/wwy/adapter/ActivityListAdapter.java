package com.hx.wwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.bean.ActivityList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 当前活动列表：活动图片、标题、时间、地点与报名所需云豆
 */
public class ActivityListAdapter extends BaseAdapter {

	private Context context;
	private List<ActivityList> activities;
	private DisplayImageOptions options;

	public ActivityListAdapter(Context context, List<ActivityList> activities) {
		this.context = context;
		this.activities = activities;
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.banner_default05)
				.showImageOnFail(R.drawable.banner_default05).showImageOnLoading(R.drawable.banner_default05)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public Object getItem(int position) {
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_list_item, parent, false);
			holder = new Holder();
			holder.pic = (ImageView) convertView.findViewById(R.id.activity_item_iv);
			holder.title = (TextView) convertView.findViewById(R.id.activity_item_title);
			holder.date = (TextView) convertView.findViewById(R.id.activity_item_date);
			holder.address = (TextView) convertView.findViewById(R.id.activity_item_address);
			holder.points = (TextView) convertView.findViewById(R.id.activity_item_points);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ActivityList activity = activities.get(position);
		ImageLoader.getInstance().displayImage(activity.getActivityPicAdd(), holder.pic, options);
		holder.title.setText(activity.getActivityTitle());
		holder.date.setText(context.getString(R.string.activity_date_format, activity.getActivityDate()));
		holder.address.setText(context.getString(R.string.activity_address_format, activity.getActivityAddress()));
		holder.points.setText(context.getString(R.string.activity_points_format, activity.getPoints()));
		return convertView;
	}

	static class Holder {
		ImageView pic;
		TextView title;
		TextView date;
		TextView address;
		TextView points;
	}
}
