/*
 * Lists top topics as one title per row. A title with 20 or more characters is cut to its first 20
 * characters plus "...". setTopTopicList swaps in a new list and redraws.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.bean.TopTopicList;

import java.util.List;

public class EducationTopAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Example: "ABCDEFGHIJKLMNOPQRSTUV" (22 characters) is shown as "ABCDEFGHIJKLMNOPQRST...".
	 */
	private static int topicBreifLength = 20;
	private List<TopTopicList> topTopicList;
	
	public void setTopTopicList(List<TopTopicList> topTopicList) {
		this.topTopicList = topTopicList;
		notifyDataSetChanged();
	}

	public EducationTopAdapter(Context context, List<TopTopicList> topTopicList) {
		this.context = context;
		this.topTopicList = topTopicList;

	}

	@Override
	public int getCount() {

		return topTopicList.size() != 0 ? topTopicList.size() : 0;

	}

	@Override
	public Object getItem(int i) {
		return topTopicList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		Holder holder;
		// The holder is created once per new row view and stored as its tag. Recycled views reuse
		// it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.education_top_lv_item, null);
			holder = new Holder();
			holder.content = (TextView) convertView
					.findViewById(R.id.education_top_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		TopTopicList topTem = (TopTopicList) getItem(position);

		if (topTem.getTopicTopic().length() >= topicBreifLength) {
			StringBuffer str = new StringBuffer(topTem.getTopicTopic()
					.substring(0, topicBreifLength));
			str.append("...");
			holder.content.setText(str);
		} else {
			holder.content.setText(topTem.getTopicTopic());
		}

		return convertView;
	}

	public class Holder {
		private TextView content;
	}

}
