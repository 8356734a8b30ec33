/*
 * Shows the recent-chat list: conversations from EMChatManager that hold messages are sorted
 * newest first, matched against the cached Contact entries, and the matches fill conversationList,
 * which the adapter displays. That list is rebuilt on create, on each resume, on each new-message
 * broadcast, and after a pull-to-refresh request returns result code 100 and the fetched contacts
 * are saved through ContactDao. The message receiver is registered in initEvents and unregistered
 * in onDestroy. Tapping a row opens ChatActivity as a group or one-to-one chat, and the slide
 * delete button removes both the SDK conversation and the row.
 */
package com.hx.wwy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.hx.wwy.adapter.ChatHistoryAdapter;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.Contact;
import com.hx.wwy.bean.ContactList;
import com.hx.wwy.bean.ContactResult;
import com.hx.wwy.dao.ContactDao;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;
import com.hx.wwy.util.PreferenceUtils;
import com.hx.wwy.widget.SlideListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近聊天页面
 */
public class ChatHistoryActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
		HttpRequestAsyncTaskListener {

	/**
	 * Built in initData over conversationList with type 1, so refilling conversationList and
	 * notifying is enough to redraw; onBackPressed reads its unread count.
	 */
	ChatHistoryAdapter adapter;
	SlideListView history_listView; // 最近聊天数据集合
	private RelativeLayout tv_no_message; // 没有消息提示
	/**
	 * Contact set taken from CCApplication and used as the lookup table for rows; when it is null
	 * the rebuilt list is empty.
	 */
	Contact allContect;
	String roletype, classId;
	private NewMessageBroadcastReceiver msgReceiver;
	private Map<String, ContactList> contactList;
	private List<ContactList> conversationList = new ArrayList<ContactList>();
	private List<ContactList> conversations = new ArrayList<ContactList>();
	private InputMethodManager inputMethodManager; // 软键盘管理类
	private RelativeLayout goContactsList; // 跳转联系人列表Rl
	/**
	 * Values sent under "chatType" to ChatActivity: 1 opens a one-to-one chat, 2 a group chat.
	 */
	private static final int TOSIGNCHAT = 1;
	private static final int TOGROUP = 2;
	LinearLayout top_back; // 返回按钮
	SwipeRefreshLayout swipeRefreshLayout;
	public RelativeLayout errorItem;
	public TextView errorText;
	/**
	 * Passed to HttpPostRequestAsyncTask.execute; this activity is the task's listener and gets
	 * the body in onRequstComplete.
	 */
	private final String URL = "/getContactsList"; // 数据接口URL

	@Override
	public void initView() {
		goContactsList = (RelativeLayout) findViewById(R.id.goContactsList);
		errorItem = (RelativeLayout) findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem
				.findViewById(R.id.tv_connect_errormsg);
		tv_no_message = (RelativeLayout) findViewById(R.id.no_conversation_rl);
		history_listView = (SlideListView) findViewById(R.id.list);
		top_back = (LinearLayout) findViewById(R.id.top_back);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	}

	/**
	 * 注册消息广播
	 */
	private void registerNewMessage() {
		// 注册消息广播
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager
				.getInstance().getNewMessageBroadcastAction());
		// The new-message action is an ordered broadcast; at priority 4 this receiver runs before
		// lower-priority ones, and the abortBroadcast call at the end of onReceive stops them from
		// getting it.
		intentFilter.setPriority(4); // 优先级
		registerReceiver(msgReceiver, intentFilter);
	}

	/**
	 * 消息广播接收器
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取消息发送的用户ID
			String username = intent.getStringExtra("from");
			// 获取消息的ID
			String msgid = intent.getStringExtra("msgid");
			// For a group message the conversation is keyed by the group, so the recipient (getTo)
			// replaces the sender as the name.
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			// 判断是否为群聊消息
			if (message.getChatType() == EMMessage.ChatType.GroupChat)
				username = message.getTo();

			if (username.equals(username)) {
				conversationList.clear();
				// The whole list is rebuilt rather than patched, so the conversation with the new
				// message moves to its place by last-message time.
				conversationList.addAll(loadConversationsWithRecentChat(allContect));
				if (adapter.isEmpty()) {
					adapter = new ChatHistoryAdapter(getApplicationContext(),
							1, conversationList);
					history_listView.setAdapter(adapter);
				} else if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// 如果开启了消息通知
				if (PreferenceUtils.getInstance(context).getSettingMsgNotification()) {
					NotificationManager mgr = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					//新建通知消息
					Notification nt = new Notification();
					nt.icon = R.drawable.app_icon;
					// Tapping the notification opens the chat intent CCApplication builds for this
					// message; request code 0 with FLAG_UPDATE_CURRENT makes each new notification
					// update the extras of the same PendingIntent.
					nt.setLatestEventInfo(context, "五维云", "五维云发来了一条新消息", PendingIntent.getActivity(context, 0,
							CCApplication.getInstance().getChatIntent(message), PendingIntent.FLAG_UPDATE_CURRENT));
					// 是否开启了消息声音提醒
					if (PreferenceUtils.getInstance(context).getSettingMsgSound()) {
						// Sound and vibration follow the user's settings: a set flag adds the
						// system default to the notification, a cleared one leaves the field null.
						nt.defaults |= Notification.DEFAULT_SOUND;
					} else {
						nt.sound = null;
					}
					// 是否开启了消息震动提醒
					if (PreferenceUtils.getInstance(context).getSettingMsgVibrate()) {
						nt.defaults |= Notification.DEFAULT_VIBRATE;
					} else {
						nt.vibrate = null;
					}
					//生成随机对象ID
					Random random = new Random(System.currentTimeMillis());
					// A random id in 0 to Integer.MAX_VALUE - 1, seeded by the current time, makes
					// each message post its own notification instead of replacing the previous
					// one.
					int notifyId = random.nextInt(Integer.MAX_VALUE);
					//通知消息
					mgr.notify(notifyId, nt);
				}
				//拦截消息
				abortBroadcast();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Returns the adapter's unread count to the caller under "unreadMsg" with RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("unreadMsg", adapter.getUnreadCount());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in initEvents, so the activity stops handling or
		// aborting message broadcasts once destroyed.
		super.onDestroy();
		// 取消消息广播
		unregisterReceiver(msgReceiver);
		msgReceiver = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_conversation_history);
		// Order matters: initData uses history_listView and the no-message hint found in initView,
		// and initEvents uses the adapter set in initData.
		initView();
		initData();
		initEvents();
	}

	@Override
	protected void initEvents() {
		swipeRefreshLayout.setOnRefreshListener(this);
		top_back.setOnClickListener(this);
		goContactsList.setOnClickListener(this);
		//注册消息监听
		registerNewMessage();
		//list点击事件
		history_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index the adapter's items, which are the entries of conversationList.
				ContactList contactList = adapter.getItem(position);
				Bundle bundle = new Bundle();
				// 跳转群聊
				if (contactList.getIsGroup() == true) {
					// A group chat is passed the whole contact set plus the group id and name,
					// while a one-to-one chat is passed only the tapped entry.
					bundle.putInt("chatType", TOGROUP);
					bundle.putSerializable("contactList", allContect);
					bundle.putString("groupId", contactList.getGroupId());
					bundle.putString("groupName", contactList.getGroupName());
					// Request code 2; onActivityResult adds nothing, and the list is refreshed by
					// onResume when the chat closes.
					newActivityForResult(ChatActivity.class, 2, bundle);
				} else {
					// 跳转私聊
					bundle.putInt("chatType", TOSIGNCHAT);
					bundle.putSerializable("contactList", contactList);
					newActivityForResult(ChatActivity.class, 2, bundle);
				}
			}
		});

		history_listView.setDelButtonClickListener(new SlideListView.DelButtonClickListener() {
					@Override
					public void clickHappend(int position) {
						ContactList contactList = adapter.getItem(position);
						// 判断是否为群组
						if (contactList.getIsGroup()) {
							// The SDK conversation is keyed by group id for groups and by hx id
							// for people, matching the keys used when rows were built.
							EMChatManager.getInstance().deleteConversation(
									contactList.getGroupId(), false, false);
						} else {
							EMChatManager.getInstance().deleteConversation(
									contactList.getHxId(), false, false);
						}
						// The row leaves the adapter directly, without a rebuild, and the empty
						// hint is then toggled from the adapter's remaining size.
						adapter.remove(contactList);
						adapter.notifyDataSetChanged();
						if (adapter.isEmpty()) {
							tv_no_message.setVisibility(View.VISIBLE);
						} else {
							tv_no_message.setVisibility(View.GONE);
						}
					}
				});
	}

	private void initData() {
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		roletype = CCApplication.getInstance().getMemberInfo().getRoleCode();
		allContect = CCApplication.getInstance().getContact();
		// loadConversationsWithRecentChat also sets the no-message hint's visibility, so it needs
		// initView to have run.
		conversationList.addAll(loadConversationsWithRecentChat(allContect));
		adapter = new ChatHistoryAdapter(this, 1,
				conversationList);
		history_listView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh() {
		// The spinner is stopped at once; the request runs in the background and the list is only
		// updated when onRequstComplete sees code 100.
		swipeRefreshLayout.setRefreshing(false);
		httpForRefresh();
	}

	/**
	 * 网络请求-刷新
	 */
	private void httpForRefresh() {
		// Body carries userId, sessionId and clientId (deviceId); a JSONException is only printed
		// and the request is still sent with the fields put so far.
		JSONObject json = new JSONObject();
		try {
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("clientId", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpPostRequestAsyncTask(json, this, this).execute(URL);
	}

	/**
	 * 得到根据时间排序的会话列表
	 */
	private List<ContactList> loadConversationsWithRecentChat(Contact contact) {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		// Each conversation is paired with its last message time so the sort uses one snapshot
		// value per conversation.
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		List<ContactList> list = new ArrayList<ContactList>();
		// The SDK's table is locked while iterating so entries are not added or removed mid-loop.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				// 过滤掉消息为空的会话
				if (conversation.getAllMessages().size() != 0) {
					sortList.add(new Pair<Long, EMConversation>(conversation
							.getLastMessage().getMsgTime(), conversation));
				}
			}
		}
		// 排序
		sortConversationByLastChatTime(sortList);
		List<EMConversation> sortNewList = new ArrayList<EMConversation>();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			sortNewList.add(sortItem.second);
		}
		// 判断联系人是否为空

		if (contact != null) {
			// For each conversation in time order, the contact entries are scanned for the first
			// match: a group conversation matches a group entry with the same group id, a
			// one-to-one conversation a non-group entry with the same hx id. Conversations with no
			// match are dropped, so the result keeps the sorted order.
			for (EMConversation conversation : sortNewList) {
				if (conversation.getAllMessages().size() != 0) {
					String userName = conversation.getUserName();
					for (int i = 0; i < contact.getContactList().size(); i++) {
						//判断是否是群组
						Log.i("CHathiSTORY", conversation.getIsGroup() + "");
						if (conversation.getIsGroup()
								&& contact.getContactList().get(i).getIsGroup())
							contact.getContactList().get(i).setIsGroup(true);
						if (conversation.getIsGroup()
								&& contact.getContactList().get(i).getIsGroup()
								&& contact.getContactList().get(i).getGroupId()
										.equals(userName)) {
							contact.getContactList().get(i).setIsGroup(true);
							contact.getContactList()
									.get(i)
									.setGroupName(
											contact.getContactList().get(i)
													.getGroupName());
							contact.getContactList().get(i);
							list.add(contact.getContactList().get(i));
							break;
						} else if (!conversation.getIsGroup()
								&& contact.getContactList().get(i).getIsGroup() == false
								&& contact.getContactList().get(i).getHxId()
										.equals(userName)
								&& contact.getContactList().get(i).getIsGroup() == false) {
							list.add(contact.getContactList().get(i));
							break;
						}
					}
				}
			}
		}

		// Side effect: the no-message hint is shown when nothing matched and hidden otherwise, on
		// every rebuild.
		if (list.size() < 1) {
			tv_no_message.setVisibility(View.VISIBLE);
		} else {
			tv_no_message.setVisibility(View.GONE);
		}
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 */
	private void sortConversationByLastChatTime(
			List<Pair<Long, EMConversation>> conversationList) {
		// Sorts descending by time: for times 100 and 200, compare(100, 200) returns 1, so 200
		// comes first. Equal times return 0, and since Collections.sort is stable they keep the
		// table's iteration order.
		Collections.sort(conversationList,
				new Comparator<Pair<Long, EMConversation>>() {
					@Override
					public int compare(final Pair<Long, EMConversation> con1,
							final Pair<Long, EMConversation> con2) {

						if (con1.first.longValue() == con2.first.longValue()) {
							return 0;
						} else if (con2.first > con1.first) {
							return 1;
						} else {
							return -1;
						}
					}
				});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on resume picks up messages sent or received while ChatActivity was on top.
		conversationList.clear();
		conversationList.addAll(loadConversationsWithRecentChat(allContect));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * button的点击时间监听
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The top back button returns RESULT_OK without the unreadMsg extra that onBackPressed
		// adds.
		case R.id.top_back:
			// 后退按钮
			setResult(RESULT_OK);
			finish();
			break;

		// Opens the contact list with request code 2 and an empty bundle.
		case R.id.goContactsList:
			// 跳转到联系人列表
			newActivityForResult(ContactlistActivity.class, 2,
					new Bundle());
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequstComplete(String result) {
		// 100 is the success code: the fetched contacts are saved, the contact set is re-read from
		// CCApplication and the rows are rebuilt from it.
		ContactResult contactResult = JsonUtils.fromJson(result,
				ContactResult.class);
		switch (contactResult.getResultCode()) {
		case 100:
			ContactDao contactDao = new ContactDao(this);
			contactDao.saveContactList(contactResult);
			allContect = CCApplication.getInstance().getContact();
			conversationList.clear();
			conversationList
					.addAll(loadConversationsWithRecentChat(allContect));
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			// Any other code leaves the list as it was and shows the server's result info as a
			// toast.
			DataUtil.getToast(contactResult.getResultInfo());
			break;
		}
	}

	/**
	 * Nothing to undo on cancel, since the list is only changed on completion.
	 */
	@Override
	public void onRequstCancelled() {
	}
}
