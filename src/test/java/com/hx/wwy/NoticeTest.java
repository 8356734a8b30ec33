/*
 * Drives the notice, homework, calendar, class-news and growth-record screens end to end under
 * Robolectric. Each test signs a teacher or parent in through home() and then walks screens with
 * the base class's go, open and click helpers. Publishing flows share publishNotice, addPicture,
 * pick and back: a form opened from a list is filled in and submitted, the test waits for it to
 * finish, and its result is handed back to the opener before the opener is checked. Tests that cut
 * the network hold background uploads in a PausedExecutorService, so the network can drop between
 * the tap and the upload. Topics carry a System.nanoTime() suffix so their rows can be told apart
 * from notices published earlier.
 */
package com.hx.wwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.hx.wwy.util.BadgeUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class NoticeTest extends AppTestCase {

	/**
	 * The two accounts the tests sign in with. home() compares only against TEACHER, so any other
	 * phone lands on the parent main screen.
	 */
	static final String TEACHER = "13800000001", PARENT = "13900000001";

	/** Logs in on a phone (it has a device id; the last user logs out first) and returns the home screen. */
	static Activity home(String phone) throws Exception {
		// Tests switch accounts partway through, for example a teacher publishes and then a parent
		// reads. The null check skips logout when nobody is signed in.
		if (CCApplication.getInstance().getMemberInfo() != null) {
			CCApplication.getInstance().logout();
		}
		setDeviceId();
		return login(phone, "123456", phone.equals(TEACHER) ? TeacherMainActivity.class : ParentsMainActivity.class);
	}

	/** Hands a finished screen's result back to the screen that opened it. */
	static void back(Activity to, ActivityController<?> c) {
		// receiveResult needs three things from the child: the intent that started it, its result
		// code and its result intent. Idling the main looper afterwards runs anything the opener
		// posted, before the caller checks the screen.
		shadowOf(to).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new picture on the device, chosen in the picker that the screen has opened. */
	static void pick(Activity from) throws Exception {
		// mkdirs makes sure the public Pictures folder exists, and the nanoTime file name makes
		// each call add a new file, so the picker's grid always has an entry at position 0. The
		// three bytes are only content for the file.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		Files.write(new File(dir, "p" + System.nanoTime() + ".png").toPath(), new byte[] { 1, 2, 3 });
		ActivityController<SelectImageActivity> picker = open(from, SelectImageActivity.class);
		((AdapterView<?>) picker.get().findViewById(R.id.select_image_gv)).performItemClick(null, 0, 0);
		// Cell 0 is chosen before submit. back() then hands the picker's result to the screen that
		// opened it.
		click(picker.get(), R.id.identification_submit);
		back(from, picker);
	}

	/** Picks a picture through the grid's last cell, the one that adds pictures. */
	static void addPicture(Activity a, int grid) throws Exception {
		// The cell is built through getView with no recycled view instead of being taken from the
		// laid-out grid. Its pic_add_iv is tapped on that freshly built view.
		AdapterView<?> g = (AdapterView<?>) a.findViewById(grid);
		g.getAdapter().getView(g.getCount() - 1, null, g).findViewById(R.id.pic_add_iv).performClick();
		pick(a);
	}

	/**
	 * Returns the latest toast once the form reports it is finishing, so callers can assert the
	 * success message. A form that stays open leaves the outcome to waitFor.
	 */
	static String publish(Activity p, int submit) throws Exception {
		click(p, submit);
		waitFor(p::isFinishing);
		return toast();
	}

	/**
	 * The content is "内容" plus the topic, which the parent test later matches on the detail
	 * screen. The success toast is asserted before back(), so the list receives a result only
	 * after a confirmed publish.
	 */
	static void publishNotice(Activity list, String topic, boolean picture) throws Exception {
		click(list, R.id.add_notice_btn);
		ActivityController<PublishNoticeActivity> p = open(list, PublishNoticeActivity.class);
		type(p.get(), R.id.publish_notice_title_edt, topic);
		type(p.get(), R.id.publish_notice_content_edt, "内容" + topic);
		if (picture) {
			addPicture(p.get(), R.id.choose_upload_image_gv);
		}
		assertEquals("发布成功", publish(p.get(), R.id.identification_submit));
		back(list, p);
	}

	/**
	 * Waits until row 0's title equals the topic, which shows the newest notice is listed first,
	 * and returns the list for further checks.
	 */
	static ListView firstRowIs(Activity a, String topic) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.teacher_notification_lv);
		waitFor(() -> lv.getCount() > 0 && topic.equals(row(lv, 0, R.id.notification_title_tv)));
		return lv;
	}

	/**
	 * Signs the parent in and walks from home to the more screen and then to notices, returning
	 * the notices screen.
	 */
	static Activity parentNotices() throws Exception {
		return go(go(home(PARENT), R.id.home_more_btn, ParentsMoreActivity.class), R.id.parent_more_notice_tv,
				ParentsNoticeActivity.class);
	}

	@Test
	public void teacherPublishesNoticeWithPictureSeenByTheClassOnly() throws Exception {
		// The remainder keeps the topic short while still differing from notices left by earlier
		// runs.
		String topic = "通知" + System.nanoTime() % 100000;
		Activity list = go(home(TEACHER), R.id.home_notice_btn, TeacherNoticeActivity.class);
		publishNotice(list, topic, true);
		firstRowIs(list, topic);
		// The class spinner's list is the content of the application's latest popup window. Item 1
		// picks the second class, which the test expects to be empty: no rows, the no-message view
		// shown and the add button hidden.
		click(list, R.id.title2_spinner);
		((AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.spinner_lv)).performItemClick(null, 1, 1);
		waitFor(() -> list.findViewById(R.id.tv_no_message).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) list.findViewById(R.id.teacher_notification_lv)).getCount());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.add_notice_btn).getVisibility());
		// The parent of the first class sees the notice at the top of the list, so the notice
		// reached its own class but not the other one.
		firstRowIs(parentNotices(), topic);
	}

	@Test
	public void parentPagesNoticesOpensOneWithItsPictureAndUnreadMarkClears() throws Exception {
		Activity list = go(home(TEACHER), R.id.home_notice_btn, TeacherNoticeActivity.class);
		// Publishes 21 notices, 0 to 20, one more than a page of 20. The parent's first page then
		// runs from 第20条 down to 第1条, and the next page starts with 第0条. Only the last notice
		// carries a picture.
		for (int i = 0; i <= 20; i++) {
			publishNotice(list, "第" + i + "条", i == 20);
		}
		Activity home = home(PARENT);
		// A custom push message of type 101 goes straight through the push agent's message
		// handler. The more screen's unread mark is then checked against it.
		PushAgent.getInstance(home).getMessageHandler().dealWithCustomMessage(home,
				new UMessage(new JSONObject("{\"extra\":{\"type\":\"101\"}}")));
		click(home, R.id.home_more_btn);
		ActivityController<ParentsMoreActivity> more = open(home, ParentsMoreActivity.class);
		assertEquals(View.VISIBLE, more.get().findViewById(R.id.unread_more_notice_iv).getVisibility());
		ParentsNoticeActivity notices = go(more.get(), R.id.parent_more_notice_tv, ParentsNoticeActivity.class);
		ListView lv = firstRowIs(notices, "第20条");
		assertEquals(20, lv.getCount());
		// Of all broadcasts sent, the last badge update is kept, because reduce always keeps the
		// later element. The count must be 0 after the notices open. The default of -1 makes a
		// missing extra fail the check.
		Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(b -> BadgeUtil.ACTION_BADGE_COUNT_UPDATE.equals(b.getAction())).reduce((a, b) -> b).get();
		assertEquals(0, badge.getIntExtra("badge_count", -1));
		loadMore(notices);
		waitFor(() -> lv.getCount() > 20);
		assertEquals("第0条", row(lv, 20, R.id.notification_title_tv));
		// Refreshing drops the loaded second page, so the count returns to 20.
		notices.onRefresh();
		waitFor(() -> lv.getCount() == 20);
		// Row 0 is 第20条, the only notice with a picture. Its detail grid therefore holds one
		// picture, and the viewer opened from it shows "1 / 1".
		lv.performItemClick(null, 0, 0);
		NoticeDetailActivity detail = open(notices, NoticeDetailActivity.class).get();
		waitFor(() -> "内容第20条".equals(text(detail, R.id.notice_detail_content_tv)));
		AdapterView<?> pics = (AdapterView<?>) detail.findViewById(R.id.notice_detail_pic_gv);
		assertEquals(1, pics.getCount());
		pics.getAdapter().getView(0, null, pics).findViewById(R.id.notice_detail_pic_iv).performClick();
		assertEquals("1 / 1", text(open(detail, ImageViewerActivity.class).get(), R.id.count_image));
		// Pausing and resuming puts the more screen through onResume again, so its unread mark is
		// read after the notice has been opened.
		more.pause().resume();
		assertEquals(View.INVISIBLE, more.get().findViewById(R.id.unread_more_notice_iv).getVisibility());
	}

	/** Lifts a finger at the bottom of the list's scroll view: the list loads its next page. */
	static void loadMore(Activity a) {
		// Scrolling to the child's measured height puts the view at its bottom. The up event is
		// built at time 0 and point (0,0), and only its action is used.
		ScrollView sv = (ScrollView) a.findViewById(R.id.load_scroll);
		sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight());
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void teacherLoadsTheRestOfTheNoticesAfterPublishing() throws Exception {
		// end is the toast the list shows when no further page exists.
		String tag = "更多" + System.nanoTime() % 100000, end = "已经到底了";
		Activity list = go(home(TEACHER), R.id.home_notice_btn, TeacherNoticeActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.teacher_notification_lv);
		// Either outcome ends the wait, since the teacher's class may start with no notices at
		// all.
		waitFor(() -> lv.getCount() > 0 || list.findViewById(R.id.tv_no_message).getVisibility() == View.VISIBLE);
		// Tops the list up to one page of 20, starting from the current count. For example, with 7
		// shown, tag+7 through tag+19 are published, 13 notices in all.
		for (int i = lv.getCount(); i < 20; i++) {
			publishNotice(list, tag + i, false);
			firstRowIs(list, tag + i);
		}
		// before copies shown into a final local because the lambda cannot read the changing loop
		// variable. The loop stops once a load adds no rows, that is, once the end toast appears
		// instead.
		int shown; // every notice shown: the list is at its last page
		do {
			shown = lv.getCount();
			loadMore(list);
			final int before = shown;
			waitFor(() -> lv.getCount() > before || end.equals(toast()));
		} while (lv.getCount() > shown);
		// With every page loaded, one more notice resets the list to a first page of exactly 20
		// with the new notice on top. Loading more must then go past 20 again, which shows that
		// paging restarted from page one.
		publishNotice(list, tag, false);
		assertEquals(20, firstRowIs(list, tag).getCount());
		loadMore(list);
		waitFor(() -> lv.getCount() > 20);
	}

	@Test
	public void givenClassUntickedAndTickedAgainIsNamedOnce() throws Exception {
		Activity list = go(home(TEACHER), R.id.home_notice_btn, TeacherNoticeActivity.class);
		PublishNoticeActivity p = go(list, R.id.add_notice_btn, PublishNoticeActivity.class);
		// The form opens with the teacher's class already chosen.
		assertEquals("一年级 1班", text(p, R.id.show_choose_class_name));
		click(p, R.id.choose_class_name_tv);
		ActivityController<PublishChooseClassActivity> choose = open(p, PublishChooseClassActivity.class);
		AdapterView<?> classes = (AdapterView<?>) choose.get().findViewById(R.id.choose_class_name_lv);
		// The row view is built once and its tick tapped twice, first unticking and then ticking
		// again. Submitting with nothing ticked must be refused with a toast and keep the chooser
		// open.
		View tick = classes.getAdapter().getView(0, null, classes).findViewById(R.id.publish_class_check);
		tick.performClick();
		click(choose.get(), R.id.identification_submit);
		assertEquals("您还没有选择班级，请先选择班级", toast());
		tick.performClick();
		// drawn again, as after scrolling, the row still shows its tick
		ImageView again = (ImageView) classes.getAdapter().getView(0, null, classes).findViewById(R.id.publish_class_check);
		// photo_choose_bg_s is the drawable the rebuilt row must show while it is ticked.
		assertEquals(R.drawable.photo_choose_bg_s, shadowOf(again.getDrawable()).getCreatedFromResId());
		click(choose.get(), R.id.identification_submit);
		click(choose.get(), R.id.identification_submit); // a double tap names it once too
		back(p, choose);
		// The class still appears exactly once in the label, despite the re-tick and the double
		// submit.
		assertEquals("一年级 1班", text(p, R.id.show_choose_class_name));
	}

	/** Taps submit, and the network goes while the form's pictures upload; returns the network it had. */
	static NetworkInfo submitWhileNetworkGoes(Activity form) {
		// The held executor queues every AsyncTask the submit tap starts instead of running it.
		// The network is removed, the override is cleared so later tasks run normally, and runAll
		// then runs the queued upload with no network.
		PausedExecutorService held = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(held);
		click(form, R.id.identification_submit);
		NetworkInfo wifi = network(form, null);
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.runAll();
		return wifi;
	}

	@Test
	public void noticeListsOpenedOfflineLoadTheirFirstPageAtTheBottom() throws Exception {
		// The remainder keeps the topic short while telling it apart from earlier notices.
		String topic = "离线" + System.nanoTime() % 100000;
		Activity home = home(TEACHER);
		publishNotice(go(home, R.id.home_notice_btn, TeacherNoticeActivity.class), topic, false);
		// The network is cut only while the list opens, so its first load has nothing to show.
		// Once the network is restored, a lift at the bottom must load the first page with the new
		// notice on top.
		NetworkInfo wifi = network(home, null);
		Activity list = go(home, R.id.home_notice_btn, TeacherNoticeActivity.class);
		network(home, wifi);
		loadMore(list);
		firstRowIs(list, topic);
		Activity more = go(home(PARENT), R.id.home_more_btn, ParentsMoreActivity.class);
		// The same check for the parent's notices: the network is cut on the more screen before
		// the notices open.
		network(more, null);
		Activity notices = go(more, R.id.parent_more_notice_tv, ParentsNoticeActivity.class);
		network(more, wifi);
		loadMore(notices);
		firstRowIs(notices, topic);
	}

	/** The names on the not-read list of the teacher's newest notice. */
	static String notWatching(Activity list) throws Exception {
		((ListView) list.findViewById(R.id.teacher_notification_lv)).performItemClick(null, 0, 0);
		// Waiting for this suffix shows the unread count has loaded before the count label is
		// tapped to open the not-read screen.
		NoticeDetailActivity detail = open(list, NoticeDetailActivity.class).get();
		waitFor(() -> text(detail, R.id.notice_detail_unread_tv).endsWith("位家长未查看"));
		AdapterView<?> grid = (AdapterView<?>) go(detail, R.id.notice_detail_unread_tv, NotWatchActivity.class)
				.findViewById(R.id.notwatchparents_gridview);
		// The rows are read only after the grid has an adapter.
		waitFor(() -> grid.getAdapter() != null);
		// Each name is followed by a comma so callers can match a whole name plus ",". A grid with
		// no rows gives an empty string.
		String names = "";
		for (int i = 0; i < grid.getCount(); i++) {
			names += row(grid, i, R.id.notwatchparents_tv) + ",";
		}
		return names;
	}

	@Test
	public void teacherSeesParentsWhoHaveNotReadTheNotice() throws Exception {
		String topic = "未读" + System.nanoTime() % 100000;
		Activity list = go(home(TEACHER), R.id.home_notice_btn, TeacherNoticeActivity.class);
		publishNotice(list, topic, false);
		firstRowIs(list, topic);
		// The parent's name is on the not-read list before the parent opens the notice. After the
		// detail shows its topic and the teacher signs in again, the name must be gone.
		assertTrue(notWatching(list).contains("李家长,"));
		Activity parentList = parentNotices();
		firstRowIs(parentList, topic).performItemClick(null, 0, 0);
		NoticeDetailActivity read = open(parentList, NoticeDetailActivity.class).get();
		waitFor(() -> topic.equals(text(read, R.id.notice_detail_topic_tv)));
		Activity again = go(home(TEACHER), R.id.home_notice_btn, TeacherNoticeActivity.class);
		firstRowIs(again, topic);
		assertFalse(notWatching(again).contains("李家长,"));
	}

	/** Types the homework and publishes it once the screen shows the class's subjects. */
	static void publishHomework(Activity p, String content) throws Exception {
		// Publishing waits until the subject menu has at least one child view.
		waitFor(() -> ((ViewGroup) p.findViewById(R.id.linearLayoutMenu)).getChildCount() > 0);
		type(p, R.id.homework_edt, content);
		assertEquals("发布成功", publish(p, R.id.identification_submit));
	}

	/** The homework of the detail's last subject tab, once the tabs show. */
	static String lastSubjectsHomework(HomeWorkPDActivity detail) throws Exception {
		ViewGroup tabs = (ViewGroup) detail.findViewById(R.id.linearLayoutMenu);
		waitFor(() -> tabs.getChildCount() > 0);
		// The menu's first child holds the subject tabs. The last tab is clicked, and homework_tv
		// then shows that subject's homework.
		ViewGroup subjects = (ViewGroup) tabs.getChildAt(0);
		subjects.getChildAt(subjects.getChildCount() - 1).performClick();
		return text(detail, R.id.homework_tv);
	}

	static String today() {
		// The Chinese locale spells the weekday in Chinese before the date. Comparisons succeed
		// only when the screen formats its heading the same way.
		return new SimpleDateFormat("EEEE yyyy-MM-dd", Locale.CHINA).format(Calendar.getInstance().getTime());
	}

	@Test
	public void teacherPublishesTodaysHomeworkWithPictureAndItShowsForTheDay() throws Exception {
		String content = "作业" + System.nanoTime();
		HomeWorkActivity days = go(home(TEACHER), R.id.home_homework_btn, HomeWorkActivity.class);
		ListView lv = (ListView) days.findViewById(R.id.homework_lv);
		waitFor(() -> today().equals(text(days, R.id.homework_create_top_time_tv)));
		// Position 0 is tapped with id -1. An empty submit must then show the
		// empty_homework_content string.
		lv.performItemClick(null, 0, -1);
		ActivityController<HomeWorkPDActivity> add = open(days, HomeWorkPDActivity.class);
		click(add.get(), R.id.identification_submit);
		assertEquals(add.get().getString(R.string.empty_homework_content), toast());
		// On this form the picture grid has the id homework_lv.
		addPicture(add.get(), R.id.homework_lv);
		publishHomework(add.get(), content);
		back(days, add);
		// The test expects the new day's entry at row 1, carrying today's date.
		waitFor(() -> lv.getCount() > 1 && today().equals(row(lv, 1, R.id.homework_create_time_tv)));
		lv.performItemClick(null, 1, 1);
		HomeWorkPDActivity detail = open(days, HomeWorkPDActivity.class).get();
		assertEquals(content, lastSubjectsHomework(detail));
		// The detail's picture grid holds exactly the one picture that was added.
		assertEquals(1, ((AdapterView<?>) detail.findViewById(R.id.homework_lv)).getCount());
	}

	@Test
	public void failedHomeworkPictureUploadEndsItsProgressAndPublishingWorksAgain() throws Exception {
		String content = "重传" + System.nanoTime();
		PublishHomeWorkActivity form = go(home(TEACHER), R.id.home_publish_homework_btn, PublishHomeWorkActivity.class);
		waitFor(() -> ((ViewGroup) form.findViewById(R.id.linearLayoutMenu)).getChildCount() > 0);
		type(form, R.id.homework_edt, content);
		addPicture(form, R.id.homework_lv);
		// The upload fails without a network, so the error toast must show and the progress dialog
		// must be closed. With the network back and a new picture, publishing succeeds.
		NetworkInfo wifi = submitWhileNetworkGoes(form);
		assertEquals("上传错误,请稍后重试", toast());
		assertFalse(form.progressDialog.isShowing());
		network(form, wifi);
		addPicture(form, R.id.homework_lv);
		publishHomework(form, content);
	}

	@Test
	public void parentSeesTodaysHomeworkOfTheChildsClass() throws Exception {
		String content = "家长看" + System.nanoTime();
		publishHomework(go(home(TEACHER), R.id.home_publish_homework_btn, PublishHomeWorkActivity.class), content);
		HomeWorkActivity days = go(home(PARENT), R.id.home_homework_btn, HomeWorkActivity.class);
		waitFor(() -> today().equals(text(days, R.id.homework_create_top_time_tv)));
		((ListView) days.findViewById(R.id.homework_lv)).performItemClick(null, 0, -1);
		HomeWorkPDActivity detail = open(days, HomeWorkPDActivity.class).get();
		assertEquals(content, lastSubjectsHomework(detail));
	}

	@Test
	public void teacherChoosesACoursePointOnTheHomeworkFormAndItsContentShows() throws Exception {
		PublishHomeWorkActivity form = go(home(TEACHER), R.id.home_publish_homework_btn, PublishHomeWorkActivity.class);
		waitFor(() -> ((ViewGroup) form.findViewById(R.id.linearLayoutMenu)).getChildCount() > 0);
		click(form, R.id.homework_core_ll);
		ActivityController<BaseWebviewActivity> page = open(form, BaseWebviewActivity.class);
		WebView web = (WebView) page.get().findViewById(R.id.webview);
		String html = http(shadowOf(web).getLastLoadedUrl(), null);
		String id = CommunityTest.find("\"app://getCreditId=(\\w+)\"", html);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://getCreditId=" + id);
		assertEquals(id, shadowOf(page.get()).getResultIntent().getStringExtra("creditId"));
		back(form, page);
		// The text after that id's quote and closing bracket in the HTML is the point's content.
		// The form must show it once the result is delivered.
		String content = CommunityTest.find(id + "\">([^<]+)<", html);
		waitFor(() -> content.equals(text(form, R.id.homework_core_tv)));
	}

	/**
	 * Subtracting through Calendar handles month and year rollover: daysAgo 1 on the first of a
	 * month gives the previous month's last day. Calendar's month is zero-based, the same as the
	 * handler's month argument, and the view argument is null because the handler is called
	 * directly.
	 */
	static void pickDay(CalenderActivity calendar, int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		calendar.onSelectedDayChange(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void calendarShowsTheHomeworkOfThePickedDayOnly() throws Exception {
		String content = "日历" + System.nanoTime();
		Activity home = home(TEACHER);
		publishHomework(go(home, R.id.home_publish_homework_btn, PublishHomeWorkActivity.class), content);
		CalenderActivity calendar = go(home, R.id.home_homework_calendar_btn, CalenderActivity.class);
		ListView lv = (ListView) calendar.findViewById(R.id.calender_homework_lv);
		// The homework just published is expected in the list's last row for today.
		waitFor(() -> lv.getCount() > 0 && content.equals(row(lv, lv.getCount() - 1, R.id.calender_content_tv)));
		// Yesterday must show the empty view and no rows. Picking today again brings the homework
		// back.
		pickDay(calendar, 1);
		waitFor(() -> calendar.findViewById(R.id.tv_no_message).getVisibility() == View.VISIBLE);
		assertEquals(0, lv.getCount());
		pickDay(calendar, 0);
		waitFor(() -> lv.getCount() > 0 && content.equals(row(lv, lv.getCount() - 1, R.id.calender_content_tv)));
	}

	/** The server's log line that records what it stored with the given text. */
	static String stored(String what, String text) throws Exception {
		// Returns the first line of the server log that starts with the label and contains the
		// text. When no line matches it returns an empty string, which lets a caller assert that
		// something was never stored.
		return Files.lines(new File("target/server.log").toPath()).filter(l -> l.startsWith(what) && l.contains(text))
				.findFirst().orElse("");
	}

	@Test
	public void classNewsPageShowsItsTitle() throws Exception {
		Activity page = go(home(TEACHER), R.id.home_class_dynamic_btn, ClassDynamicActivity.class);
		assertEquals("班级动态", text(page, R.id.title_tv));
	}

	@Test
	public void teacherPublishesClassNewsWithPictureAndEmojiForTheChosenClass() throws Exception {
		String news = "news" + System.nanoTime();
		PublishClassdynamicActivity p = go(home(TEACHER), R.id.home_publish_dynamic_btn, PublishClassdynamicActivity.class);
		type(p, R.id.publish_classdynamic_content, news);
		click(p, R.id.identification_submit);
		assertEquals("请选择班级", toast());
		click(p, R.id.choose_class_name_tv);
		ActivityController<PublishChooseClassActivity> choose = open(p, PublishChooseClassActivity.class);
		AdapterView<?> classes = (AdapterView<?>) choose.get().findViewById(R.id.choose_class_name_lv);
		classes.getAdapter().getView(0, null, classes).findViewById(R.id.publish_class_check).performClick();
		click(choose.get(), R.id.identification_submit);
		back(p, choose);
		assertEquals("一年级1班", text(p, R.id.show_choose_class_name));
		// A char array of 1001 zeros, with every zero replaced, gives 1001 copies of 字, one over
		// the 1000-character limit.
		type(p, R.id.publish_classdynamic_content, new String(new char[1001]).replace('\0', '字'));
		click(p, R.id.identification_submit);
		assertEquals("您输入的内容不能超过1000个字", toast());
		type(p, R.id.publish_classdynamic_content, news);
		// Item 0 of the emoji tool is picked, and the stored record later holds it as a hex HTML
		// entity.
		click(p, R.id.express_btn);
		((AdapterView<?>) p.findViewById(R.id.add_tool)).performItemClick(null, 0, 0);
		// Two back presses come before the discard dialog is checked. Its negative button must
		// leave the form open.
		p.onBackPressed();
		p.onBackPressed();
		AlertDialog ask = alert();
		assertEquals("你确定要放弃编辑吗?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(p.isFinishing());
		click(p, R.id.pic_btn);
		pick(p);
		NetworkInfo wifi = submitWhileNetworkGoes(p);
		// Idling lets the failed upload's callbacks run before the upload dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(p.uploadDialog.isShowing());
		network(p, wifi);
		assertEquals("发布成功", publish(p, R.id.identification_submit));
		// The upload counter keeps its last text after the publish.
		assertEquals("正在上传1/1张", text(p, R.id.count_file));
		String line = stored("class news stored", news);
		// The stored record must carry class c1, the emoji entity and a file path under
		// /app/files/.
		assertTrue(line, line.contains("\"classesId\":\"c1\"") && line.contains("&#x1f600;") && line.contains("/app/files/"));
	}

	@Test
	public void parentPublishesGrowthRecordForTheChildAndMayCancelTheUpload() throws Exception {
		String record = "grow" + System.nanoTime();
		PublishGrowupRecordActivity g = go(home(PARENT), R.id.home_growup_record_btn, PublishGrowupRecordActivity.class);
		// 251 copies of 字, one over the 250-character limit.
		type(g, R.id.publish_growuprecord_content, new String(new char[251]).replace('\0', '字'));
		click(g, R.id.identification_submit);
		assertEquals("您输入的内容不能超过250个字", toast());
		type(g, R.id.publish_growuprecord_content, "cancelled" + record);
		addPicture(g, R.id.growuprecord_lv);
		PausedExecutorService held = new PausedExecutorService();
		// The progress dialog is cancelled while the upload is held, so the cancel toast shows
		// before the task ever runs.
		ShadowPausedAsyncTask.overrideExecutor(held); // the upload is still under way when the user cancels
		click(g, R.id.identification_submit);
		g.progressDialog.cancel();
		assertEquals("已取消上传", toast());
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.runAll();
		// After the held task runs, the content box is found empty.
		assertEquals("", text(g, R.id.publish_growuprecord_content));
		type(g, R.id.publish_growuprecord_content, record);
		addPicture(g, R.id.growuprecord_lv);
		assertEquals("发布成功", publish(g, R.id.identification_submit));
		String line = stored("growth record stored", record);
		assertTrue(line, line.contains("\"studentId\":\"st1\"") && line.contains("/app/files/"));
		// The cancelled record must never reach the server log.
		assertEquals("", stored("growth record stored", "cancelled" + record));
	}
}
