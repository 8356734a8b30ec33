/*
 * Reuses NoticeDetailPicAdapter to show homework image resources. It also adds a listener contract
 * for opening the picture chooser, previewing a picture and removing a picture by position.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.hx.wwy.bean.ResourceForApp;

import java.util.List;

/**
 * 作业的图片资源表格，与NoticeDetailPicAdapter同一套显示，点图片交给OnAddPicListener.onClick
 */
public class HomeworkResourceAdapter extends NoticeDetailPicAdapter {

	public HomeworkResourceAdapter(Context context, List<ResourceForApp> resources,
			OnAddPicListener listener) {
		super(context, resources, listener);
	}

	/**
	 * 发布作业界面：查看作业图片，并处理选图表格的添加、预览与移除
	 */
	public interface OnAddPicListener extends NoticeDetailPicAdapter.OnOptionClickListener {

		void openPicChooser(ImageView lastImageView);

		void previewPic(int position);

		void removePic(int position);
	}

	public void setResourceList(List<ResourceForApp> resources) {
		// Replaces the shown resources through the parent's setNoticeData.
		setNoticeData(resources);
	}
}
