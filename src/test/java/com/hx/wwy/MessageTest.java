package com.hx.wwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Points, invitations, messages and feedback (issue 9), for the teacher 王老师 invited by 李家长. */
public class MessageTest extends AppTestCase {

	/** 李家长 names the teacher's phone as inviter on the last registration step (once per server). */
	static void parentNamesTeacherAsInviter() throws Exception {
		Intent intent = new Intent().putExtra("userId", "p1").putExtra("action", "parents");
		final Activity step = Robolectric.buildActivity(RegisterInviteeActivity.class, intent).setup().get();
		type(step, R.id.invite_edt, "13800000001");
		click(step, R.id.ok_btn);
		waitFor(() -> shadowOf(step).getNextStartedActivity() != null || toast() != null);
	}

	static Activity teacherScreen(int homeButton, Class<? extends Activity> screen) throws Exception {
		parentNamesTeacherAsInviter();
		Activity home = login("13800000001", "123456", TeacherMainActivity.class);
		click(home, homeButton);
		return next(home, screen);
	}

	/** The text of a view in a row of the list, as the list draws it. */
	static String row(ListView list, int position, int id) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void touch(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	/** Pulls the content down (dy > 0: refresh) or up (dy < 0: load more) and lets go. */
	static void pull(View layout, float dy) {
		touch(layout, MotionEvent.ACTION_DOWN, 400);
		touch(layout, MotionEvent.ACTION_MOVE, 400 + dy / 2);
		touch(layout, MotionEvent.ACTION_MOVE, 400 + dy);
		touch(layout, MotionEvent.ACTION_UP, 400 + dy);
	}

	@Test
	public void invitedFriendListedAndLinkSharedOrCopied() throws Exception {
		final Activity invite = teacherScreen(R.id.home_mine_btn, TeacherMineActivity.class);
		click(invite, R.id.teacher_mine_friend_rl);
		final Activity screen = next(invite, InviteActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.id_lst_invite);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("李家长 注册成功", row(list, 0, R.id.id_tv_invitename));
		assertEquals("获得20积分", row(list, 0, R.id.id_tv_invitefen));
		String link = ((TextView) screen.findViewById(R.id.id_tv_inviteURL)).getText().toString();
		assertTrue(link.endsWith("?inviter=13800000001"));

		click(screen, R.id.id_btn_invite);
		waitFor(() -> OnekeyShare.getLastShown() != null);
		assertEquals(link, OnekeyShare.getLastShown().get("url"));
		click(screen, R.id.id_btn_copy);
		assertEquals("分享链接已复制到剪贴板！ ", toast());
		ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void pointsObtainedAndSpentPageByPage() throws Exception {
		Activity mine = teacherScreen(R.id.home_mine_btn, TeacherMineActivity.class);
		click(mine, R.id.teacher_mine_integral_rl);
		final Activity screen = next(mine, IntegralActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.integral_activity_listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals("邀请好友注册", row(list, 0, R.id.integral_item_name_tv));
		assertEquals("+20", row(list, 0, R.id.integral_item_point_tv));
		String total = ((TextView) screen.findViewById(R.id.integral_title_tv)).getText().toString();
		assertTrue(Integer.parseInt(total) >= 120);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("已经到底了", toast());

		click(screen, R.id.rl_apply_join_attention);
		final TextView empty = (TextView) screen.findViewById(R.id.integral_activity_default_text);
		waitFor(() -> "当前还未消耗积分".equals(empty.getText().toString()));
	}

	@Test
	public void systemMessageOpensMyPointsWhoseInviteItemOpensInvite() throws Exception {
		final Activity screen = teacherScreen(R.id.home_messages_btn, MessagesActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.message_activity_listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertTrue(row(list, 0, R.id.message_item_content_tv).startsWith("邀请好友注册，获得20云豆"));
		list.performItemClick(null, 0, 0);
		final Activity points = next(screen, MypointsActivity.class);
		final ListView sources = (ListView) points.findViewById(R.id.my_points_listview);
		waitFor(() -> sources.getAdapter().getCount() == 5);
		assertEquals("+20", row(sources, 1, R.id.points_item_point_tv));
		assertTrue(Integer.parseInt(((TextView) points.findViewById(R.id.integral_title_tv)).getText().toString()) >= 120);
		sources.performItemClick(null, 1, 1);
		next(points, InviteActivity.class);
	}

	@Test
	public void messagesRefreshAndLoadMoreInBothTabs() throws Exception {
		final MessagesActivity screen = (MessagesActivity) teacherScreen(R.id.home_messages_btn, MessagesActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.message_activity_listview);
		ViewGroup layout = (ViewGroup) screen.findViewById(R.id.swipe_container);
		final TextView head = (TextView) layout.getChildAt(1).findViewById(R.id.widget_pull_state_tv);
		waitFor(() -> list.getAdapter().getCount() > 0);
		pull(layout, 600);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return screen.getString(R.string.widget_refresh_succeed).equals(head.getText().toString());
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pull(layout, -600);
		assertEquals("已经到底了", toast());

		click(screen, R.id.rl_message_replay);
		final TextView empty = (TextView) screen.findViewById(R.id.message_activity_default_text);
		waitFor(() -> "暂时还没有回复我的消息".equals(empty.getText().toString()));
	}

	@Test
	public void feedbackIsStoredAndListedButEmptyIsNotSent() throws Exception {
		Activity mine = teacherScreen(R.id.home_mine_btn, TeacherMineActivity.class);
		click(mine, R.id.teacher_mine_set_rl);
		Activity setting = next(mine, SettingActivity.class);
		click(setting, R.id.myset_opinion);
		final Activity screen = next(setting, AdviceFBActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.swipe_container_listview);
		waitFor(() -> list.getAdapter() != null);
		click(screen, R.id.advicefeedback_commit_btn);
		assertEquals("请输入反馈内容", toast());

		String text = "希望增加夜间模式" + System.nanoTime();
		type(screen, R.id.advicefeedback_advice_content, text);
		click(screen, R.id.advicefeedback_commit_btn);
		waitFor(() -> "反馈成功，谢谢您的意见".equals(toast()));
		waitFor(() -> list.getAdapter().getCount() > 0 && text.equals(row(list, 0, R.id.fb_item_qu)));
	}
}
