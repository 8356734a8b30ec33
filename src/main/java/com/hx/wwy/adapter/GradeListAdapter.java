/*
 * Shows each GradeResult by its grade name, using TextListAdapter's shared text rows.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.bean.GradeResult;

import java.util.List;

/**
 * 年级列表
 */
public class GradeListAdapter extends TextListAdapter<GradeResult> {

	public GradeListAdapter(List<GradeResult> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(GradeResult item) {
		return item.getGradeName();
	}
}
