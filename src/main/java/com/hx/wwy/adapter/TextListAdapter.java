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

	public TextListAdapter(List<T> list, Context context) {
		this.list = list;
		this.context = context;
	}

	protected abstract String getText(T item);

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
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_area_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.choose_area_list_item_tv)).setText(getText(getItem(position)));
		return convertView;
	}
}
