/*
 * Gives TextListAdapter the area name as the text for each Area row.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.bean.Area;

import java.util.List;

/**
 * 城市下的区县列表
 */
public class AreaChildAdapter extends TextListAdapter<Area> {

	public AreaChildAdapter(List<Area> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(Area item) {
		return item.getAreaName();
	}
}
