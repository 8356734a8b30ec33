/*
 * Picker for the relation to the child. TextListAdapter draws each row in its default layout, and
 * getText supplies the relation name.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.bean.RelationResult;

import java.util.List;

/**
 * 与孩子的关系列表
 */
public class RelationListAdapter extends TextListAdapter<RelationResult> {

	public RelationListAdapter(List<RelationResult> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(RelationResult item) {
		return item.getRelationName();
	}
}
