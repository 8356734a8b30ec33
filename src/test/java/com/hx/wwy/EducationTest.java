/*
 * Robolectric tests that drive the parent side of the education screens by clicks and check the
 * results against pages fetched with http. They cover forum tiles, areas, articles, online tests,
 * expert questions, my tests and measurement. The static helpers build the shared paths. home logs
 * in, and for one account it first confirms the child. education opens the education screen and
 * waits for its tile text. takeTest posts a test result straight to the server. Tests depend on
 * server state left by earlier steps, such as published posts and taken tests, so they put
 * nanoTime in titles to pick out their own rows.
 */
package com.hx.wwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.hx.wwy.bean.Area;
import com.hx.wwy.bean.TopicList;
import com.hx.wwy.widget.PullToRefreshLayout;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EducationTest extends AppTestCase {


	/** Takes a test on its page (the form the selectChild page posts) for a child. */
	static void takeTest(String userId, String studentId) throws Exception {
		String page = http("http://appserv.example/app/14000/forum/test/selectChild?userId=" + userId + "&titleId=tt1", null);
		// The child must be offered as a form option before the submit names it. The submit
		// answers only q0 and q2, and the result page must report a score of 2 out of 3.
		assertTrue(page.contains("value=\"" + studentId + "\""));
		assertTrue(http("http://appserv.example/app/14000/forum/test/submit", "userId=" + userId + "&titleId=tt1&studentId="
				+ studentId + "&q0=1&q2=1").contains("得分：2/3"));
	}

	/** The page that a BaseWebviewActivity opened from this screen loads. */
	static String webPage(Activity from) throws Exception {
		// Takes the BaseWebviewActivity started from the given screen and fetches its WebView's
		// last loaded URL again with http. Callers then assert on the HTML text itself rather than
		// on a rendered view.
		Activity web = next(from, BaseWebviewActivity.class);
		return http(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl(), null);
	}

	/**
	 * For one account, login stops at ChooseChildActivity, and the confirm button must be pressed
	 * before the parent home opens. Every other phone goes straight to ParentsMainActivity. Both
	 * paths use the same password.
	 */
	static Activity home(String phone) throws Exception {
		if ("13900000002".equals(phone)) {
			Activity choose = login(phone, "123456", ChooseChildActivity.class);
			click(choose, R.id.choicechile_btn_login);
			return next(choose, ParentsMainActivity.class);
		}
		return login(phone, "123456", ParentsMainActivity.class);
	}

	static EducationMainActivity education(Activity home) throws Exception {
		click(home, R.id.home_education_btn);
		final Activity edu = next(home, EducationMainActivity.class);
		// Returns only after the study tile shows its expected label, so callers can assert the
		// other tile texts right away.
		waitFor(() -> "教育学习".equals(text(edu, R.id.education_main_study_health_text)));
		return (EducationMainActivity) edu;
	}

	/** Opens my tests from the home screen, then 咨询专家 on the newest result. */
	static Activity askAboutNewest(Activity home) throws Exception {
		click(home, R.id.home_my_test_btn);
		final MyTestActivity tests = (MyTestActivity) next(home, MyTestActivity.class);
		// Waits for at least one result, then asks the adapter for row 0's view and clicks its ask
		// button. Getting the view from the adapter gives a button with its listener attached
		// without scrolling the list. Row 0 is treated as the newest result.
		waitFor(() -> tests.testList.size() > 0);
		ListView list = (ListView) tests.findViewById(R.id.teacher_notification_lv);
		list.getAdapter().getView(0, null, list).findViewById(R.id.my_test_ask_btn).performClick();
		return next(tests, PublishProfessorQuestionActivity.class);
	}


	/** Scrolls the screen to its end and lifts the finger there, as a user does for the next page. */
	static void liftAtBottom(Activity a) {
		ScrollView scroll = (ScrollView) a.findViewById(R.id.load_scroll);
		// Scrolling by the child's full height puts the view at its end, because ScrollView limits
		// the offset to its range. Only an ACTION_UP is sent, so the screen must react to the lift
		// alone, not to a full gesture.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static int rows(Activity a, int id) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		// Returns 0 while no adapter is set, so waitFor loops can poll this before the first
		// answer arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void educationHomeShowsServerForumTypesAndTheyOpenTheirPosts() throws Exception {
		EducationMainActivity edu = education(home("13900000001"));
		assertEquals("宝贝集市", text(edu, R.id.education_main_diet_health_text));
		assertEquals("乐享生活", text(edu, R.id.education_main_art_health_text));
		// The study tile must start PostActivity with the tile's title and forum type "4" as
		// extras.
		click(edu, R.id.ll_education_main_study_health);
		Intent post = shadowOf(edu).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("教育学习", post.getStringExtra("title"));
		assertEquals("4", post.getStringExtra("type"));
	}

	@Test
	public void changingAreaSavesItAndOpensBabyMasters() throws Exception {
		EducationMainActivity edu = education(home("13900000002"));
		// Uses the two-child parent. The first click starts ChooseAreasActivity. Once an area is
		// delivered back as its result, the screen opens BabyMastersActivty, and a second click
		// goes there directly.
		click(edu, R.id.ll_education_main_diet_health);
		Intent choose = shadowOf(edu).getNextStartedActivity();
		assertEquals(ChooseAreasActivity.class.getName(), choose.getComponent().getClassName());
		Area area = new Area();
		area.setAreaId("4401");
		area.setAreaName("广州市");
		Bundle picked = new Bundle();
		picked.putSerializable("area", area);
		shadowOf(edu).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtras(picked));
		next(edu, BabyMastersActivty.class);
		click(edu, R.id.ll_education_main_diet_health);
		next(edu, BabyMastersActivty.class);
		// A fresh login replaces the login result. The area id still being present afterwards
		// shows that the chosen area was stored.
		login("13900000002", "123456", ParentsMainActivity.class);
		assertEquals("4401", CCApplication.getInstance().getLoginResult().getAreaId());
	}

	@Test
	public void withoutNetworkTilesShowNoNetwork() throws Exception {
		Activity home = home("13900000001");
		// network(…, null) takes the connection away. A tile click must then show a toast and
		// start nothing.
		network(home, null);
		click(home, R.id.home_education_btn);
		Activity edu = next(home, EducationMainActivity.class);
		click(edu, R.id.ll_education_main_physicalandpsychological_health);
		assertEquals("暂时无网络", toast());
		assertNull(shadowOf(edu).getNextStartedActivity());
	}

	@Test
	public void articlesPageAskedForWithoutNetworkComesWithTheNextLift() throws Exception {
		// The tag keeps this run's posts apart from older ones. Posts 0 to 20 make 21 in all, so
		// the first page of 20 rows holds tag+20 down to tag+1, with the newest first. The oldest,
		// tag+0, is left for the next page.
		final String tag = "文" + System.nanoTime() % 1000000 + "-";
		for (int i = 0; i <= 20; i++) {
			CommunityTest.staffPost("3", tag + i, "0", "");
		}
		final EducationActivity articles = go(home("13900000001"), R.id.home_articles_btn, EducationActivity.class);
		final ListView list = (ListView) articles.findViewById(R.id.questions_lv);
		waitFor(() -> list.getCount() == 20 && (tag + 20).equals(((TopicList) list.getItemAtPosition(0)).getTopicTopic()));
		// The previous NetworkInfo is kept so the connection can be put back. A lift with no
		// network must only toast. The next lift, with the network back, must fetch the page that
		// was missed and place tag+0 at row 20.
		NetworkInfo network = network(articles, null);
		liftAtBottom(articles);
		assertEquals("暂时无网络", toast());
		network(articles, network);
		liftAtBottom(articles);
		waitFor(() -> list.getCount() > 20);
		assertEquals(tag + 0, ((TopicList) list.getItemAtPosition(20)).getTopicTopic());
	}

	/** Publishes an article from the home's 文章 screen; returns that screen once its refreshed list shows the article first. */
	static EducationActivity publishArticle(Activity home, String title, String content) throws Exception {
		click(home, R.id.home_articles_btn);
		final EducationActivity articles = (EducationActivity) next(home, EducationActivity.class);
		// The screen's submit button opens PublishPostActivity. The test waits for that form to
		// finish as the sign the post was accepted. It then calls onRefresh directly instead of
		// pulling, and polls until the title heads the list, because the refreshed list arrives
		// later.
		click(articles, R.id.identification_submit);
		Activity publish = next(articles, PublishPostActivity.class);
		type(publish, R.id.publish_post_title, title);
		type(publish, R.id.publish_post_content, content);
		click(publish, R.id.identification_submit);
		waitFor(() -> publish.isFinishing());
		articles.onRefresh();
		final ListView list = (ListView) articles.findViewById(R.id.questions_lv);
		waitFor(() -> list.getAdapter().getCount() > 0 && title.equals(((com.hx.wwy.bean.TopicList) list.getAdapter().getItem(0)).getTopicTopic()));
		return articles;
	}

	@Test
	public void publishedArticleIsListedAfterRefreshAndOpensItsPage() throws Exception {
		// nanoTime makes the title unique, so the page check cannot match an older article.
		final String title = "亲子阅读" + System.nanoTime();
		EducationActivity articles = publishArticle(home("13900000001"), title, "每天睡前读二十分钟");
		((ListView) articles.findViewById(R.id.questions_lv)).performItemClick(null, 0, 0);
		String page = webPage(articles);
		assertTrue(page.contains(title) && page.contains("每天睡前读二十分钟"));
	}

	@Test
	public void articlePageCountsAReplyAndLeavesKeysAndCallsToTheUser() throws Exception {
		EducationActivity articles = publishArticle(home("13900000001"), "早睡" + System.nanoTime(), "九点前上床");
		ListView list = (ListView) articles.findViewById(R.id.questions_lv);
		list.performItemClick(null, 0, 0);
		Activity page = next(articles, BaseWebviewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// what the page's addStorey does: the server stores the reply and its answer tells the app of it
		String answer = http("/addStorey?" + CommunityTest.find("var me = '([^']+)'", http(url, null)) + "&storeyId=null&type=1&content=ok", null);
		// countsTheReply is given the page's WebView and the server's answer to the stored reply.
		// The reply count is checked on the list row later, after the page is closed.
		CommunityTest.countsTheReply(web, answer);
		// a page's call button hands the number to the app, which shows it in the dialer for the user to call
		((BaseWebviewActivity.JsInterface) shadowOf(web).getJavascriptInterface("android")).call("13800000001");
		assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
		// The page must not consume the volume key but must consume back.
		assertFalse(press(page, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(press(page, KeyEvent.KEYCODE_BACK));
		back(articles, page);
		// No refresh is triggered after returning from the page, yet row 0 must already show one
		// reply.
		assertEquals("1", ((com.hx.wwy.bean.TopicList) list.getAdapter().getItem(0)).getTopicReply());
	}

	@Test
	public void testTitleOpensItsPageThenAskingAnExpertAboutTheResultIsListed() throws Exception {
		Activity home = home("13900000001");
		EducationMainActivity edu = education(home);
		click(edu, R.id.education_main_expert_answer);
		final Activity online = next(edu, OnlineMeasureActivity.class);
		// Waits on the child grid for two tests, then reads the parents grid, which must hold one,
		// without waiting again.
		waitFor(() -> rows(online, R.id.measurement_child_gv) == 2);
		assertEquals(1, rows(online, R.id.measurement_parents_gv));
		AdapterView<?> grid = (AdapterView<?>) online.findViewById(R.id.measurement_child_gv);
		grid.performItemClick(null, 0, 0);
		String page = webPage(online);
		// The first child test's page must show the test name and the logged-in account's child.
		assertTrue(page.contains("儿童注意力测评") && page.contains("李小明"));
		// Leaves a fresh result for st1, so askAboutNewest has a row to open.
		takeTest("p1", "st1");
		final Activity ask = askAboutNewest(home);
		// An empty submit must be refused with a toast before any question is typed.
		click(ask, R.id.identification_submit);
		assertEquals("请输入内容", toast());
		final String question = "注意力不集中怎么办" + System.nanoTime() % 100000;
		type(ask, R.id.publish_post_content, question);
		click(ask, R.id.identification_submit);
		waitFor(() -> ask.isFinishing());
		assertEquals("提交成功", toast());
		// The parents-school entry opens ProfessorQuestionActivity, where the question just asked
		// must be row 0.
		click(edu, R.id.education_main_parents_school);
		final Activity mine = next(edu, ProfessorQuestionActivity.class);
		waitFor(() -> rows(mine, R.id.professor_question_lv) > 0);
		ListView questions = (ListView) mine.findViewById(R.id.professor_question_lv);
		assertEquals(question, ((com.hx.wwy.bean.ProfessorTopic) questions.getItemAtPosition(0)).getTopicTitle());
	}

	@Test
	public void myTestsPageByPageAndPopMenuSwitchesChild() throws Exception {
		// Gives this account 22 results, 21 for st8 and one for st9. That is more than one 20-row
		// page, so the second loadMore sets loadedAll, and a third only shows the end toast.
		for (int i = 0; i < 21; i++) {
			takeTest("p2", "st8");
		}
		takeTest("p2", "st9");
		MyTestActivity tests = go(home("13900000002"), R.id.home_my_test_btn, MyTestActivity.class);
		waitFor(() -> tests.testList.size() == 20);
		PullToRefreshLayout pull = (PullToRefreshLayout) tests.findViewById(R.id.swipe_container);
		// onLoadMore is called directly with the screen's pull layout rather than by dragging.
		tests.onLoadMore(pull);
		waitFor(() -> tests.loadedAll);
		assertTrue(tests.testList.size() > 20);
		tests.onLoadMore(pull);
		assertEquals("已经到底了", toast());
		// The child picker is shown for this account, and its popup menu lists two children.
		// Choosing row 1 must reload the list with only that child's results, which is checked on
		// every row.
		assertEquals(android.view.View.VISIBLE, tests.findViewById(R.id.my_test_choose_child_iv).getVisibility());
		click(tests, R.id.my_test_choose_child_iv);
		ListView menu = (ListView) shadowOf(tests.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.widget_pop_menu_lv);
		assertEquals(2, menu.getCount());
		menu.performItemClick(null, 1, 1);
		waitFor(() -> tests.testList.size() > 0 && tests.testList.get(0).getStudentName().equals("周小雨"));
		for (com.hx.wwy.bean.TestResultDto t : tests.testList) {
			assertEquals("周小雨", t.getStudentName());
		}
		((ListView) tests.findViewById(R.id.teacher_notification_lv)).performItemClick(null, 0, 0);
		assertTrue(webPage(tests).contains("周小雨"));
	}

	@Test
	public void bannedUserIsRefusedWhenAskingExperts() throws Exception {
		// A result is taken first so that askAboutNewest has a row to open. This account must be
		// refused with the same alert message both from the education screen's submit button and
		// from the question form. The form must stay open afterwards.
		takeTest("p2", "st8");
		Activity home = home("13900000002");
		EducationMainActivity edu = education(home);
		click(edu, R.id.identification_submit);
		assertEquals("由于您违规操作，已被禁言！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Activity ask = askAboutNewest(home);
		type(ask, R.id.publish_post_content, "想咨询一下");
		click(ask, R.id.identification_submit);
		assertEquals("由于您违规操作，已被禁言！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(ask.isFinishing());
	}

	@Test
	public void measurementNeedsGradeAndSexThenOpensItsPage() throws Exception {
		Activity home = home("13900000001");
		click(home, R.id.home_measurement_btn);
		MeasurementActivity m = (MeasurementActivity) next(home, MeasurementActivity.class);
		// Choosing only a grade must be refused with a toast and start nothing.
		m.gradeListView.performItemClick(null, 0, 0);
		click(m, R.id.measurement_btn);
		assertEquals("请选择年级和性别", toast());
		assertNull(shadowOf(m).getNextStartedActivity());
		// Once a sex is also chosen, the loaded page must contain the chosen grade name, a space
		// and the sex name, for example the first grade and the second sex.
		m.sexListView.performItemClick(null, 1, 1);
		click(m, R.id.measurement_btn);
		String page = webPage(m);
		assertTrue(page.contains(m.gradeNames.get(0) + " " + m.sexNames.get(1)) && page.contains("儿童情绪测评"));
	}
}
