/*
 * Backs the title-bar class picker. getView shows the grade followed by the class name, puts the
 * is_head_teacher icon on the left when isTeacher is "1", and colours the row blue when its
 * classesId equals the chosen id. setChooseClassId redraws every row, so the previously chosen one
 * turns black again.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.bean.ClassesResult;

import java.util.List;

/**
 * 标题栏下拉中的班级列表：班主任的班级带标记，当前选中的班级以蓝色显示
 */
public class NoticeClassAdapter extends BaseAdapter {

	private Context context;

	private List<ClassesResult> classList;

	/**
	 * Null until setChooseClassId is called, so at first no row is blue.
	 */
	private String chooseClassId;

	public NoticeClassAdapter(Context context, List<ClassesResult> classList) {
		this.context = context;
		this.classList = classList;
	}

	/**
	 * 设置当前选中的班级
	 */
	public void setChooseClassId(String classId) {
		this.chooseClassId = classId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return classList == null ? 0 : classList.size();
	}

	@Override
	public Object getItem(int position) {
		return classList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.notice_class_item, parent, false);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.notice_class_name_tv);
		ClassesResult item = classList.get(position);
		nameTv.setText(item.getGradeName() + item.getClassesName());
		// Passing 0 as the left drawable clears an icon left over on a recycled row.
		nameTv.setCompoundDrawablesWithIntrinsicBounds("1".equals(item.getIsTeacher())
				? R.drawable.is_head_teacher : 0, 0, 0, 0);
		nameTv.setTextColor(context.getResources().getColor(
				item.getClassesId() != null && item.getClassesId().equals(chooseClassId)
						? R.color.font_blue : R.color.font_black));
		return convertView;
	}
}
