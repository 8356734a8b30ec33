/*
 * Tests how the app reacts to push messages and chat events under Robolectric. Each test logs in
 * through the base class and hands a custom message straight to the handler registered on
 * PushAgent, so the app's own handler runs. The extra "type" picks the reaction: 2 stores areas, 3
 * contacts, 4 schools, 1 checks the version, 5 and 100 log in again, and 101 records an unread
 * count. Chat messages and a sign-in elsewhere come from the EMChatManager stub's receiveMessage
 * and connectionConflict. Results are read from the DAOs, the member info, the notification
 * manager's shadow and the broadcasts sent.
 */
package com.hx.wwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.dao.AreaDao;
import com.hx.wwy.dao.ContactDao;
import com.hx.wwy.dao.SchoolDao;
import com.hx.wwy.service.TempUmService;
import com.hx.wwy.util.BadgeUtil;
import com.hx.wwy.util.PreferenceUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class PushTest extends AppTestCase {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Delivers a custom message the way the push SDK does. */
	private static void push(String type) throws Exception {
		// Only "type" changes between tests; the title, text and id "hxp1" stay the same, so a
		// reaction can depend on nothing else in the message.
		PushAgent.getInstance(app()).getMessageHandler().dealWithCustomMessage(app(), new UMessage(new JSONObject(
				"{\"title\":\"新消息\",\"text\":\"有一条新通知\",\"extra\":{\"type\":\"" + type + "\",\"id\":\"hxp1\"}}")));
	}

	static List<Notification> notifications() {
		// Robolectric's shadow keeps each posted notification instead of showing it, so tests can
		// read its defaults and content intent.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void refreshMessagesStoreAreasContactsAndSchools() throws Exception {
		login("13800000001", "123456", TeacherMainActivity.class);
		// Each push is awaited before the next, so a timeout points at the one type whose data
		// never arrived.
		push("2");
		waitFor(() -> new AreaDao(app()).getAreaList().size() > 0);
		push("3");
		waitFor(() -> new ContactDao(app()).getContactAll().getContactList().size() > 0);
		push("4");
		// Exactly 3 schools, the same count StartTest expects after the splash screen stores them.
		waitFor(() -> new SchoolDao(app()).getSchoolList().size() == 3);
	}

	@Test
	public void versionMessageOffersNewerVersionOnly() throws Exception {
		login("13800000001", "123456", TeacherMainActivity.class);
		push("1");
		// The update flag turning "0" marks the first type-1 push as handled, and with the
		// installed version current no alert may be shown.
		waitFor(() -> "0".equals(CCApplication.getInstance().getMemberInfo().getUpdateFlag()));
		assertEquals(null, alertShown());
		// A versionCode of 0 in the shadow package info makes any offered version newer, so the
		// second type-1 push must raise the alert.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
		push("1");
		alert();
	}

	/** Waits until the login again that a push starts has answered. */
	private static void loggedInAgain(String type) throws Exception {
		// The wait compares by identity, so it ends once the app has stored a new LoginResult
		// object, even one with the same content.
		final LoginResult before = CCApplication.getInstance().getMemberInfo();
		push(type);
		waitFor(() -> CCApplication.getInstance().getMemberInfo() != before);
	}

	@Test
	public void loginMessageKeepsTheSessionForTheNextRequest() throws Exception {
		Activity home = login("13800000001", "123456", TeacherMainActivity.class);
		loggedInAgain("5");
		// The chat request goes out after the repeated login, so it only passes if that login kept
		// the session usable.
		ChatTest.chats(home);
	}

	@Test
	public void newMessageNotifiesOpeningHomeThenLogsInAgain() throws Exception {
		login("13800000001", "123456", TeacherMainActivity.class);
		loggedInAgain("100");
		Notification n = notifications().get(0);
		// Both flags must be set and nothing else, so a notification that also set, say, the
		// default lights would fail this equality.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		// getSavedIntent returns the Intent the PendingIntent wraps, so the tap target is checked
		// without sending it.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(TeacherMainActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void notificationsTurnedOffInSettingsShowNone() throws Exception {
		Activity home = login("13800000001", "123456", TeacherMainActivity.class);
		click(home, R.id.home_mine_btn);
		Activity mine = next(home, TeacherMineActivity.class);
		click(mine, R.id.teacher_mine_set_rl);
		Activity settings = next(mine, SettingActivity.class);
		click(settings, R.id.myset_message_btn);
		push("100");
		push("101");
		// A chat message is sent both before and after onCreate runs again, so turning
		// notifications off must outlast a restart and not only live in the running chat options.
		chatMessage();
		CCApplication.getInstance().onCreate(); // the app started again
		chatMessage();
		toast();
		assertTrue(notifications().isEmpty());
		// The unread count is still recorded while nothing is shown.
		assertTrue(PreferenceUtils.getInstance(app()).getMessageCount());
	}

	private static void chatMessage() {
		EMChatManager.getInstance().receiveMessage(new EMMessage(EMMessage.Type.TXT, EMMessage.ChatType.Chat, "hxp1", "hxt1", "你好"));
	}

	@Test
	public void unreadMessageSetsCountAndBadge() throws Exception {
		login("13900000001", "123456", ParentsMainActivity.class);
		push("101");
		waitFor(() -> !notifications().isEmpty());
		assertTrue(PreferenceUtils.getInstance(app()).getMessageCount());
		// Index 0 requires the badge update to be the first broadcast the app sent in this test;
		// the expected count of 1 matches the single type-101 push.
		Intent badge = shadowOf(app()).getBroadcastIntents().get(0);
		assertEquals(BadgeUtil.ACTION_BADGE_COUNT_UPDATE, badge.getAction());
		assertEquals(1, badge.getIntExtra("badge_count", 0));
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(ParentsMainActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void chatMessageNotifiesAndConflictReturnsToLogin() throws Exception {
		Activity home = login("13900000001", "123456", ParentsMainActivity.class);
		EMChatManager.getInstance().receiveMessage(
				new EMMessage(EMMessage.Type.TXT, EMMessage.ChatType.Chat, "hxt1", "hxp1", "你好"));
		waitFor(() -> !notifications().isEmpty());
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		// ChatActivity comes from the app's OnNotificationClickListener, because the stub opens
		// the launcher only when that listener returns null.
		assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());

		EMChatManager.getInstance().connectionConflict();
		Intent login = shadowOf(app()).getNextStartedActivity();
		// Started activities are queued in order, so earlier ones such as the chat screen are
		// skipped until LoginActivity comes up; if it never started, the loop ends on null and
		// assertNotNull fails.
		while (login != null && !LoginActivity.class.getName().equals(login.getComponent().getClassName())) {
			login = shadowOf(app()).getNextStartedActivity();
		}
		assertNotNull(login);
		assertTrue(login.getBooleanExtra("conflict", false));
		assertTrue(home.isFinishing());
		assertEquals(null, CCApplication.getInstance().getMemberInfo());
	}

	@Test
	public void deviceTokenIsSavedForTheLoggedInUser() throws Exception {
		login("13800000001", "123456", TeacherMainActivity.class);
		// create() runs only onCreate with the started intent, so the service must begin the work
		// that ends in stopSelf there.
		final ServiceController<TempUmService> service = Robolectric.buildService(TempUmService.class, startedService(TempUmService.class)).create();
		// The 45 s limit leaves 15 s past the first try at 30 s.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 45000); // its first try comes after 30 s
		assertNotEquals(null, PushAgent.getInstance(app()));
	}
}
