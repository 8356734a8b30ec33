/*
 * Shows hot cities by area name in the hot_area_item cell layout, through TextListAdapter.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.R;
import com.hx.wwy.bean.Area;

import java.util.List;

/**
 * 热门城市网格
 */
public class HotAreaAdapter extends TextListAdapter<Area> {

	public HotAreaAdapter(Context context, List<Area> list) {
		super(list, context, R.layout.hot_area_item);
	}

	@Override
	protected String getText(Area item) {
		return item.getAreaName();
	}
}
