/*
 * Binds point records to rows showing the name, date and signed amount. One flag sets the sign for
 * the whole list, so a list shows either all earned points or all spent ones.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.R;
import com.hx.wwy.bean.AppPoint;
import com.hx.wwy.util.PViewHolder;

import java.util.ArrayList;

/**
 * 积分记录列表：获得的积分记为“+”，消耗的记为“-”
 */
public class IntegralListAdapter extends PBaseAdapter<AppPoint> {

	private boolean obtained = true;

	public IntegralListAdapter(ArrayList<AppPoint> data, Context context) {
		super(context, data, R.layout.integral_list_item);
	}

	@Override
	public void convert(PViewHolder holder, AppPoint item) {
		holder.setText(R.id.integral_item_name_tv, item.getPointSourceName())
				.setText(R.id.integral_item_date_tv, item.getUpdateDate())
				.setText(R.id.integral_item_point_tv, (obtained ? "+" : "-") + item.getPoint());
	}

	/**
	 * 换成新的列表并刷新
	 * 
	 * @param obtained true为获得的积分，false为消耗的积分
	 */
	public void myNotifyDataSetChanged(ArrayList<AppPoint> data, boolean obtained) {
		// The data and the sign are replaced together before the redraw, so every redrawn row uses
		// the new sign.
		this.data = data;
		this.obtained = obtained;
		notifyDataSetChanged();
	}
}
