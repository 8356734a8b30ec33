/*
 * Fills each cell of the assessment grid from a MeasureTypeList. PBaseAdapter inflates
 * measure_type_item and calls convert for each position, and convert sets the title text and hands
 * the picture URL to the shared ImageLoader.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.hx.wwy.R;
import com.hx.wwy.bean.MeasureTypeList;
import com.hx.wwy.util.PViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 在线测评的测评表格：每格一个图标和测评名称
 */
public class MeasureTypeAdapter extends PBaseAdapter<MeasureTypeList> {

	private DisplayImageOptions options;

	public MeasureTypeAdapter(Context context, List<MeasureTypeList> measureList) {
		super(context, measureList, R.layout.measure_type_item);
		// Built once per adapter and reused for every cell. defaulticon shows while loading, on
		// failure and for an empty URL, and bitmaps are cached in memory only, not on disc.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaulticon)
				.showImageOnFail(R.drawable.defaulticon)
				.showImageOnLoading(R.drawable.defaulticon)
				.cacheInMemory(true).build();
	}

	@Override
	public void convert(PViewHolder holder, MeasureTypeList measure) {
		holder.setText(R.id.measure_type_tv, measure.getTitleName());
		ImageLoader.getInstance().displayImage(measure.getTitlePic(), (ImageView) holder.getView(R.id.measure_type_iv), options);
	}
}
