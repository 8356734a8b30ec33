/*
 * Shows notice images whose items may be either Picture or ResourceForApp, loading each through
 * the shared ImageLoader with one placeholder for the loading, empty and failed states. Taps are
 * passed back by position to the OnOptionClickListener given at construction. setNoticeData swaps
 * the data and redraws.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hx.wwy.R;
import com.hx.wwy.bean.Picture;
import com.hx.wwy.bean.ResourceForApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.net.URLDecoder;
import java.util.List;

public class NoticeDetailPicAdapter extends BaseAdapter {

	private Context context;
	
	/**
	 * Raw list so both item types can share it; getView picks the URL getter by runtime type.
	 */
	private List noticePicList;
	
	private ImageLoader imageLoader;
	
	private DisplayImageOptions options;
	
	OnOptionClickListener optionClickListener;
	
	public NoticeDetailPicAdapter(Context context,List noticePicList,OnOptionClickListener optionClickListener){
		
		this.context = context;
		
		this.noticePicList = noticePicList;
		
		this.optionClickListener = optionClickListener;
		
		// Uses EXACTLY scaling with memory and disc caching, RGB_565 decoding and a 300 ms
		// fade-in.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.friends_sends_pictures_no)// 	设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.friends_sends_pictures_no).resetViewBeforeLoading(true)
		.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)// 设置图片以如何的编码方式显示
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true).showImageOnLoading(R.drawable.friends_sends_pictures_no)// 设置图片在下载期间显示的图片
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return noticePicList.size()!=0?noticePicList.size():0;
	}

	@Override
	public Object getItem(int position) {
		
		return noticePicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Unlike NoticeAdapter, the item id is the position itself.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if(convertView == null){
			
			convertView = LayoutInflater.from(context).inflate(R.layout.notice_detail_pic_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.notice_detail_pic_iv = (ImageView) convertView.findViewById(R.id.notice_detail_pic_iv);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		
		}

		if (noticePicList.get(position) instanceof Picture) {
			Picture noticePic = (Picture) noticePicList.get(position);
			imageLoader.displayImage(noticePic.getPicUrl(), viewHolder.notice_detail_pic_iv, options);
		} else if (noticePicList.get(position) instanceof ResourceForApp) {
			ResourceForApp noticePic = (ResourceForApp) noticePicList.get(position);
			// Resource URLs are URL-decoded with the platform default charset before loading, so
			// for example %2F becomes /.
			imageLoader.displayImage(URLDecoder.decode(noticePic.getResourceUrl()), viewHolder.notice_detail_pic_iv, options);
		}

		
		// A fresh listener is set on every bind so that a recycled row reports its current
		// position, not the one it was created for.
		viewHolder.notice_detail_pic_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				optionClickListener.onClick(position);
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * 设置notice图片数据源
	 * */
	public void setNoticeData(List noticePicList){
		
		this.noticePicList = noticePicList;
		
		notifyDataSetChanged();
	}
	
	/**
	 * Callback for image taps; it receives the tapped item's index in noticePicList.
	 */
	public interface OnOptionClickListener{
		
		public void onClick(int position);
	}

	public class ViewHolder {
		
		private ImageView notice_detail_pic_iv; 
		
	}
}
