/*
 * Feeds a ViewPager banner of advertisement images that loops endlessly when there are two or more
 * items. The list may hold AdResult or AdvertisementList objects. Each page inflates
 * viewpager_item and loads its image through the shared ImageLoader, using options picked in the
 * constructor. A tap opens BaseWebviewActivity with a url, name and isAd flag.
 * myNotifyDataSetChanged swaps the list and makes the pager rebuild its pages.
 */
package com.hx.wwy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hx.wwy.BaseWebviewActivity;
import com.hx.wwy.CCApplication;
import com.hx.wwy.R;
import com.hx.wwy.bean.AdResult;
import com.hx.wwy.bean.AdvertisementList;
import com.hx.wwy.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class MainViewPagerAdapter extends PagerAdapter {

	/**
	 * Raw list that may mix AdResult and AdvertisementList entries; each page checks its item's
	 * type at runtime.
	 */
	private ArrayList list;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private Activity context;

	public MainViewPagerAdapter(ArrayList list, Activity context,double whRate) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.context = context;

		// An exact 0.5 width-to-height rate selects the banner_default05 placeholders; any other
		// value, such as 0.8, uses banner_default08. Apart from the placeholders, both option sets
		// are the same.
		if (whRate == 0.5) {
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.banner_default05)
					.showImageOnFail(R.drawable.banner_default05).resetViewBeforeLoading(true)
					.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片以如何的编码方式显示
					.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.banner_default05)// 设置图片在下载期间显示的图片
					.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))// 是否图片加载好后渐入的动画时间
					.build();
		}else {
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.banner_default08)
					.showImageOnFail(R.drawable.banner_default08).resetViewBeforeLoading(true)
					.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片以如何的编码方式显示
					.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.banner_default08)// 设置图片在下载期间显示的图片
					.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))// 是否图片加载好后渐入的动画时间
					.build();
		}

	}

	@Override
	public int getCount() {
		// Two or more items report Integer.MAX_VALUE pages so swiping never ends, and
		// instantiateItem folds the large position back with position % list.size(). One item
		// gives a single page, and an empty list gives none, which also keeps that modulo away
		// from division by zero.
		if (list.size() >= 2) {
			return Integer.MAX_VALUE;
		} else if (list.size() == 1) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {

		View imageLayout = inflater.inflate(R.layout.viewpager_item, view, false);

		ImageView viewpager_item_iv = (ImageView) imageLayout
				.findViewById(R.id.viewpager_item_iv);

		// Example: with 3 ads, position 7 maps to index 7 % 3 = 1, the second item.
		if (list.get(position % list.size()) instanceof AdResult) {
			final AdResult ad = (AdResult) list.get(position % list.size());

			ImageLoader.getInstance().displayImage(ad.getAdImage(), viewpager_item_iv, options);

			view.addView(imageLayout, 0);

			viewpager_item_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();

					String url = ad.getAdLink();
					if (url.indexOf("taobao") == 0) {
						url = url.replaceFirst("taobao", "http");
					}

					// The web view is given a server URL carrying the user id, stored session id,
					// device id and ad id, with mobileType fixed to ANDROID.
					String urlsrc = "http://app.school-portal.example/app/"
							+ "visitAdv?userId="
							+ CCApplication.getInstance().getMemberInfo().getUserId()
							+ "&sessionId="
							+ PreferenceUtils.getInstance(context).getSessionId()
							+ "&clientId="
							+ CCApplication.getInstance().getDeviceId()
							+ "&advertisingId="
							+ ad.getAdId() + "&mobileType=ANDROID";

					bundle.putString("url", urlsrc);
					bundle.putString("name", ad.getAdName());
					bundle.putBoolean("isAd", true);

					Intent intent = new Intent(context,
							BaseWebviewActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);

				}
			});
		} else if (list.get(position % list.size()) instanceof AdvertisementList) {
			final AdvertisementList advertisementList = (AdvertisementList) list
					.get(position % list.size());

			ImageLoader.getInstance().displayImage(advertisementList.getAdvertisementPicAdd(), viewpager_item_iv, options);

			view.addView(imageLayout, 0);

			viewpager_item_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					String url = advertisementList.getAdvertisementURL();
					if (url.indexOf("taobao") == 0) {
						url = url.replaceFirst("taobao", "http");
					}

					// For this item type the web view opens the item's own link after the prefix
					// swap.
					bundle.putString("url", url);
					bundle.putString("name",
							advertisementList.getAdvertisementName());
					bundle.putBoolean("isAd", true);

					Intent intent = new Intent(context,
							BaseWebviewActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);

				}
			});
		}

		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are identified by the root view instantiateItem returned, which is what
		// destroyItem removes.
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Replaces the list reference without copying it; getCount is asked again, so going between
	 * one and two items switches looping on or off.
	 */
	public void myNotifyDataSetChanged(ArrayList list) {
		this.list = list;
		this.notifyDataSetChanged();

	}

}
