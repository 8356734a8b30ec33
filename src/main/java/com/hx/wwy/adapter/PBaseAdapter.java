/*
 * Base for the single-layout adapters. getView gets a PViewHolder over the recycled or new row of
 * layoutId, passes it with the item at that position to the subclass's convert, and returns the
 * holder's root view. setData swaps the whole list and triggers a redraw.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hx.wwy.util.PViewHolder;

import java.util.List;

/**
 * 通用列表适配器：每项用同一布局，子类在convert中把数据填到项的控件上
 */
public abstract class PBaseAdapter<T> extends BaseAdapter {

	protected Context context;

	protected List<T> data;

	private final int layoutId;

	public PBaseAdapter(Context context, List<T> data, int layoutId) {
		this.context = context;
		this.data = data;
		this.layoutId = layoutId;
	}

	public abstract void convert(PViewHolder holder, T item);

	/**
	 * 换成新的列表并刷新
	 */
	public void setData(List<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem is never asked for a row.
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PViewHolder holder = PViewHolder.get(context, convertView, parent, layoutId);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}
}
