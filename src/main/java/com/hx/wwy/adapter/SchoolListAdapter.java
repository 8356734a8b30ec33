/*
 * School picker on TextListAdapter: each School row shows its schoolName in the default
 * choose_area_list_item layout.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.bean.School;

import java.util.List;

/**
 * 学校列表
 */
public class SchoolListAdapter extends TextListAdapter<School> {

	public SchoolListAdapter(List<School> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(School item) {
		return item.getSchoolName();
	}
}
