/*
 * Stand-in for the Easemob chat SDK's chat manager. Its chat server can't be had, so login and
 * logout are local and each user's conversations are kept on the device: in memory and in the
 * app's database easemob_chat.db. What the server would do is done by receiveMessage (an incoming
 * message: stored, broadcast on getNewMessageBroadcastAction(), notified) and connectionConflict
 * (the account signed in elsewhere).
 */
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EMChatManager {

	private static final int NOTIFICATION_ID = 0x3e3;

	private static EMChatManager instance = new EMChatManager(null);

	private final Context context;

	private final SQLiteDatabase db;

	private EMChatOptions options = new EMChatOptions();

	private final List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	private String user = "";

	private EMChatManager(Context context) {
		this.context = context;
		db = context == null ? null : context.openOrCreateDatabase("easemob_chat.db", Context.MODE_PRIVATE, null);
		if (db != null) {
			db.execSQL("CREATE TABLE IF NOT EXISTS message (owner TEXT, msgId TEXT, conversation TEXT, chatType TEXT,"
					+ " type TEXT, sender TEXT, receiver TEXT, time INTEGER, unread INTEGER, body TEXT)");
			load();
		}
	}

	static void init(Context context) {
		if (instance != null && instance.db != null) {
			instance.db.close();
		}
		instance = new EMChatManager(context);
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void setChatOptions(EMChatOptions options) {
		this.options = options;
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	/**
	 * Any non-empty name and password succeeds, and onSuccess and onConnected run on the caller's
	 * thread before login returns; the Easemob SDK checks the credentials with its server and
	 * answers later from its own thread.
	 */
	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			callback.onError(-1, "username or password is empty");
			return;
		}
		user = username;
		load();
		callback.onSuccess();
		for (ConnectionListener listener : new ArrayList<ConnectionListener>(connectionListeners)) {
			listener.onConnected();
		}
	}

	public void logout() {
		user = "";
		load();
	}

	/** What the server does when this account signs in on another device. */
	public void connectionConflict() {
		for (ConnectionListener listener : new ArrayList<ConnectionListener>(connectionListeners)) {
			listener.onDisConnected("conflict");
		}
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public EMMessage getMessage(String msgId) {
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				for (EMMessage message : conversation.messages) {
					if (message.msgId.equals(msgId)) {
						return message;
					}
				}
			}
		}
		return null;
	}

	/** Removes the conversation with its messages; both flags are ignored here. */
	public void deleteConversation(String username, boolean isGroup, boolean flag) {
		conversations.remove(username);
		db.delete("message", "owner = ? AND conversation = ?", new String[] { user, username });
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + context.getPackageName();
	}

	/**
	 * What the server does when a message reaches this user: it is stored unread in its
	 * conversation (the sender's, or the group's), announced in an ordered broadcast with the
	 * extras "from" and "msgid", and notified when the options enable notifications.
	 */
	public void receiveMessage(EMMessage message) {
		message.unread = true;
		save(message);
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.putExtra("from", message.from);
		intent.putExtra("msgid", message.msgId);
		context.sendOrderedBroadcast(intent, null);
		if (options.notificationEnable) {
			notify(message);
		}
	}

	/** The signed-in user's name, empty before login. */
	public String getCurrentUser() {
		return user;
	}

	/** The conversation with this user or group, made empty when there is none yet. */
	public EMConversation getConversation(String username, boolean isGroup) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username, isGroup);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/**
	 * Sends a message of this user: it is stored read in its conversation. Without the chat
	 * server it reaches no other device.
	 */
	public void sendMessage(EMMessage message) {
		save(message);
	}

	void removeMessage(String msgId) {
		db.delete("message", "owner = ? AND msgId = ?", new String[] { user, msgId });
	}

	void markRead(String conversation) {
		db.execSQL("UPDATE message SET unread = 0 WHERE owner = ? AND conversation = ?", new Object[] { user,
				conversation });
	}

	private void notify(EMMessage message) {
		int users = 0;
		int unread = 0;
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				int count = conversation.getUnreadMsgCount();
				users += count > 0 ? 1 : 0;
				unread += count;
			}
		}
		OnMessageNotifyListener words = options.notifyListener;
		Intent intent = options.notificationClickListener == null ? null
				: options.notificationClickListener.onNotificationClick(message);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(
					context.getPackageName());
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(words == null ? context.getApplicationInfo().icon : words.onSetSmallIcon(message))
				.setContentTitle(words == null ? context.getApplicationInfo().loadLabel(context.getPackageManager())
						: words.onSetNotificationTitle(message))
				.setTicker(words == null ? message.from : words.onNewMessageNotify(message))
				.setContentText(words == null ? message.from : words.onLatestMessageNotify(message, users, unread))
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setDefaults((options.noticeBySound ? Notification.DEFAULT_SOUND : 0)
						| (options.noticedByVibrate ? Notification.DEFAULT_VIBRATE : 0))
				.setAutoCancel(true);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID,
				builder.build());
	}

	private void load() {
		conversations.clear();
		Cursor cursor = db.rawQuery("SELECT msgId, chatType, type, sender, receiver, time, unread, body FROM message"
				+ " WHERE owner = ? ORDER BY time", new String[] { user });
		while (cursor.moveToNext()) {
			EMMessage message = new EMMessage(EMMessage.Type.valueOf(cursor.getString(2)),
					EMMessage.ChatType.valueOf(cursor.getString(1)), cursor.getString(3), cursor.getString(4),
					cursor.getString(7));
			message.msgId = cursor.getString(0);
			message.msgTime = cursor.getLong(5);
			message.unread = cursor.getInt(6) == 1;
			add(message);
		}
		cursor.close();
	}

	private void save(EMMessage message) {
		db.execSQL("INSERT INTO message VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { user, message.msgId,
				conversationId(message), message.chatType.name(), message.type.name(), message.from, message.to,
				message.msgTime, message.unread ? 1 : 0, message.text });
		add(message);
	}

	private void add(EMMessage message) {
		getConversation(conversationId(message), message.chatType == EMMessage.ChatType.GroupChat).messages.add(message);
	}

	private String conversationId(EMMessage message) {
		if (message.chatType == EMMessage.ChatType.GroupChat) {
			return message.to;
		}
		return user.equals(message.from) ? message.to : message.from;
	}
}
