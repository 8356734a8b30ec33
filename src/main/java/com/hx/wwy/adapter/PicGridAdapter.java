/*
 * Builds on PublishPicAdapter's picture grid and registers itself as that adapter's listener, so
 * its three grid events land here. Add and item taps go to the host when its Context implements
 * HomeworkResourceAdapter.OnAddPicListener. Otherwise an add tap opens SelectImageActivity for a
 * result with REQUEST_PICK, and an item tap opens ImageViewerActivity. This class only forwards
 * deletes, and only when an OnPicRemoveListener is set.
 */
package com.hx.wwy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.hx.wwy.ImageViewerActivity;
import com.hx.wwy.SelectImageActivity;

import java.util.ArrayList;

/**
 * 发布页的选图表格，与PublishPicAdapter同一套显示：末格为添加，点添加打开选图（请求码11，
 * 以"pic_paths"返回），点图片预览，点删除交给OnPicRemoveListener。
 * 界面实现HomeworkResourceAdapter.OnAddPicListener时，添加与预览交给界面自己处理。
 */
public class PicGridAdapter extends PublishPicAdapter implements PublishPicAdapter.toChooseActivityListener {

	public static final int REQUEST_PICK = 11;

	private Context context;

	/**
	 * setPicPaths updates both this field and the base adapter's data, so the chooser and viewer
	 * intents send the same list the grid was given.
	 */
	private ArrayList<String> picPaths;

	private OnPicRemoveListener onPicRemoveListener;

	public PicGridAdapter(Context context, ArrayList<String> list) {
		super(context, list);
		this.context = context;
		this.picPaths = list;
		setListener(this);
	}

	public interface OnPicRemoveListener {

		void onPicRemove(int position);
	}

	public void setOnPicRemoveListener(OnPicRemoveListener listener) {
		this.onPicRemoveListener = listener;
	}

	/**
	 * 设置已选图片
	 */
	public void setPicPaths(ArrayList<String> paths) {
		this.picPaths = paths;
		setNoticeData(paths);
	}

	/**
	 * setData and setPicList both go through setPicPaths. The four add-cell setters below all call
	 * setAddImgVisibile.
	 */
	public void setData(ArrayList<String> paths) {
		setPicPaths(paths);
	}

	public void setPicList(ArrayList<String> paths) {
		setPicPaths(paths);
	}

	/**
	 * 是否显示添加格
	 */
	public void setAddEnabled(boolean enabled) {
		setAddImgVisibile(enabled);
	}

	public void setAddVisible(boolean visible) {
		setAddImgVisibile(visible);
	}

	public void setCanAdd(boolean canAdd) {
		setAddImgVisibile(canAdd);
	}

	public void setShowAddButton(boolean show) {
		setAddImgVisibile(show);
	}

	@Override
	public void onClickListener(ImageView imageView) {
		if (context instanceof HomeworkResourceAdapter.OnAddPicListener) {
			((HomeworkResourceAdapter.OnAddPicListener) context).openPicChooser(imageView);
		} else {
			// The Context must be an Activity on this path for the cast below. The selection comes
			// back to that Activity's onActivityResult with REQUEST_PICK.
			Intent intent = new Intent(context, SelectImageActivity.class);
			intent.putExtra("imageNum", 0);
			intent.putStringArrayListExtra("choosePic", picPaths);
			((Activity) context).startActivityForResult(intent, REQUEST_PICK);
		}
	}

	@Override
	public void onItemClickListener(int position) {
		if (context instanceof HomeworkResourceAdapter.OnAddPicListener) {
			((HomeworkResourceAdapter.OnAddPicListener) context).previewPic(position);
		} else {
			// Opens the viewer at the tapped position over the full path list.
			Intent intent = new Intent(context, ImageViewerActivity.class);
			intent.putExtra("clickPosition", position);
			intent.putStringArrayListExtra("url_array", picPaths);
			context.startActivity(intent);
		}
	}

	@Override
	public void onDeleteListener(int position) {
		if (onPicRemoveListener != null) {
			onPicRemoveListener.onPicRemove(position);
		}
	}
}
