/*
 * Base for name-only pickers. convert writes getText(item) into choose_area_list_item_tv, and the
 * two-argument constructor picks the choose_area_list_item layout.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.R;
import com.hx.wwy.util.PViewHolder;

import java.util.List;

/**
 * 只显示名称的列表适配器，子类给出每一项的名称
 */
public abstract class TextListAdapter<T> extends PBaseAdapter<T> {

	/**
	 * Takes the list first and the context second, the reverse of PBaseAdapter's order.
	 */
	public TextListAdapter(List<T> list, Context context) {
		this(list, context, R.layout.choose_area_list_item);
	}

	/**
	 * @param itemLayout 项的布局，其中id为choose_area_list_item_tv的TextView显示名称
	 */
	public TextListAdapter(List<T> list, Context context, int itemLayout) {
		super(context, list, itemLayout);
	}

	protected abstract String getText(T item);

	/**
	 * Replaces the list and redraws through PBaseAdapter.setData.
	 */
	public void myNotifyDataSetChanged(List<T> list) {
		setData(list);
	}

	@Override
	public void convert(PViewHolder holder, T item) {
		holder.setText(R.id.choose_area_list_item_tv, getText(item));
	}
}
