/*
 * Draws the recent-chat list. Each ContactList row is matched to its Easemob conversation, and
 * that conversation's last message and unread count fill the row next to the group or user name.
 * The conversation is fetched again on every bind and in getUnreadCount. The counts shown
 * therefore come from the chat SDK's current state rather than from the list items.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.hx.wwy.R;
import com.hx.wwy.bean.ContactList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 最近聊天列表：每个会话的联系人（或群组）名称、最后一条消息、时间和未读数。
 * 会话按群组ID（群聊）或环信ID（单聊）从聊天SDK取出。
 */
public class ChatHistoryAdapter extends ArrayAdapter<ContactList> {

	private final LayoutInflater inflater;

	/**
	 * Time format for the last message; it has no year.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

	public ChatHistoryAdapter(Context context, int resource, List<ContactList> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
		}
		ContactList item = getItem(position);
		EMConversation conversation = getConversation(item);
		// A conversation with no messages leaves the message text and the time blank.
		EMMessage last = conversation.getLastMessage();
		((TextView) convertView.findViewById(R.id.chat_history_name_tv)).setText(item.getIsGroup() ? item
				.getGroupName() : item.getUserName());
		((TextView) convertView.findViewById(R.id.chat_history_message_tv)).setText(last == null ? "" : last
				.getText());
		((TextView) convertView.findViewById(R.id.chat_history_time_tv)).setText(last == null ? ""
				: timeFormat.format(new Date(last.getMsgTime())));
		TextView unread = (TextView) convertView.findViewById(R.id.chat_history_unread_tv);
		int count = conversation.getUnreadMsgCount();
		unread.setText(String.valueOf(count));
		// The badge is hidden when nothing is unread.
		unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * 所有会话的未读消息总数
	 */
	public int getUnreadCount() {
		int count = 0;
		for (int i = 0; i < getCount(); i++) {
			count += getConversation(getItem(i)).getUnreadMsgCount();
		}
		return count;
	}

	private EMConversation getConversation(ContactList item) {
		// Group chats are keyed by group ID and single chats by the contact's Easemob ID. The
		// boolean tells the SDK which kind of conversation to open.
		return EMChatManager.getInstance().getConversation(item.getIsGroup() ? item.getGroupId() : item.getHxId(),
				item.getIsGroup());
	}
}
