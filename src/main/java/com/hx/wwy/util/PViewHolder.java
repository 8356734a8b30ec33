/*
 * Holds one list row. get inflates the row layout when the adapter has no view to reuse and tags
 * the row with its holder; later calls read the holder back from that tag. getView caches each
 * lookup, so findViewById runs once per id for the row's life.
 */
package com.hx.wwy.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用列表项的ViewHolder：项布局只加载一次，查到的控件按id缓存在项上
 */
public class PViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();

	private final View convertView;

	private PViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	/**
	 * 取回项上的ViewHolder，没有可复用的项时新建
	 */
	public static PViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new PViewHolder(context, parent, layoutId);
		}
		// A reused row must have come from this class, since its tag is cast to PViewHolder.
		return (PViewHolder) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public PViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	public View getConvertView() {
		return convertView;
	}
}
