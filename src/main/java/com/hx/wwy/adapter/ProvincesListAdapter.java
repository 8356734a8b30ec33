/*
 * Province picker on TextListAdapter: each Area row shows the area name returned by getText, in
 * the default layout.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.bean.Area;

import java.util.List;

/**
 * 省份列表
 */
public class ProvincesListAdapter extends TextListAdapter<Area> {

	public ProvincesListAdapter(List<Area> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(Area item) {
		return item.getAreaName();
	}
}
