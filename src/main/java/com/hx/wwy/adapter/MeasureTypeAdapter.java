package com.hx.wwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.bean.MeasureTypeList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 在线测评的测评表格：每格一个图标和测评名称
 */
public class MeasureTypeAdapter extends BaseAdapter {

	private Context context;
	private List<MeasureTypeList> measureList;
	private DisplayImageOptions options;

	public MeasureTypeAdapter(Context context, List<MeasureTypeList> measureList) {
		this.context = context;
		this.measureList = measureList;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaulticon)
				.showImageOnFail(R.drawable.defaulticon)
				.showImageOnLoading(R.drawable.defaulticon)
				.cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		return measureList.size();
	}

	@Override
	public Object getItem(int position) {
		return measureList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.measure_type_item, parent, false);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.measure_type_iv);
			holder.name = (TextView) convertView.findViewById(R.id.measure_type_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MeasureTypeList measure = measureList.get(position);
		holder.name.setText(measure.getTitleName());
		ImageLoader.getInstance().displayImage(measure.getTitlePic(), holder.icon, options);
		return convertView;
	}

	static class Holder {
		ImageView icon;
		TextView name;
	}
}
