/*
 * Lists a parent's children with a plain BaseAdapter instead of PBaseAdapter. getView inflates the
 * item layout only when no recycled view is passed in, looks up the icon, name and class views,
 * and fills them from the StudentResult at that position. The constructor picks the layout, so
 * PersonalInfoGvAdapter reuses the same binding as long as its layout carries the same three ids.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.bean.StudentResult;
import com.hx.wwy.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * “我的”页面中家长的孩子列表：头像、姓名与学校班级
 */
public class MineChildAdapter extends BaseAdapter {

	private final LayoutInflater inflater;

	private final List<StudentResult> children;

	private final DisplayImageOptions options;

	/** 项的布局，含mine_child_icon、mine_child_name_tv、mine_child_class_tv */
	private final int itemLayout;

	public MineChildAdapter(Context context, List<StudentResult> children) {
		this(context, children, R.layout.parents_mine_child_item);
	}

	/**
	 * Subclasses pass their own layout here. The list is held by reference, so later changes to it
	 * appear after notifyDataSetChanged.
	 */
	protected MineChildAdapter(Context context, List<StudentResult> children, int itemLayout) {
		this.itemLayout = itemLayout;
		this.inflater = LayoutInflater.from(context);
		this.children = children;
		// RGB_565 stores two bytes per pixel instead of four and drops alpha, which keeps the
		// avatar bitmaps smaller in the caches.
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaulticon)
				.showImageOnFail(R.drawable.defaulticon)
				.showImageOnLoading(R.drawable.defaulticon)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be set before the data arrives.
		return children == null ? 0 : children.size();
	}

	@Override
	public StudentResult getItem(int position) {
		return children.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(itemLayout, parent, false);
		}
		StudentResult child = getItem(position);
		RoundImageView icon = (RoundImageView) convertView.findViewById(R.id.mine_child_icon);
		TextView name = (TextView) convertView.findViewById(R.id.mine_child_name_tv);
		TextView classes = (TextView) convertView.findViewById(R.id.mine_child_class_tv);
		ImageLoader.getInstance().displayImage(child.getImageUrl(), icon, options);
		name.setText(child.getStudentName());
		// Null parts become empty strings, so the text never shows "null". For example, school
		// "A", grade null and class "3" give "A3".
		classes.setText(text(child.getSchoolName()) + text(child.getGradeName())
				+ text(child.getClassesName()));
		return convertView;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
