/*
 * Shows system messages as text only: PBaseAdapter inflates message_system_item, and convert fills
 * the content and creation date without loading any image.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.R;
import com.hx.wwy.bean.MessageList;
import com.hx.wwy.util.PViewHolder;

import java.util.List;

/**
 * 系统消息列表：内容和时间
 */
public class MessageSystemAdapter extends PBaseAdapter<MessageList> {

	public MessageSystemAdapter(Context context, List<MessageList> data) {
		super(context, data, R.layout.message_system_item);
	}

	@Override
	public void convert(PViewHolder holder, MessageList item) {
		// setText returns the holder, so both fields of one row are set in a single chain.
		holder.setText(R.id.message_item_content_tv, item.getContent())
				.setText(R.id.message_item_date_tv, item.getCreateDate());
	}
}
