package com.hx.wwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.hx.wwy.bean.DealType;
import com.hx.wwy.bean.TopicList;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CommunityTest extends AppTestCase {

	@org.junit.Before
	public void device() {
		shadowOf((android.telephony.TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	static final String SERVER = "http://app.school-portal.example/app";
	final String tag = String.valueOf(System.nanoTime() % 1000000);

	static String http(String url, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : SERVER + url).openConnection();
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static String find(String regex, String in) {
		Matcher m = Pattern.compile(regex).matcher(in);
		assertTrue(regex, m.find());
		return m.group(1);
	}

	/** Publishes as the teacher, as the school's staff do for what no screen makes (activities, reviews). */
	static void staffPost(String board, String title, String points, String pics) throws Exception {
		String login = http("/login", "{\"loginName\":\"13800000001\",\"password\":\"MTIzNDU2\"}");
		http("/addTopicText", "{\"userId\":\"t1\",\"sessionId\":\"" + find("\"sessionId\":\"(\\w+)\"", login)
				+ "\",\"topicType\":\"0\",\"type\":\"" + board + "\",\"topic\":\"" + title + "\",\"content\":\"内容"
				+ "\",\"pics\":\"" + pics + "\",\"points\":\"" + points + "\"}");
	}

	static Activity community() throws Exception {
		Activity home = login("13900000001", "123456", ParentsMainActivity.class);
		click(home, R.id.home_community_btn);
		return next(home, CommunityMainActivity.class);
	}

	static Activity education(int tile, Class<? extends Activity> screen) throws Exception {
		Activity home = login("13900000001", "123456", ParentsMainActivity.class);
		click(home, R.id.home_education_btn);
		Activity edu = next(home, EducationMainActivity.class);
		click(edu, tile);
		return next(edu, screen);
	}

	static List<String> titles(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			out.add(o instanceof TopicList ? ((TopicList) o).getTopicTopic() : String.valueOf(o));
		}
		return out;
	}

	static AdapterView<?> list(Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	/** Taps the add tile of a picture grid and answers the picker with one picture. */
	static void pickPicture(Activity a) throws Exception {
		GridView grid = (GridView) a.findViewById(R.id.post_lv);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.pic_add_iv).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectImageActivity.class.getName(), picker.getComponent().getClassName());
		File pic = new File(a.getCacheDir(), "pic" + System.nanoTime() + ".png");
		FileOutputStream out = new FileOutputStream(pic);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		out.close();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(pic.getPath());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pic_paths", paths));
	}

	/** Hands a finished screen's result back to the screen that opened it. */
	static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void forumHomeShowsBannersAndOpensBoardsWithServerDealTypes() throws Exception {
		staffPost("4", "学习" + tag, "0", "http://school-portal.example/app/files/x.png");
		final Activity forum = community();
		final ViewPager banners = (ViewPager) forum.findViewById(R.id.vPager);
		waitFor(() -> banners.getAdapter().getCount() > 0);
		click(forum, R.id.community_treasure_rl);
		Intent market = shadowOf(forum).getNextStartedActivity();
		assertEquals("图书", ((ArrayList<DealType>) market.getSerializableExtra("dealtype")).get(0).getTypeName());
		click(forum, R.id.community_study_rl);
		final PostActivity posts = (PostActivity) next(forum, PostActivity.class);
		waitFor(() -> titles(list(posts, R.id.parentsschool_lv)).contains("学习" + tag));
		posts.titleList.performItemClick(null, 1, 1);
		waitFor(() -> !titles(list(posts, R.id.parentsschool_lv)).contains("学习" + tag));
		posts.titleList.performItemClick(null, 0, 0);
		type(posts, R.id.searchparentsschool_auto, "学习" + tag);
		click(posts, R.id.searchparentsschool_iv);
		waitFor(() -> titles(list(posts, R.id.parentsschool_lv)).equals(java.util.Arrays.asList("学习" + tag)));
	}

	@Test
	public void publishedPostWithPictureComesFirstInItsBoard() throws Exception {
		Activity forum = community();
		click(forum, R.id.community_life_rl);
		final PostActivity posts = (PostActivity) next(forum, PostActivity.class);
		click(posts, R.id.identification_submit);
		final Activity publish = next(posts, PublishPostActivity.class);
		click(publish, R.id.identification_submit);
		assertEquals("请输入标题", toast());
		type(publish, R.id.publish_post_title, "生活" + tag);
		pickPicture(publish);
		click(publish, R.id.identification_submit);
		waitFor(() -> publish.isFinishing());
		assertEquals("发布成功", toast());
		back(posts, publish);
		waitFor(() -> titles(list(posts, R.id.parentsschool_lv)).indexOf("生活" + tag) == 0);
		String id = posts.topics.get(0).getTopicId();
		String pic = find("<img src=\"([^\"]+)\"", http("/getForumTopicDetail?topicId=" + id, null));
		assertEquals(7, http(pic, null).length());
	}

	@Test
	public void parentsSchoolPagesToTheTotalAndSearches() throws Exception {
		for (int i = 0; i < 21; i++) {
			staffPost("3", "家长" + tag + "-" + i, "0", "");
		}
		final ParentsSchoolActivty school = (ParentsSchoolActivty) education(R.id.education_main_test_online,
				ParentsSchoolActivty.class);
		final AdapterView<?> list = list(school, R.id.parentsschool_lv);
		com.hx.wwy.widget.PullToRefreshLayout pull = (com.hx.wwy.widget.PullToRefreshLayout) school.findViewById(R.id.swipe_container);
		waitFor(() -> list.getAdapter().getCount() == 20);
		type(school, R.id.searchparentsschool_auto, "家长" + tag);
		click(school, R.id.searchparentsschool_iv);
		waitFor(() -> titles(list).get(0).equals("家长" + tag + "-20") && list.getAdapter().getCount() == 20);
		school.onLoadMore(pull);
		waitFor(() -> list.getAdapter().getCount() == 21);
		school.onLoadMore(pull);
		assertEquals("已经到底了", toast());
		school.onRefresh(pull);
		idle(1);
		waitFor(() -> list.getAdapter().getCount() == 20);
		list.performItemClick(null, 0, 0);
		Activity page = next(school, WebviewActivity.class);
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(http(url, null).contains("<h1>家长" + tag + "-20</h1>"));
	}
}
