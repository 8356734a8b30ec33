package com.hx.wwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.hx.wwy.bean.DealType;
import com.hx.wwy.bean.TopicList;
import com.hx.wwy.widget.PullToRefreshLayout;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class CommunityTest extends AppTestCase {

	/** The phone's device id (the uploads send it). */
	@Before
	public void device() {
		// Uploads send the device id, so it is set before every test.
		setDeviceId();
	}

	/**
	 * JUnit makes a new instance for each test, so each test gets its own suffix from 0 to 999999;
	 * nanoTime 8123456789 gives "456789".
	 */
	final String tag = String.valueOf(System.nanoTime() % 1000000);


	static String find(String regex, String in) {
		// Returns the first capture group of the first match. The regex doubles as the assertion
		// message, so a miss names the pattern.
		Matcher m = Pattern.compile(regex).matcher(in);
		assertTrue(regex, m.find());
		return m.group(1);
	}

	/** Publishes as the teacher, as the school's staff do for what no screen makes (activities, reviews). */
	static void staffPost(String board, String title, String points, String pics) throws Exception {
		// The JSON is joined by plain concatenation with no escaping, so titles and pics must hold
		// no quote or backslash. Each call fetches a new session, so 41 posts mean 41 logins.
		http("/addTopicText", "{\"userId\":\"t1\",\"sessionId\":\"" + teacherSession()
				+ "\",\"topicType\":\"0\",\"type\":\"" + board + "\",\"topic\":\"" + title + "\",\"content\":\"内容"
				+ "\",\"pics\":\"" + pics + "\",\"points\":\"" + points + "\"}");
	}

	/** The teacher's session from a login on a phone of its own (the server used beside this app). */
	static String teacherSession() throws Exception {
		// The session is cut from the reply's "sessionId" member and must be word characters only,
		// or find fails.
		return find("\"sessionId\":\"(\\w+)\"", http("/login", "{\"loginName\":\"13800000001\",\"password\":\"MTIzNDU2\",\"clientId\":\"teacher\"}"));
	}

	static Activity community() throws Exception {
		return community("13800000001");
	}

	static Activity community(String teacherPhone) throws Exception {
		Activity home = login(teacherPhone, "123456", TeacherMainActivity.class);
		click(home, R.id.home_community_btn);
		return next(home, CommunityMainActivity.class);
	}

	static Activity education(int tile, Class<? extends Activity> screen) throws Exception {
		// Opens the education screen as the parent, then the given tile.
		return go(EducationTest.education(EducationTest.home("13900000001")), tile, screen);
	}

	static List<String> titles(Activity a, int id) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		List<String> out = new ArrayList<String>();
		// Reads the adapter, not the drawn rows, so items off screen count too; every item must be
		// a TopicList.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((TopicList) list.getAdapter().getItem(i)).getTopicTopic());
		}
		return out;
	}

	/** Taps 宝贝集市 (again, as a user does) until the forum home has the server's deal types to hand on. */
	static Intent market(final Activity forum) throws Exception {
		final Intent[] market = new Intent[1];
		waitFor(() -> {
			click(forum, R.id.community_treasure_rl);
			// Each poll taps again and takes the started intent. Until the forum home has loaded
			// the deal types, the intent lacks "dealtype" and the loop taps once more.
			return (market[0] = shadowOf(forum).getNextStartedActivity()).hasExtra("dealtype");
		});
		return market[0];
	}

	/** Taps the picture grid's add tile; the picker answers with one picture. */
	static void pickPicture(Activity a) throws Exception {
		GridView grid = (GridView) a.findViewById(R.id.post_lv);
		// Row 0 of the grid holds the add tile; the adapter builds its view fresh and its image is
		// clicked.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.pic_add_iv).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		File pic = new File(a.getCacheDir(), "pic" + System.nanoTime() + ".png");
		// Seven bytes are written as the picture; the download in
		// publishedPostWithPictureComesFirstInItsBoard checks for that length.
		Files.write(pic.toPath(), "PNG1234".getBytes());
		// The answer carries the file's path under pic_paths as a one-item list.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("pic_paths", new ArrayList<String>(Arrays.asList(pic.getPath()))));
	}

	@Test
	public void forumHomeShowsBannersAndOpensBoardsWithServerDealTypes() throws Exception {
		// Posts go to board 4, which the study tile later lists; one carries a picture URL.
		staffPost("4", "学习" + tag, "0", "http://school-portal.example/app/files/x.png");
		staffPost("4", "其他" + tag, "0", "");
		final Activity forum = community();
		final ViewPager banners = (ViewPager) forum.findViewById(R.id.vPager);
		waitFor(() -> banners.getAdapter().getCount() > 0);
		// The first deal type the server hands over must be 图书.
		assertEquals("图书", ((ArrayList<DealType>) market(forum).getSerializableExtra("dealtype")).get(0).getTypeName());
		click(forum, R.id.community_study_rl);
		final PostActivity posts = (PostActivity) next(forum, PostActivity.class);
		waitFor(() -> titles(posts, R.id.parentsschool_lv).contains("学习" + tag));
		// Row 1 of the title list switches category, and the study post disappears; row 0 switches
		// back before the search.
		posts.titleList.performItemClick(null, 1, 1);
		waitFor(() -> !titles(posts, R.id.parentsschool_lv).contains("学习" + tag));
		posts.titleList.performItemClick(null, 0, 0);
		type(posts, R.id.searchparentsschool_auto, "学习" + tag);
		click(posts, R.id.searchparentsschool_iv);
		// Searching the tagged title leaves exactly that one row.
		waitFor(() -> titles(posts, R.id.parentsschool_lv).equals(Arrays.asList("学习" + tag)));
	}

	@Test
	public void teacherAwaitingCertificationIsToldToWait() throws Exception {
		// 137 plus eight digits from nanoTime gives an 11-digit phone: 123456789012 % 100000000 =
		// 56789012, so 13756789012.
		String phone = String.format("137%08d", System.nanoTime() % 100000000);
		AccountTest.newTeacher(phone, "123456");
		Activity home = login(phone, "123456", TeacherMainActivity.class);
		click(home, R.id.home_test_page_btn);
		Activity page = next(home, MainActivity.class);
		click(page, R.id.test_iv22);
		Activity form = next(page, IdentificationActivity.class);
		// Submits the certification form; the form finishing shows the server took it.
		ProfileTest.apply(form);
		waitFor(form::isFinishing);
		// The test page's other tile must open the login screen.
		click(page, R.id.test_iv);
		next(page, LoginActivity.class);
		// Logs in again through the forum, and builds the market from the intent the forum hands
		// on.
		Activity market = Robolectric.buildActivity(BabyMastersActivty.class, market(community(phone))).setup().get();
		click(market, R.id.identification_submit);
		// While certification is pending, publishing only shows a toast and opens no screen.
		assertEquals("认证完成后才能使用，请耐心等待！", toast());
		assertNull(shadowOf(market).getNextStartedActivity());
	}

	@Test
	public void marketListsAgainAfterItsCertificationStepHandsBack() throws Exception {
		String phone = String.format("137%08d", System.nanoTime() % 100000000);
		AccountTest.newTeacher(phone, "123456");
		// A newly made teacher is not certified, so publishing asks first.
		final BabyMastersActivty market = Robolectric.buildActivity(BabyMastersActivty.class, market(community(phone))).setup().get();
		click(market, R.id.identification_submit);
		// The alert's negative button leads to the certification form.
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Activity form = next(market, IdentificationActivity.class);
		ProfileTest.apply(form);
		waitFor(form::isFinishing);
		// Handing back the finished form makes the market refresh its login result until it reads
		// status "2".
		back(market, form);
		waitFor(() -> "2".equals(market.loginResult.getTeacherStatus()));
		// Category row 1 has no posts of this new teacher, so the empty message shows.
		market.categoryListView.performItemClick(null, 1, 1);
		waitFor(() -> "您暂时还没发布".equals(text(market, R.id.tv_no_message)));
	}

	@Test
	public void boardLoadsOnePageAtATimeAndShowsEachPostOnceAfterOne() throws Exception {
		// 41 posts, more than two pages of 20.
		for (int i = 0; i < 41; i++) {
			staffPost("6", "页" + tag + "-" + i, "0", "");
		}
		Activity forum = community();
		click(forum, R.id.community_life_rl);
		final PostActivity posts = (PostActivity) next(forum, PostActivity.class);
		// The first page holds 20.
		waitFor(() -> posts.topics.size() == 20);
		EducationTest.liftAtBottom(posts);
		EducationTest.liftAtBottom(posts);
		requestsDone();
		// Two lifts in a row add one page of 20, not two: the board loads one page at a time.
		assertEquals(40, posts.topics.size());
		((AdapterView<?>) posts.findViewById(R.id.parentsschool_lv)).performItemClick(null, 0, 0);
		Activity page = next(posts, NewBaseWebviewActivity.class);
		page.onBackPressed();
		back(posts, page);
		requestsDone();
		// After coming back from a post's page, the set of titles must be as large as the list, so
		// no post shows twice.
		assertEquals(posts.topics.size(), new HashSet<String>(titles(posts, R.id.parentsschool_lv)).size());
	}

	@Test
	public void publishedPostWithPictureComesFirstInItsBoard() throws Exception {
		Activity forum = community();
		click(forum, R.id.community_life_rl);
		final PostActivity posts = (PostActivity) next(forum, PostActivity.class);
		click(posts, R.id.identification_submit);
		final Activity publish = next(posts, PublishPostActivity.class);
		click(publish, R.id.identification_submit);
		// The title is checked before anything else.
		assertEquals("请输入标题", toast());
		type(publish, R.id.publish_post_title, "生活" + tag);
		pickPicture(publish);
		click(publish, R.id.identification_submit);
		waitFor(() -> publish.isFinishing());
		assertEquals("发布成功", toast());
		back(posts, publish);
		// Newest first: the new post heads its board.
		waitFor(() -> titles(posts, R.id.parentsschool_lv).indexOf("生活" + tag) == 0);
		String id = posts.topics.get(0).getTopicId();
		// The detail HTML links the uploaded picture; downloading it must return the seven bytes
		// pickPicture wrote.
		String pic = find("<img src=\"([^\"]+)\"", http("/getForumTopicDetail?topicId=" + id, null));
		assertEquals(7, http(pic, null).length());
	}

	@Test
	public void parentsSchoolPagesToTheTotalAndSearches() throws Exception {
		// 21 matching posts make one full page plus one, and the extra title checks that the
		// search leaves others out.
		for (int i = 0; i < 21; i++) {
			staffPost("3", "家长" + tag + "-" + i, "0", "");
		}
		staffPost("3", "其他" + tag, "0", "");
		final ParentsSchoolActivty school = (ParentsSchoolActivty) education(R.id.education_main_test_online,
				ParentsSchoolActivty.class);
		final AdapterView<?> list = (AdapterView<?>) school.findViewById(R.id.parentsschool_lv);
		PullToRefreshLayout pull = (PullToRefreshLayout) school.findViewById(R.id.swipe_container);
		waitFor(() -> list.getCount() == 20);
		type(school, R.id.searchparentsschool_auto, "家长" + tag);
		click(school, R.id.searchparentsschool_iv);
		// Search results are newest first, so the last post, -20, heads the full first page.
		waitFor(() -> titles(school, R.id.parentsschool_lv).indexOf("家长" + tag + "-20") == 0 && list.getCount() == 20);
		school.onLoadMore(pull);
		// The second page brings only the 21st post.
		waitFor(() -> list.getCount() == 21);
		school.onLoadMore(pull);
		// One more load finds nothing and shows the end toast.
		assertEquals("已经到底了", toast());
		school.onRefresh(pull);
		// Runs the looper a second ahead, so whatever the refresh schedules within that second
		// runs; the list then goes back to one page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> list.getCount() == 20);
		list.performItemClick(null, 0, 0);
		Activity page = next(school, WebviewActivity.class);
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// The loaded page URL serves the topic's own HTML, headed by its title.
		assertTrue(http(url, null).contains("<h1>家长" + tag + "-20</h1>"));
	}

	@Test
	public void publishedDealShowsInTheMarketAfterItsChecks() throws Exception {
		final BabyMastersActivty market = Robolectric.buildActivity(BabyMastersActivty.class, market(community())).setup().get();
		click(market, R.id.identification_submit);
		final PublishBabyMasterActivity publish = (PublishBabyMasterActivity) next(market, PublishBabyMasterActivity.class);
		type(publish, R.id.title_edit, "玩具车" + tag);
		type(publish, R.id.contact_edit, "13900000001");
		type(publish, R.id.howmuch_edit, "1");
		click(publish, R.id.identification_submit);
		// The price is checked before the deal type and the pictures.
		assertEquals("请输入价格或选择面议", toast());
		type(publish, R.id.price_edit, "20");
		// Picks deal type row 1; the next missing item is the picture.
		publish.dealTypeList.performItemClick(null, 1, 1);
		click(publish, R.id.identification_submit);
		assertEquals("请上传相关宝贝图片", toast());
		pickPicture(publish);
		click(publish, R.id.identification_submit);
		waitFor(() -> publish.isFinishing());
		back(market, publish);
		waitFor(() -> titles(market, R.id.babymaster_lv).indexOf("玩具车" + tag) == 0);
		type(market, R.id.searchbabymaster_auto, "玩具车" + tag);
		click(market, R.id.searchbabymaster_iv);
		waitFor(() -> titles(market, R.id.babymaster_lv).equals(Arrays.asList("玩具车" + tag)));
		// The brief starts with ￥ and the price typed.
		assertTrue(market.topicList.get(0).getTopicBreif().startsWith("￥20"));
	}

	@Test
	public void enrolmentAfterSmsCheckIsHeldByTheServerAndItsPointsShowAsSpent() throws Exception {
		// Board 7 takes an activity that costs 1 point; board 8 takes a review.
		staffPost("7", "春游" + tag, "1", "");
		staffPost("8", "回顾" + tag, "0", "");
		final SocialPracticeActivity practice = (SocialPracticeActivity) education(R.id.education_main_society_practice,
				SocialPracticeActivity.class);
		waitFor(() -> practice.activityList.size() > 0 && practice.activityList.get(0).getActivityTitle().equals("春游" + tag));
		click(practice, R.id.rel_oldactivity);
		// The second tab lists reviews, newest first.
		waitFor(() -> practice.reviewList.size() > 0 && practice.reviewList.get(0).getReviewTitle().equals("回顾" + tag));
		click(practice, R.id.rel_currentactivity);
		waitFor(() -> practice.activityList.size() > 0);
		((AdapterView<?>) practice.findViewById(R.id.activity_listview)).performItemClick(null, 0, 0);
		Activity page = next(practice, WebviewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webview);
		String html = http(shadowOf(web).getLastLoadedUrl(), null);
		assertTrue(html.contains("已报名0人"));
		// The page's apply link goes to the WebView client as a navigation, which opens the
		// verification screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, find("href=\"(app://activeapply[^\"]+)\"", html));
		final Activity verify = next(page, ActiveApplyVerificationActicity.class);
		type(verify, R.id.forget_pwd_phone_et, "13900000001");
		click(verify, R.id.forget_pwd_verification_iv);
		// A phone already registered is refused with an alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您的账号已注册".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		final String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
		AccountTest.askCode(verify, phone);
		// A wrong code is refused with a toast; the code the server sent is then read back with
		// AccountTest.smsCode.
		type(verify, R.id.forget_pwd_verification_et, "000000");
		click(verify, R.id.forget_pwd_button);
		waitFor(() -> "验证码错误".equals(toast()));
		type(verify, R.id.forget_pwd_verification_et, AccountTest.smsCode(phone));
		click(verify, R.id.forget_pwd_button);
		// open() keeps the controller, so the form can be paused and resumed around the grade
		// choice.
		ActivityController<ActiveApplyActivity> applying = open(verify, ActiveApplyActivity.class);
		final ActiveApplyActivity apply = applying.get();
		type(apply, R.id.edit2, "");
		click(apply, R.id.teacher_my_information_exit_btn);
		// An empty child name is refused first.
		assertEquals("请填写小孩姓名", toast());
		type(apply, R.id.edit2, "李小明");
		// the grade picked on its page stays as the form shows again
		click(apply, R.id.active_apply_grade_select_rl);
		applying.pause();
		ProfileTest.choose(apply, IdentificationChooseGradeActivity.class, ProfileTest.LIST, "二年级");
		applying.resume();
		assertEquals("二年级", text(apply, R.id.edit5));
		click(apply, R.id.teacher_my_information_exit_btn);
		waitFor(() -> apply.isFinishing());
		// Enrolment spends the activity's 1 point, and the page's count goes up by one.
		assertEquals("报名成功，消耗1云豆", toast());
		assertTrue(http(shadowOf(web).getLastLoadedUrl(), null).contains("已报名1人"));
		// the app opened again: the login screen takes the logged-in parent home
		Activity more = go(next(start(LoginActivity.class), ParentsMainActivity.class), R.id.home_more_btn, ParentsMoreActivity.class);
		Activity points = go(go(more, R.id.parents_more_mine, ParentsMineActivity.class),
				R.id.teacher_mine_integral_rl, IntegralActivity.class);
		click(points, R.id.rl_apply_join_attention);
		final ListView spent = (ListView) points.findViewById(R.id.integral_activity_listview);
		// The spent list heads with the enrolment, named after the activity, at -1.
		waitFor(() -> spent.getAdapter().getCount() > 0 && ("活动报名：春游" + tag).equals(row(spent, 0, R.id.integral_item_name_tv)));
		assertEquals("-1", row(spent, 0, R.id.integral_item_point_tv));
	}

	@Test
	public void topicPageTakesRepliesPraiseAndShares() throws Exception {
		staffPost("6", "话题" + tag, "0", "");
		Activity forum = community();
		click(forum, R.id.community_life_rl);
		final PostActivity posts = (PostActivity) next(forum, PostActivity.class);
		waitFor(() -> titles(posts, R.id.parentsschool_lv).indexOf("话题" + tag) == 0);
		((AdapterView<?>) posts.findViewById(R.id.parentsschool_lv)).performItemClick(null, 0, 0);
		final NewBaseWebviewActivity page = (NewBaseWebviewActivity) next(posts, NewBaseWebviewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(http(url, null).contains("<h1>话题" + tag + "</h1>"));
		type(page, R.id.webview_edittext, "好帖");
		click(page, R.id.webview_send);
		// The send tap only calls the page's addStorey with storey null, the text and type 1; the
		// server call is left to the page.
		assertEquals("javascript:addStorey('null','好帖','1')", shadowOf(web).getLastLoadedUrl());
		// what the page's addStorey does: it sends the reply to the server, which stores it
		String answer = http("/addStorey?topicId=" + posts.topics.get(0).getTopicId() + "&userId=t1&sessionId="
				+ find("sessionId=(\\w+)", url) + "&storeyId=null&type=1&content=" + URLEncoder.encode("好帖", "UTF-8"), null);
		countsTheReply(web, answer);
		// A link with parameters from the answer makes the reply target the topic's poster, as the
		// hint shows.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, find("'(app://forum[^']+)'", answer));
		assertEquals("回复楼主", page.replyEdit.getHint().toString());
		String html = http(url, null);
		assertTrue(html.contains("王老师: 好帖") && html.contains("0人赞过"));
		// The reply's link in the page makes the next reply answer that reply's author.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, find("href=\"(app://forum[^\"]+)\"", html));
		assertEquals("回复王老师", page.replyEdit.getHint().toString());
		click(page, R.id.webview_dianzan_iv);
		// The praise tap only calls the page's zan with 1.
		assertEquals("javascript:zan('1')", shadowOf(web).getLastLoadedUrl());
		// what the page's zan does: it sends the praise to the server, which stores it and counts it on the page
		http("/zan?" + find("var me = '([^']+)'", html) + "&zan=1", null);
		assertTrue(http(url, null).contains("1人赞过"));
		click(page, R.id.webview_share);
		waitFor(() -> OnekeyShare.getLastShown() != null);
		// The share dialog's last shown values (cleared in newProcess) carry the topic's title and
		// a URL ending in its id.
		assertEquals("话题" + tag, OnekeyShare.getLastShown().get("title"));
		assertTrue(OnekeyShare.getLastShown().get("url").endsWith("topicId=" + posts.topics.get(0).getTopicId()));
		closesEmojiPanelThenHandsBackTheReplyCount(page);
	}

	/** The page's answer to a reply tells the app of it (the bare app://forum): the app counts it and stays on the page. */
	static void countsTheReply(WebView web, String answer) {
		String shown = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, find("'(app://forum)'", answer));
		// The shown URL must still be the last loaded, so the bare link neither navigates nor
		// reloads.
		assertEquals(shown, shadowOf(web).getLastLoadedUrl());
	}

	/** Back first closes the open emoji panel, then leaves with the count of replies made; volume keys reach the system. */
	static void closesEmojiPanelThenHandsBackTheReplyCount(Activity page) {
		click(page, R.id.webview_biaoqing_iv);
		// With the emoji panel open, a volume key is still not taken by the screen.
		assertFalse(press(page, KeyEvent.KEYCODE_VOLUME_UP));
		press(page, KeyEvent.KEYCODE_BACK);
		// The first back only hides add_tool and leaves the screen open.
		assertEquals(View.GONE, page.findViewById(R.id.add_tool).getVisibility());
		assertFalse(page.isFinishing());
		press(page, KeyEvent.KEYCODE_BACK);
		// The second back finishes with forumNum 1, the one reply counted.
		assertEquals(1, shadowOf(page).getResultIntent().getIntExtra("forumNum", 0));
	}

	@Test
	public void parentsSchoolTopicCountsAReplyItsPageTellsOf() throws Exception {
		staffPost("3", "课堂" + tag, "0", "");
		final ParentsSchoolActivty school = (ParentsSchoolActivty) education(R.id.education_main_test_online,
				ParentsSchoolActivty.class);
		waitFor(() -> titles(school, R.id.parentsschool_lv).indexOf("课堂" + tag) == 0);
		((AdapterView<?>) school.findViewById(R.id.parentsschool_lv)).performItemClick(null, 0, 0);
		Activity page = next(school, WebviewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// what the page's addStorey does: the server stores the reply and its answer tells the app of it
		String answer = http("/addStorey?" + find("var me = '([^']+)'", http(url, null)) + "&storeyId=null&type=1&content=ok", null);
		countsTheReply(web, answer);
		closesEmojiPanelThenHandsBackTheReplyCount(page);
	}
}
