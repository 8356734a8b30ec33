package com.hx.wwy;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hx.wwy.widget.HackyViewPager;
import com.hx.wwy.widget.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class ImageViewerActivity extends BaseActivity implements
		View.OnClickListener {

	HackyViewPager mViewer;
	private int imageIndex;
	TextView count_image;

	private int mMaxImageSize;
	private ArrayList<String> urlArray;
	private ArrayList<PhotoView> viewArray;
	private int clickPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer_activity);
		initView();
		initData();
		initListener();
	}
	protected void initListener() {
		super.initEvents();

		// Keeps the counter in step with the page. The position is 0-based, so 1 is added: with 5
		// images, page index 3 shows "4 / 5".
		mViewer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				count_image.setText((position+1) + " / " + urlArray.size());

			}
			@Override
			public void onPageScrollStateChanged(int state) {
				invalidateOptionsMenu();
			}
		});
	}
	private void initData() {
		// getExtras() must be non-null here, so the caller has to put at least one extra.
		// "url_array" must also be present, because its size is read without a check.
		clickPosition =getIntent().getExtras().getInt("clickPosition", 0);
		System.out.println(".......clickPosition;"+clickPosition);
		urlArray = getIntent().getStringArrayListExtra("url_array");
		count_image.setText(clickPosition+1 + " / " + urlArray.size());
		mMaxImageSize = Math.max(getResources().getDisplayMetrics().heightPixels,
				getResources().getDisplayMetrics().widthPixels);
		mViewer.setAdapter(new ViewPagerAdpater());
		mViewer.setCurrentItem(clickPosition);
		// viewArray gets one null slot per URL so that instantiateItem can call set() at any page
		// position; set() on an index past the end would throw.
		viewArray = new ArrayList<PhotoView>();
		for (int i = 0; i < urlArray.size(); i++) {
			viewArray.add(null);
		}
	}

	@Override
	public void initView() {
		super.initView();
		title_tv.setText("预览");
		mViewer = (HackyViewPager) findViewById(R.id.image_viewer_vp);
		count_image = (TextView) findViewById(R.id.count_image);
	}

	private class ViewPagerAdpater extends PagerAdapter {

		private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.friends_sends_pictures_no) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.friends_sends_pictures_no) // 设置图片加载/解码过程中错误时候显示的图片
		.resetViewBeforeLoading(true) // 设置图片在加载前是否重置、复位
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.showImageOnLoading(R.drawable.friends_sends_pictures_no) // 设置图片在下载期间显示的图片
		.displayer(new FadeInBitmapDisplayer(300)) // 是否图片加载好后渐入的动画时间
		.build();
		private ImageLoader imageLoader = ImageLoader.getInstance();
		
		
		@Override
		public int getCount() {
			return urlArray.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object returned by instantiateItem is the PhotoView itself, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new PhotoView is created on every instantiation. destroyItem only removes it from
			// the container, so the viewArray slot holds the most recently created view for that
			// position.
			PhotoView photoView = new PhotoView(ImageViewerActivity.this);
			viewArray.set(position,photoView);
			imageLoader.displayImage(transformPath(urlArray.get(position)), photoView, options);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}
		
	}

	// 本地路径加上 file:// 前缀
	private String transformPath(String path) {
		if ((path == null) || (!path.startsWith("http")))
			path = "file://" + path;

		return path;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		
		}
	}

}
