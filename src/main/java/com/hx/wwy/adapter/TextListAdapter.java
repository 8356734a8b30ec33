package com.hx.wwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.wwy.R;

import java.util.List;

/**
 * 只显示名称的列表适配器，子类给出每一项的名称
 */
public abstract class TextListAdapter<T> extends BaseAdapter {

	protected List<T> list;

	protected Context context;

	/** 项的布局，其中id为choose_area_list_item_tv的TextView显示名称 */
	private final int itemLayout;

	public TextListAdapter(List<T> list, Context context) {
		this(list, context, R.layout.choose_area_list_item);
	}

	public TextListAdapter(List<T> list, Context context, int itemLayout) {
		this.list = list;
		this.context = context;
		this.itemLayout = itemLayout;
	}

	protected abstract String getText(T item);

	/**
	 * 换成新的列表并刷新
	 */
	public void setData(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void myNotifyDataSetChanged(List<T> list) {
		setData(list);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.choose_area_list_item_tv)).setText(getText(getItem(position)));
		return convertView;
	}
}
