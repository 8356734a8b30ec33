/*
 * Shows plain strings, one per row, in the platform's simple_list_item_1 layout.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 下拉列表中的分类名称，一行一个
 */
public class DealTypeAdapter extends ArrayAdapter<String> {

	public DealTypeAdapter(Context context, List<String> names) {
		super(context, android.R.layout.simple_list_item_1, names);
	}
}
