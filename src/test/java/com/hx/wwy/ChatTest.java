/*
 * Tests contacts and chat. Each test logs in against the server, runs the chat login service the
 * app queued, then reaches the contact list or a conversation from the 聊天 screen. chats() is the
 * shared entry point: login, the service start, then a refresh whose contact fetch is awaited
 * before any row is read. Checks read rows the adapters build, feed incoming messages through the
 * chat manager singleton, and hand results between screens through the shadows' result intents.
 */
package com.hx.wwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.hx.wwy.bean.ContactList;
import com.hx.wwy.service.ChatLoginService;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Contacts and chat, as the teacher 王老师, whose class 一年级1班 has the parent 李家长. */
public class ChatTest extends AppTestCase {

	static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	static ChatHistoryActivity teacherChats() throws Exception {
		// 13800000001 is the teacher account, so login must land on the teacher home.
		return chats("13800000001", TeacherMainActivity.class);
	}

	/** Logs in, runs the chat login the app starts, opens 聊天 and pulls the contacts from the server. */
	static ChatHistoryActivity chats(String phone, Class<? extends Activity> homeScreen) throws Exception {
		Activity home = login(phone, "123456", homeScreen);
		// The app's service start is only recorded, so the test builds the service from that
		// intent and runs onCreate and onStartCommand itself, with no flags and start id 1.
		Robolectric.buildService(ChatLoginService.class, startedService(ChatLoginService.class)).create().startCommand(0, 1);
		return chats(home);
	}

	/** Opens 聊天 from the home screen and pulls the contacts from the server. */
	static ChatHistoryActivity chats(Activity home) throws Exception {
		click(home, R.id.home_chat_btn);
		ChatHistoryActivity chats = (ChatHistoryActivity) next(home, ChatHistoryActivity.class);
		// onRefresh is called directly instead of through a pull gesture. The wait below lasts
		// until the fetched contacts reach the application's contact list.
		chats.onRefresh();
		waitFor(() -> CCApplication.getInstance().getContact().getContactList().size() > 0);
		return chats;
	}

	static Activity contacts(Activity chats) throws Exception {
		click(chats, R.id.goContactsList);
		return next(chats, ContactlistActivity.class);
	}

	/** 通讯录 from the chats, then the row at the position. */
	static Activity contact(Activity chats, int position, Class<? extends Activity> opens) throws Exception {
		Activity contacts = contacts(chats);
		((ListView) contacts.findViewById(R.id.list)).performItemClick(null, position, position);
		return next(contacts, opens);
	}

	static void send(Activity chat, String text) {
		type(chat, R.id.chat_input_et, text);
		click(chat, R.id.chat_send_btn);
	}

	@Test
	public void classMembersSortedWithGroupFirstAndSpinnerSwitchesClass() throws Exception {
		Activity contacts = contacts(teacherChats());
		ListView list = (ListView) contacts.findViewById(R.id.list);
		// Row 0 is the group entry with its own header. Members follow under the first letter of
		// their name, so the one parent sits under L at row 1.
		assertEquals("群组", row(list, 0, R.id.contact_header_tv));
		assertEquals("L", row(list, 1, R.id.contact_header_tv));
		assertEquals("李家长", row(list, 1, R.id.contact_name_tv));

		assertEquals("一年级1班", text(contacts, R.id.title2_spinner));
		contacts.findViewById(R.id.title2_spinner).performClick();
		PopupWindow popup = app().getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.spinner_lv)).performItemClick(null, 1, 1);
		assertEquals("二年级1班", text(contacts, R.id.title2_spinner));
		assertEquals("groupc3", ((ContactList) list.getItemAtPosition(0)).getGroupId());
		// That class shows only its group row (groupc3) and no members.
		assertEquals(1, list.getCount());
	}

	@Test
	public void detailOpensChatWhereSentTextStaysUntilDeleted() throws Exception {
		Activity detail = contact(teacherChats(), 1, ContactDetailActivity.class);
		assertEquals("李家长", text(detail, R.id.contact_detail_name_tv));
		assertEquals("13900000001", text(detail, R.id.contact_detail_phone_tv));
		click(detail, R.id.contact_detail_chat_btn);
		Activity chat = next(detail, ChatActivity.class);
		assertEquals("李家长", text(chat, R.id.title_tv));
		// The chat login run in chats() has signed the chat manager in as hxt1.
		assertEquals("hxt1", EMChatManager.getInstance().getCurrentUser());
		// Blank text is sent first; after reopening, only one message is counted, so it is not
		// kept.
		send(chat, "  ");
		send(chat, "明天家长会");
		assertEquals("我", row((ListView) chat.findViewById(R.id.chat_list), 0, android.R.id.text1));

		// A second ChatActivity built from the same intent shows the stored conversation, which
		// proves the message was kept and not only drawn.
		Activity again = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get();
		ListView list = (ListView) again.findViewById(R.id.chat_list);
		assertEquals(1, list.getCount());
		assertEquals("明天家长会", row(list, 0, android.R.id.text2));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// peek leaves the intent queued so next() can still take it, and the peeked intent is the
		// one the menu's result must be handed back against.
		Intent opened = shadowOf(again).peekNextStartedActivityForResult().intent;
		Activity menu = next(again, ContextMenuDialog.class);
		click(menu, R.id.delete_message_tv);
		// The menu's result reaches the chat screen, which deletes the message; the list held from
		// before then counts no rows.
		shadowOf(again).receiveResult(opened, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		assertEquals(0, list.getCount());
	}

	@Test
	public void parentChatsWithTheHeadTeacherOfTheChildsClass() throws Exception {
		// 13900000001 is the parent account, so login lands on the parents' home.
		ChatHistoryActivity chats = chats("13900000001", ParentsMainActivity.class);
		Activity screen = contacts(chats);
		ListView contacts = (ListView) screen.findViewById(R.id.list);
		// A parent's list starts with the child's class group.
		assertEquals("1班", ((ContactList) contacts.getItemAtPosition(0)).getGroupName());
		assertEquals("王老师", row(contacts, 1, R.id.contact_name_tv));
		contacts.performItemClick(null, 1, 1);
		Activity detail = next(screen, ContactDetailActivity.class);
		click(detail, R.id.contact_detail_chat_btn);
		Activity chat = next(detail, ChatActivity.class);
		assertEquals("王老师", text(chat, R.id.title_tv));
		send(chat, "老师好");
		assertEquals("老师好", row((ListView) chat.findViewById(R.id.chat_list), 0, android.R.id.text2));
	}

	@Test
	public void historyNewestFirstWithUnreadAndSwipeDeleteRemoves() throws Exception {
		ChatHistoryActivity chats = teacherChats();
		send(contact(chats, 0, ChatActivity.class), "周五春游");
		// The main looper's clock moves on a minute, and whatever was scheduled within it runs
		// before the reply arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// The reply from hxp1 to hxt1 enters through the chat manager singleton, as an incoming
		// message would.
		EMChatManager.getInstance().receiveMessage(new EMMessage(EMMessage.Type.TXT, EMMessage.ChatType.Chat, "hxp1",
				"hxt1", "收到，谢谢老师"));
		final ListView list = (ListView) chats.findViewById(R.id.list);
		// Two conversations: the group that got the sent text and the parent who replied.
		waitFor(() -> list.getCount() == 2);
		// the chat SDK's notification and the screen's own sound and vibration, each with an icon the platform requires
		assertEquals(2, PushTest.notifications().size());
		for (Notification n : PushTest.notifications()) {
			assertNotEquals(0, n.icon);
		}
		assertEquals("李家长", row(list, 0, R.id.chat_history_name_tv));
		assertEquals("收到，谢谢老师", row(list, 0, R.id.chat_history_message_tv));
		// The reply was not opened, so the parent's row counts one unread.
		assertEquals("1", row(list, 0, R.id.chat_history_unread_tv));
		assertEquals("周五春游", row(list, 1, R.id.chat_history_message_tv));

		// Idling lets the list lay out its children, so getChildAt(0) returns the first row.
		shadowOf(Looper.getMainLooper()).idle();
		View first = list.getChildAt(0);
		// The drag crosses the first row at its vertical middle. The popup it opens is then
		// tapped, which deletes that conversation.
		MessageTest.swipe(list, 300, first.getTop() + first.getHeight() / 2f, -200, 0);
		app().getLatestPopupWindow().getContentView().performClick();
		assertEquals(1, list.getCount());
		// Only the group conversation is left.
		assertEquals("1班", row(list, 0, R.id.chat_history_name_tv));
	}

	@Test
	public void chosenClassMembersReturnToCaller() throws Exception {
		Activity home = login("13800000001", "123456", TeacherMainActivity.class);
		click(home, R.id.home_choose_contact_btn);
		Activity choose = next(home, ChooseContactActivity.class);
		final ListView list = (ListView) choose.findViewById(R.id.list);
		waitFor(() -> list.getCount() > 1);
		assertEquals("李家长", row(list, 1, R.id.choose_contact_name_tv));
		// Clicks the view the adapter builds for row 0, the row above the first member.
		list.getAdapter().getView(0, null, list).performClick();
		click(choose, R.id.identification_submit);

		Intent result = shadowOf(choose).getResultIntent();
		// The submit finishes the screen with RESULT_OK and the class choice as extras.
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertEquals("1", result.getStringExtra("check"));
		assertEquals("groupc1", result.getStringExtra("id"));
		assertEquals("一年级1班", result.getStringExtra("selectedClassName"));
		// contactList holds as many entries as the list has rows.
		assertEquals(list.getCount(), ((ArrayList<?>) result.getSerializableExtra("contactList")).size());
	}
}
