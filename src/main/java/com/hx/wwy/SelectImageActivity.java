/*
 * Lets the user pick images from the device's DCIM and Pictures folders in a grid, then returns
 * the chosen paths as "pic_paths". onCreate works out the selection limit and copies any
 * preselected paths. It then scans both folders recursively into imagePaths, sorted newest first,
 * and binds the grid. The adapter shares imagePaths and choosePic with the activity, so
 * onItemClick only has to change choosePic and call notifyDataSetChanged to redraw the check
 * marks.
 */
package com.hx.wwy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.wwy.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择图片：列出设备DCIM与Pictures目录下的图片，点选后确定，以"pic_paths"返回全部所选图片的路径。
 * 可选总数为"maxNum"（默认6）减去"imageNum"，"choosePic"为已选的图片
 */
public class SelectImageActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	/**
	 * Limit used when the caller passes no "maxNum".
	 */
	private static final int DEFAULT_MAX_NUM = 6;

	private GridView gridView;

	private TextView emptyTv;

	/**
	 * Filled once by scanImages before the adapter is built, so a grid position indexes straight
	 * into this list.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();

	/**
	 * Paths currently selected; the adapter holds this same list object, and onClick returns it.
	 */
	private ArrayList<String> choosePic;

	private int maxCount;

	private ImageGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_image_activity);
		Intent intent = getIntent();
		// Remaining slots are maxNum minus the images already attached, with a floor of 1. For
		// example, maxNum 6 and imageNum 4 give 2, and imageNum 9 still gives 1.
		maxCount = Math.max(1, intent.getIntExtra("maxNum", DEFAULT_MAX_NUM)
				- intent.getIntExtra("imageNum", 0));
		ArrayList<String> chosen = intent.getStringArrayListExtra("choosePic");
		// Copied so that toggling never changes the caller's list; a missing extra starts the
		// selection empty.
		choosePic = chosen == null ? new ArrayList<String>() : new ArrayList<String>(chosen);
		initViews();
		setListeners();
		titleText.setText(R.string.select_image_title);
		((TextView) rightView).setText(R.string.ok);
		rightView.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.select_image_gv);
		emptyTv = (TextView) findViewById(R.id.select_image_empty_tv);
		// Scanning finishes before the adapter is created, so the grid is built over the complete,
		// sorted list.
		scanImages();
		gridView.setEmptyView(emptyTv);
		adapter = new ImageGridAdapter(this, imagePaths, choosePic, mOptions);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * 找出DCIM与Pictures目录（含子目录）下的图片，新的在前
	 */
	private void scanImages() {
		collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		Collections.sort(imagePaths, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				long l = new File(lhs).lastModified();
				long r = new File(rhs).lastModified();
				// Newer files come first, and equal timestamps fall back to path order so the
				// ordering stays consistent. For example, lastModified 2000 against 1000 returns
				// -1, which puts the 2000 file ahead.
				return l == r ? lhs.compareTo(rhs) : (l > r ? -1 : 1);
			}
		});
	}

	private void collectImages(File dir) {
		// The public directory may be null, and listFiles returns null for a missing or unreadable
		// folder; either case ends this branch of the walk.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Lower-cased so that extensions match in any case, e.g. IMG.JPG.
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				// Recurses into subfolders. Files are added in whatever order the file system
				// lists them and are ordered only afterwards, in scanImages.
				collectImages(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg")
					|| name.endsWith(".png") || name.endsWith(".gif")
					|| name.endsWith(".bmp") || name.endsWith(".webp")) {
				imagePaths.add(file.getAbsolutePath());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = imagePaths.get(position);
		// Tapping a selected image always deselects it, even when the limit has been reached.
		if (choosePic.contains(path)) {
			choosePic.remove(path);
		} else if (choosePic.size() >= maxCount) {
			ToastUtil.show(getString(R.string.select_image_max, maxCount));
			return;
		} else {
			choosePic.add(path);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 确定：返回所选图片
	 */
	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		// Returns every selected path, including any that arrived through "choosePic".
		data.putStringArrayListExtra("pic_paths", choosePic);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 图片网格：缩略图与选中标记
	 */
	static class ImageGridAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private final List<String> paths;
		/**
		 * The activity's choosePic list itself, read on each bind to draw the check mark.
		 */
		private final List<String> chosen;
		private final DisplayImageOptions options;

		ImageGridAdapter(Context context, List<String> paths, List<String> chosen,
				DisplayImageOptions options) {
			this.inflater = LayoutInflater.from(context);
			this.paths = paths;
			this.chosen = chosen;
			this.options = options;
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_image_item, parent, false);
			}
			ImageView picIv = (ImageView) convertView.findViewById(R.id.select_image_item_iv);
			ImageView checkIv = (ImageView) convertView.findViewById(R.id.select_image_item_check);
			String path = paths.get(position);
			ImageLoader.getInstance().displayImage("file://" + path, picIv, options);
			// The check mark is set on every bind because a recycled view still shows the previous
			// row's state.
			checkIv.setImageResource(chosen.contains(path) ? R.drawable.photo_choose_bg_s
					: R.drawable.photo_choose_bg);
			return convertView;
		}
	}
}
