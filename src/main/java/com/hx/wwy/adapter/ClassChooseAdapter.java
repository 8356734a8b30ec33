/*
 * Multi-select list of classes: each row shows a class name and a check mark. Tapping a row adds
 * the class to, or removes it from, the list the caller passed in. The caller therefore sees the
 * choice directly, without a callback.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.bean.UserClassesResult;

import java.util.List;

/**
 * 可多选的班级列表：点一行选中或取消该班级，选中的班级放在构造时给出的列表中
 */
public class ClassChooseAdapter extends BaseAdapter {

	private List<UserClassesResult> classes;

	/**
	 * Caller-owned list that is changed in place. Membership uses the items' equals, so selected
	 * entries must be the same objects as those in classes, or equal to them.
	 */
	private List<UserClassesResult> selected;

	private LayoutInflater inflater;

	public ClassChooseAdapter(List<UserClassesResult> classes, Context context,
			List<UserClassesResult> selected) {
		this.classes = classes;
		this.selected = selected;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null class list shows as empty.
		return classes == null ? 0 : classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.publish_choose_class_item, parent, false);
			// The role icon is hidden once, when the row is first inflated, and recycled rows keep
			// it hidden.
			convertView.findViewById(R.id.publish_role_iv).setVisibility(View.GONE);
		}
		final UserClassesResult item = classes.get(position);
		((TextView) convertView.findViewById(R.id.publish_class_name)).setText(item.getClassesName());
		final ImageView check = (ImageView) convertView.findViewById(R.id.publish_class_check);
		check.setImageResource(selected.contains(item) ? R.drawable.photo_choose_bg_s
				: R.drawable.photo_choose_bg);
		// The listener is replaced on each bind, so a recycled row toggles the item it currently
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected.contains(item)) {
					selected.remove(item);
				} else {
					selected.add(item);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
