/*
 * Lists homework creation times from a raw list. Each element is cast to String and shown as the
 * row's only text. A null or empty list yields zero rows. setHomeworkData swaps the list and
 * redraws.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.wwy.R;

import java.util.Date;
import java.util.List;

/**
 * 自定义Adapter
 */
public class HomeworkAdapter extends BaseAdapter {
	private List homeworkList;
	private Context context;
	
	public HomeworkAdapter(List homeworkList , Context context){
		this.homeworkList = homeworkList;
		this.context = context;
	}
	
	public void setHomeworkData(List  homeworkList) {
		this.homeworkList = homeworkList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Guards against null, so a missing list shows an empty view instead of throwing.
		return homeworkList != null && homeworkList.size() > 0 ? homeworkList.size() : 0;
	}

	Date formateDate;
	@Override
	public Object getItem(int i) {
		return homeworkList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		Holder holder = null;
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(context).inflate(R.layout.homework_item, null);
			holder.homework_create_time_tv =(TextView)view.findViewById(R.id.homework_create_time_tv);
			view.setTag(holder);
		}else {
			holder = (Holder)view.getTag();
		}
		// Elements must be Strings; any other element type makes this cast throw
		// ClassCastException.
		String homeworkCreateTime = (String) getItem(position);
		holder.homework_create_time_tv.setText(homeworkCreateTime);
		return view;
	}
	class Holder{
		private TextView homework_create_time_tv;
	}
}
