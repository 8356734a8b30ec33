/*
 * Pager adapter over a fixed list of prebuilt views. Each page's object is the View itself, added
 * to the ViewPager when it is instantiated and removed when it is destroyed, so isViewFromObject
 * is an identity check.
 */
package com.hx.wwy.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

	private List<View> views;//用来存放页面视图

	/**
	 * 构造函数
	 * 
	 * @param views
	 */
	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Keeps the default position result, so changes to the list do not move or drop pages
		// already shown.
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

}
