/*
 * Binds each reply message to message_reply_item. PBaseAdapter calls convert for every visible
 * row, and convert writes the replier's name, the content and the date, then loads the photo URL
 * into the avatar view.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.hx.wwy.R;
import com.hx.wwy.bean.MessageList;
import com.hx.wwy.util.PViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 回复我的消息列表：回复人的头像和姓名、回复内容和时间
 */
public class MessageReplyAdapter extends PBaseAdapter<MessageList> {

	/**
	 * Created with the adapter and shared by all rows. Unlike the assessment grid it also caches
	 * images on disc, and defaulticon covers the loading, failed and empty-URL cases.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.defaulticon).showImageOnFail(R.drawable.defaulticon)
			.showImageOnLoading(R.drawable.defaulticon).cacheInMemory(true).cacheOnDisc(true).build();

	public MessageReplyAdapter(Context context, List<MessageList> data) {
		super(context, data, R.layout.message_reply_item);
	}

	@Override
	public void convert(PViewHolder holder, MessageList item) {
		holder.setText(R.id.message_item_name_tv, item.getUserName())
				.setText(R.id.message_item_content_tv, item.getContent())
				.setText(R.id.message_item_date_tv, item.getCreateDate());
		ImageView photo = holder.getView(R.id.message_item_photo_iv);
		ImageLoader.getInstance().displayImage(item.getPhoto(), photo, options);
	}
}
