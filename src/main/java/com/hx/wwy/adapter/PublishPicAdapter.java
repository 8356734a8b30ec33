package com.hx.wwy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.util.NativeImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class PublishPicAdapter extends BaseAdapter 
{
	/**
	 * Whether the extra add tile is counted after the pictures.
	 */
	private boolean isaddVisible = true;
	private ArrayList<String> selectPicList;
	

	private ImageLoader imageLoader;
	
	private DisplayImageOptions options;
	
	private LayoutInflater layoutInflater;
	
	NativeImageLoader nativeImageLoader = NativeImageLoader.getInstance();
	
	public PublishPicAdapter(Context context,ArrayList<String> list)
	{
		this.selectPicList = list;
		
		imageLoader = ImageLoader.getInstance();
		
		// Power-of-two sampling keeps decoded thumbnails small, and one placeholder covers empty,
		// failed and pending loads.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片以如何的编码方式显示
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.showImageForEmptyUri(R.drawable.friends_sends_pictures_no)// 	设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.friends_sends_pictures_no)
		.showStubImage(R.drawable.friends_sends_pictures_no)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
		layoutInflater = LayoutInflater.from(context);
	}
	
	toChooseActivityListener activityListener;
	
	public void setListener(toChooseActivityListener activityListener){
		
		this.activityListener = activityListener;
	}
	
	/**
	 * Callbacks to the host: an add-tile tap with its ImageView, a picture tap and a delete tap,
	 * the last two by position.
	 */
	public interface toChooseActivityListener{
		
		public void onClickListener(ImageView imageView);
		
		public void onItemClickListener(int position);
		
		public void onDeleteListener(int position);
	}
	
	@Override
	public int getCount() 
	{
		// Example: 3 pictures give 4 tiles when the add tile is enabled (positions 0–2 are
		// pictures, 3 is the add tile) and 3 tiles when it is disabled.
		if(!isaddVisible)
		{
			return selectPicList.size();
		}
		return selectPicList.size()+1;
	}

	@Override
	public Object getItem(int position) 
	{
		// Only picture positions are in range here; the add tile's position equals the list size.
		return selectPicList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final ViewHolder holder;	
		 if(convertView==null)
		 {
				convertView = layoutInflater.inflate(R.layout.publish_choose_pic_gv_item, null);
				holder = new ViewHolder();
				holder.pic_add_iv = (ImageView)convertView.findViewById(R.id.pic_add_iv);
				holder.pic_delete_iv = (ImageView)convertView.findViewById(R.id.pic_delete_iv);
				holder.pic_add_tv = (TextView)convertView.findViewById(R.id.pic_add_tv);
				convertView.setTag(holder);
	     }
	     else
	     {
	          holder =(ViewHolder) convertView.getTag();    
	     } 
		 
		 final ImageView imageView = holder.pic_add_iv;
		
		 //最后一个Item位显示添加图片
		 if(position == selectPicList.size()||selectPicList.size() <= 0 )
		 {
			 holder.pic_add_tv.setVisibility(View.VISIBLE);
			 holder.pic_delete_iv.setVisibility(View.INVISIBLE);
			 holder.pic_add_iv.setImageResource(R.drawable.pic_add);
			 // Tapping the add tile passes its ImageView to onClickListener.
			 holder.pic_add_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(position==selectPicList.size())
						activityListener.onClickListener(imageView);
					else
						activityListener.onItemClickListener(position-1);
				}
			});

		 } else  {
			 
			 // A picture tile is only bound when the parent's child count equals its position, for
			 // example position 2 with exactly 2 children present; otherwise the view is returned
			 // as it came.
			 if(parent.getChildCount() == position){
				 
                 
		    	System.out.println("....position:"+position);
		    	
			    String noticeItem = selectPicList.get(position);
			    
			    holder.pic_add_iv.setTag(noticeItem);
			    
			    imageLoader.displayImage("file://"+noticeItem, holder.pic_add_iv, options);
			    
	            holder.pic_add_tv.setVisibility(View.GONE);
				 
				holder.pic_add_iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(position==selectPicList.size())
							activityListener.onClickListener(imageView);
						else
						{
							System.out.println(".....2222222:"+position);
							activityListener.onItemClickListener(position);
						}
					}
				});
				
				holder.pic_delete_iv.setVisibility(View.VISIBLE);
				// Delete only reports the position; the list itself is not changed here.
				holder.pic_delete_iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						activityListener.onDeleteListener(position);
					}
				});
			  }
		}
		return convertView;
	}
	
	/**
	 * Toggling the add tile changes getCount by one, and notifyDataSetChanged makes the grid ask
	 * for the count again.
	 */
	public void setAddImgVisibile(boolean	flag){
		
		isaddVisible = flag;
		
		notifyDataSetChanged();
	}
	
	/**
	 * 设置NOTICE数据源
	 * */
	public void setNoticeData(ArrayList<String> selectPicList){
		
		this.selectPicList = selectPicList;
		notifyDataSetChanged();
	}
	
	public class ViewHolder
	{
		private ImageView pic_add_iv;
		private ImageView pic_delete_iv;
		private TextView pic_add_tv;
		
	}
}
