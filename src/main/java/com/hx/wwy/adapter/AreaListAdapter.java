package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.bean.Area;

import java.util.List;

/**
 * 地区列表
 */
public class AreaListAdapter extends TextListAdapter<Area> {

	public AreaListAdapter(List<Area> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(Area item) {
		return item.getAreaName();
	}
}
