/*
 * Lists points sources: convert writes each source's name and the points it gives.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.R;
import com.hx.wwy.bean.PointsSourcePush;
import com.hx.wwy.util.PViewHolder;

import java.util.List;

/**
 * 云豆来源列表：来源名称和可获得的云豆
 */
public class PointsListAdapter extends PBaseAdapter<PointsSourcePush> {

	public PointsListAdapter(Context context, List<PointsSourcePush> data) {
		super(context, data, R.layout.points_list_item);
	}

	@Override
	public void convert(PViewHolder holder, PointsSourcePush item) {
		// String concatenation formats the number, so a point value of 5 shows as "+5".
		holder.setText(R.id.points_item_name_tv, item.getPointSourceName())
				.setText(R.id.points_item_point_tv, "+" + item.getPoint());
	}
}
