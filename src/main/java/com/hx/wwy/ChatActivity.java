/*
 * Shows one Easemob conversation, single or group, and sends text messages into it. The intent
 * picks the chat type and the conversation ID, and nicks maps sender IDs to display names. refresh
 * reloads the conversation, clears its unread count and scrolls to the end. It runs after every
 * send, every delete and every matching incoming message. A long press opens ContextMenuDialog,
 * whose result code picks copy, delete or forward. A prioritised new-message receiver refreshes
 * for this conversation and consumes its messages.
 */
package com.hx.wwy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.hx.wwy.bean.Contact;
import com.hx.wwy.bean.ContactList;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天页面：单聊的会话为对方的环信ID，群聊的会话为群组ID
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values of the "chatType" extra; any value other than 2 is treated as single chat.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/**
	 * Request codes for the menu dialog and for the contact list used when forwarding.
	 */
	private static final int REQUEST_CONTEXT_MENU = 3;
	private static final int REQUEST_FORWARD = 4;

	private ListView chat_list;
	private EditText chat_input_et;
	private Button chat_send_btn;
	private int chatType;
	private String toChatUsername; // 会话ID
	private EMConversation conversation;
	private MessageAdapter adapter;
	private NewMessageBroadcastReceiver msgReceiver;
	/**
	 * Senders missing from this map are shown by their raw ID.
	 */
	private Map<String, String> nicks = new HashMap<String, String>(); // 环信ID对应的名字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		initView();
		initData();
		initEvents();
		// 从联系人列表转发来的消息
		String forwardId = getIntent().getStringExtra("forward_msg_id");
		// initData has already set toChatUsername and the adapter, so the forwarded text is sent
		// into this conversation like a typed one; an unknown message ID sends nothing.
		if (forwardId != null) {
			EMMessage forward = EMChatManager.getInstance().getMessage(forwardId);
			if (forward != null) {
				sendText(forward.getText());
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		chat_list = (ListView) findViewById(R.id.chat_list);
		chat_input_et = (EditText) findViewById(R.id.chat_input_et);
		chat_send_btn = (Button) findViewById(R.id.chat_send_btn);
	}

	private void initData() {
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_GROUP) {
			// Group members are read from the Contact extra, and entries that are themselves
			// groups are skipped.
			toChatUsername = getIntent().getStringExtra("groupId");
			title_tv.setText(getIntent().getStringExtra("groupName"));
			Contact contact = (Contact) getIntent().getSerializableExtra("contactList");
			if (contact != null && contact.getContactList() != null) {
				for (ContactList member : contact.getContactList()) {
					if (!member.getIsGroup()) {
						nicks.put(member.getHxId(), member.getUserName());
					}
				}
			}
		} else {
			ContactList contactList = (ContactList) getIntent().getSerializableExtra("contactList");
			if (contactList != null) {
				toChatUsername = contactList.getHxId();
				nicks.put(toChatUsername, contactList.getUserName());
			} else {
				// Without a ContactList, the "userId" extra is used directly as the conversation
				// ID.
				toChatUsername = getIntent().getStringExtra("userId");
			}
			title_tv.setText(nicks.containsKey(toChatUsername) ? nicks.get(toChatUsername) : toChatUsername);
		}
		// The current user's own messages are labelled "我".
		nicks.put(EMChatManager.getInstance().getCurrentUser(), "我");
		// The adapter must exist before refresh runs, because refresh calls notifyDataSetChanged
		// on it.
		adapter = new MessageAdapter();
		chat_list.setAdapter(adapter);
		refresh();
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		chat_send_btn.setOnClickListener(this);
		chat_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChatActivity.this, ContextMenuDialog.class);
				// The dialog returns the position in its result data, so onActivityResult can find
				// the message again.
				intent.putExtra("position", position);
				intent.putExtra("type", adapter.getItem(position).getType().ordinal());
				startActivityForResult(intent, REQUEST_CONTEXT_MENU);
				return true;
			}
		});
		// 注册消息广播，优先于最近聊天页面
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority only orders the receivers of an ordered broadcast; in that case abortBroadcast
		// in the receiver keeps the message from lower-priority receivers.
		intentFilter.setPriority(5);
		registerReceiver(msgReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_send_btn) {
			sendText(chat_input_et.getText().toString());
		}
	}

	/**
	 * 发送文本消息，空消息不发送
	 */
	private void sendText(String content) {
		// Text made only of whitespace is dropped as well.
		if (content.trim().length() == 0) {
			return;
		}
		// The message goes to toChatUsername as a group or a single chat, according to chatType.
		EMMessage message = new EMMessage(EMMessage.Type.TXT, chatType == CHATTYPE_GROUP ? EMMessage.ChatType.GroupChat
				: EMMessage.ChatType.Chat, EMChatManager.getInstance().getCurrentUser(), toChatUsername, content);
		EMChatManager.getInstance().sendMessage(message);
		// The input is cleared even when the text came from a forwarded message.
		chat_input_et.setText("");
		refresh();
		// RESULT_OK tells the caller that at least one message was sent.
		setResult(RESULT_OK);
	}

	/**
	 * 重新取出会话，清除未读数并显示到最后一条
	 */
	private void refresh() {
		// The adapter reads the conversation field, so the field is reassigned here before
		// notifyDataSetChanged.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername, chatType == CHATTYPE_GROUP);
		conversation.resetUnreadMsgCount();
		adapter.notifyDataSetChanged();
		// With n messages the selection moves to index n - 1, the newest.
		chat_list.setSelection(adapter.getCount() - 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FORWARD) {
			// 已转发到其他会话
			if (resultCode == 101) {
				finish();
			}
			return;
		}
		// A missing result, or a position of -1 (the default when none was returned), ends here.
		if (requestCode != REQUEST_CONTEXT_MENU || data == null || data.getIntExtra("position", -1) < 0) {
			return;
		}
		EMMessage message = adapter.getItem(data.getIntExtra("position", -1));
		switch (resultCode) {
		case 1: // 复制
			((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(message.getText());
			break;
		case 2: // 删除
			// The message is removed by ID from the conversation, then refresh redraws the list.
			conversation.removeMessage(message.getMsgId());
			refresh();
			break;
		case 3: // 转发
			Bundle bundle = new Bundle();
			bundle.putString("forward_msg_id", message.getMsgId());
			// The message ID travels as "forward_msg_id", the same extra onCreate reads to resend
			// a forwarded message.
			newActivityForResult(ContactlistActivity.class, REQUEST_FORWARD, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in initEvents, which runs in onCreate.
		unregisterReceiver(msgReceiver);
		msgReceiver = null;
	}

	/**
	 * 新消息广播：属于本会话的消息直接显示并拦截
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			// Group messages are matched by their target group, single messages by their sender.
			String username = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message
					.getFrom();
			if (username.equals(toChatUsername)) {
				refresh();
				// Only broadcasts for this conversation are consumed; all others continue to the
				// remaining receivers.
				abortBroadcast();
			}
		}
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Until the first refresh there is no conversation, so the list is empty.
			return conversation == null ? 0 : conversation.getAllMessages().size();
		}

		@Override
		public EMMessage getItem(int position) {
			return conversation.getAllMessages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows reuse the platform two-line layout: the sender name on top, the message
				// text below.
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			EMMessage message = getItem(position);
			String from = message.getFrom();
			((TextView) convertView.findViewById(android.R.id.text1)).setText(nicks.containsKey(from) ? nicks
					.get(from) : from);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(message.getText());
			return convertView;
		}
	}
}
