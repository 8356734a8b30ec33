/*
 * Robolectric tests of points, invitations, messages and feedback, mostly for a teacher account
 * and once for a parent. teacherScreen first runs a parent's last registration step, naming the
 * teacher as inviter. It then logs the teacher in and opens the requested home entry, so the
 * invite row and its points exist before each test checks them. swipe feeds raw touch events to
 * the pull-to-refresh layout. One test counts adapter notifications to check which of two
 * overlapping answers reaches the list.
 */
package com.hx.wwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.hx.wwy.bean.TopicList;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Points, invitations, messages and feedback, for the teacher 王老师 invited by 李家长. */
public class MessageTest extends AppTestCase {

	/** 李家长's last registration step names the teacher's phone as inviter (the server takes it once). */
	static Activity teacherScreen(int homeButton, Class<? extends Activity> screen) throws Exception {
		// The extras make the step run as parent p1 in the parents flow.
		Intent intent = new Intent().putExtra("userId", "p1").putExtra("action", "parents");
		final Activity step = Robolectric.buildActivity(RegisterInviteeActivity.class, intent).setup().get();
		type(step, R.id.invite_edt, "13800000001");
		click(step, R.id.ok_btn);
		// Any toast is taken as the sign the server answered. Taking the step's started intent
		// next removes it from the queue, so later getNextStartedActivity checks do not see it.
		waitFor(() -> toast() != null);
		shadowOf(step).getNextStartedActivity();
		Activity home = login("13800000001", "123456", TeacherMainActivity.class);
		click(home, homeButton);
		return next(home, screen);
	}

	/** A finger put down at (x, y), moved by (dx, dy) and lifted. */
	static void swipe(View v, float x, float y, float dx, float dy) {
		// Each pair is an action and the fraction of (dx, dy) travelled: down at 0, moves at 0.5
		// and 1, up at 1. For example, swipe(layout, 10, 400, 0, 600) goes from y 400 through 700
		// to 1000. All events share time 0 and meta state 0.
		float[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, .5f }, { MotionEvent.ACTION_MOVE, 1 },
				{ MotionEvent.ACTION_UP, 1 } };
		for (float[] m : moves) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) m[0], x + m[1] * dx, y + m[1] * dy, 0));
		}
	}


	@Test
	public void invitedFriendListedAndLinkSharedOrCopied() throws Exception {
		Activity mine = teacherScreen(R.id.home_mine_btn, TeacherMineActivity.class);
		click(mine, R.id.teacher_mine_friend_rl);
		Activity screen = next(mine, InviteActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.id_lst_invite);
		waitFor(() -> list.getAdapter() != null);
		// Row 0 must be the registration made in teacherScreen, worth 10 points. The shown link
		// must end with the teacher's phone as the inviter parameter.
		assertEquals("李家长 注册成功", row(list, 0, R.id.id_tv_invitename));
		assertEquals("获得10积分", row(list, 0, R.id.id_tv_invitefen));
		String link = text(screen, R.id.id_tv_inviteURL);
		assertTrue(link.endsWith("?inviter=13800000001"));

		// Sharing must pass the shown link to OnekeyShare as its url. Copying must put the same
		// text on the clipboard and show the toast, whose expected text ends with a space.
		click(screen, R.id.id_btn_invite);
		waitFor(() -> OnekeyShare.getLastShown() != null);
		assertEquals(link, OnekeyShare.getLastShown().get("url"));
		click(screen, R.id.id_btn_copy);
		assertEquals("分享链接已复制到剪贴板！ ", toast());
		ClipboardManager clip = (ClipboardManager) screen.getSystemService(Activity.CLIPBOARD_SERVICE);
		assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void pointsObtainedAndSpentPageByPage() throws Exception {
		Activity mine = teacherScreen(R.id.home_mine_btn, TeacherMineActivity.class);
		click(mine, R.id.teacher_mine_integral_rl);
		final Activity screen = next(mine, IntegralActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.integral_activity_listview);
		waitFor(() -> list.getCount() > 0);
		assertEquals("邀请好友注册", row(list, 0, R.id.integral_item_name_tv));
		assertEquals("+10", row(list, 0, R.id.integral_item_point_tv));
		assertTrue(Integer.parseInt(text(screen, R.id.integral_title_tv)) >= 110);
		// Scroll state 0 is SCROLL_STATE_IDLE. Delivering it straight to the list's listener while
		// the list holds only one page must report the end.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		assertEquals("已经到底了", toast());

		// The spent tab must show its empty text, because nothing has been spent.
		click(screen, R.id.rl_apply_join_attention);
		waitFor(() -> "当前还未消耗积分".equals(text(screen, R.id.integral_activity_default_text)));
	}

	@Test
	public void systemMessageOpensMyPointsWithItsExchangePageAndInviteItem() throws Exception {
		String trip = "研学" + System.nanoTime();
		// A type 7 staff post with a unique name is expected on the exchange page as an item
		// costing 1.
		CommunityTest.staffPost("7", trip, "1", "");
		Activity screen = teacherScreen(R.id.home_messages_btn, MessagesActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.message_activity_listview);
		waitFor(() -> list.getCount() > 0);
		assertTrue(row(list, 0, R.id.message_item_content_tv).startsWith("邀请好友注册，获得10云豆"));
		list.performItemClick(null, 0, 0);
		Activity points = next(screen, MypointsActivity.class);
		final ListView sources = (ListView) points.findViewById(R.id.my_points_listview);
		// The sources list must hold five rows, with the invite source at row 1 showing +10. The
		// exchange page must repeat the balance shown on this screen. Clicking row 1 opens
		// InviteActivity.
		waitFor(() -> sources.getCount() == 5);
		assertEquals("+10", row(sources, 1, R.id.points_item_point_tv));
		assertTrue(Integer.parseInt(text(points, R.id.integral_title_tv)) >= 110);
		click(points, R.id.my_points_conversion_iv);
		String exchange = EducationTest.webPage(points);
		assertTrue(exchange.contains("我的云豆：" + text(points, R.id.integral_title_tv)) && exchange.contains(trip + "：1云豆"));
		sources.performItemClick(null, 1, 1);
		next(points, InviteActivity.class);
	}

	@Test
	public void parentSeesPointsMessageWhenSomeoneRegistersNamingThem() throws Exception {
		// Registers a new teacher who names the parent as inviter. The number is 136 followed by
		// nanoTime's last eight digits, padded with zeros, so a remainder of 1234 gives
		// 13600001234.
		AccountTest.newTeacher(String.format("136%08d", System.nanoTime() % 100000000), "123456", "13900000001");
		Activity home = login("13900000001", "123456", ParentsMainActivity.class);
		click(home, R.id.home_messages_btn);
		Activity screen = next(home, MessagesActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.message_activity_listview);
		waitFor(() -> list.getCount() > 0);
		assertTrue(row(list, 0, R.id.message_item_content_tv).startsWith("邀请好友注册，获得10云豆"));
	}

	@Test
	public void messagesRefreshAndLoadMoreInBothTabs() throws Exception {
		final Activity screen = teacherScreen(R.id.home_messages_btn, MessagesActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.message_activity_listview);
		ViewGroup layout = (ViewGroup) screen.findViewById(R.id.swipe_container);
		// The pull header is the layout's child at index 1. Its state text is watched for the
		// refresh-succeeded string.
		final TextView head = (TextView) layout.getChildAt(1).findViewById(R.id.widget_pull_state_tv);
		waitFor(() -> list.getCount() > 0);
		// Drags down 600 px from y 400 to refresh. Each poll advances the main looper by 200 ms,
		// so the header's timed changes can run.
		swipe(layout, 10, 400, 0, 600);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return screen.getString(R.string.widget_refresh_succeed).equals(head.getText().toString());
		});
		// Lets the header settle before pulling up 600 px. With only one page loaded, this must
		// toast that the end is reached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		swipe(layout, 10, 400, 0, -600);
		assertEquals("已经到底了", toast());

		click(screen, R.id.rl_message_replay);
		waitFor(() -> "暂时还没有回复我的消息".equals(text(screen, R.id.message_activity_default_text)));

		click(screen, R.id.ll_message_system);
		click(screen, R.id.rl_message_replay); // before the system messages' answer
		// The one-element array lets the anonymous observer count onChanged calls. Switching to
		// the system tab and straight back leaves two requests pending. After requestsDone, only
		// the replies' answer may change the adapter.
		final int[] shown = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				shown[0]++;
			}
		});
		requestsDone();
		assertEquals(1, shown[0]); // the replies' answer alone
	}

	@Test
	public void replyToAParentsPostShowsInTheirRepliesAndOpensThePost() throws Exception {
		final String title = "求助" + System.nanoTime();
		Activity home = login("13900000001", "123456", ParentsMainActivity.class);
		EducationActivity articles = EducationTest.publishArticle(home, title, "孩子不爱读书怎么办");
		final ListAdapter posts = ((ListView) articles.findViewById(R.id.questions_lv)).getAdapter();
		// 王老师 replies on the post's page on his phone: what the page's addStorey sends
		http("/addStorey?topicId=" + ((TopicList) posts.getItem(0)).getTopicId() + "&userId=t1&sessionId="
				+ CommunityTest.teacherSession() + "&type=1&content=" + URLEncoder.encode(title + "-1", "UTF-8"), null);
		// The reply comes from another account, t1 with the teacher's session. It must appear at
		// row 0 of the parent's replies tab with the replier's name and the reply text.
		click(home, R.id.home_messages_btn);
		final Activity messages = next(home, MessagesActivity.class);
		click(messages, R.id.rl_message_replay);
		final ListView list = (ListView) messages.findViewById(R.id.message_activity_listview);
		waitFor(() -> list.getCount() > 0 && (title + "-1").equals(row(list, 0, R.id.message_item_content_tv)));
		assertEquals("王老师", row(list, 0, R.id.message_item_name_tv));
		list.performItemClick(null, 0, 0);
		Activity page = next(messages, WebviewActivity.class);
		// The reply opens WebviewActivity on the post's page, whose HTML must contain the title
		// right after an h1 tag.
		assertTrue(http(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl(), null).contains("<h1>" + title));
	}

	@Test
	public void feedbackIsStoredAndListedButEmptyIsNotSent() throws Exception {
		Activity mine = teacherScreen(R.id.home_mine_btn, TeacherMineActivity.class);
		click(mine, R.id.teacher_mine_set_rl);
		Activity setting = next(mine, SettingActivity.class);
		click(setting, R.id.myset_opinion);
		Activity screen = next(setting, AdviceFBActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.swipe_container_listview);
		// Lets the initial feedback list load first, so the empty submit is checked alone and the
		// list's later change comes from the new entry.
		requestsDone();
		click(screen, R.id.advicefeedback_commit_btn);
		assertEquals("请输入反馈内容", toast());

		final String text = "希望增加夜间模式" + System.nanoTime();
		type(screen, R.id.advicefeedback_advice_content, text);
		click(screen, R.id.advicefeedback_commit_btn);
		waitFor(() -> "反馈成功，谢谢您的意见".equals(toast()));
		// After the success toast, the new feedback must be listed at row 0.
		waitFor(() -> list.getCount() > 0 && text.equals(row(list, 0, R.id.fb_item_qu)));
	}
}
