/*
 * Lists the titles of pinned topics with the platform's one-line layout. ArrayAdapter inflates or
 * recycles the TextView, and getView then replaces the text it took from toString with the topic
 * title.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hx.wwy.bean.TopTopicList;

import java.util.List;

/**
 * 置顶话题的标题列表
 */
public class MyTopicAdapter extends ArrayAdapter<TopTopicList> {

	public MyTopicAdapter(Context context, List<TopTopicList> topics) {
		super(context, android.R.layout.simple_list_item_1, topics);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getTopicTopic());
		return view;
	}
}
