/*
 * Shows a paged list of posts for one topic type taken from the launching intent, with a title
 * spinner that switches type or shows only the user's own posts, a search box and, for one type, a
 * rotating ad banner. loadTopics posts the shared page, search, type and isMine state to
 * /getTopicList. onRequstComplete replaces the list on page 1, appends later pages and fills the
 * banner from the same reply. Search, spinner choice, swipe refresh and returns from detail or
 * publish pages all go through resetAndReload, and lifting a finger at the bottom asks for the
 * next page.
 */
package com.hx.wwy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.adapter.DealTypeAdapter;
import com.hx.wwy.adapter.MainViewPagerAdapter;
import com.hx.wwy.adapter.MyTopicAdapter;
import com.hx.wwy.adapter.PostTopicAdapter;
import com.hx.wwy.bean.AdResult;
import com.hx.wwy.bean.Education;
import com.hx.wwy.bean.TopTopicList;
import com.hx.wwy.bean.TopicList;
import com.hx.wwy.listener.DismissListener;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.SessionStore;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.MeasureListViewForScrollView;
import com.hx.wwy.widget.SpinnerButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostActivity extends BaseActivity implements
		RequestListener, ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener {
	private MyTopicAdapter topicAdapter; 
	
	ViewPager viewPager;
	private MainViewPagerAdapter bannerAdapter;
	/**
	 * Empty list given to the first banner adapter. setBanners later swaps in a new adapter over
	 * the server's list.
	 */
	ArrayList<AdResult> adList;

	private FrameLayout bannerContainer;
	private LinearLayout dotLayout;
	private ImageView[] dots;
	
	/**
	 * Category name sent as the title extra to the publish page. Choosing the third spinner entry
	 * leaves it unchanged.
	 */
	String title;
	
	SpinnerButton titleSpinner;
	ListView titleList;
	ArrayList<String> titles;
	
	DealTypeAdapter titleAdapter;
	
	EditText searchInput;
	/**
	 * type is sent with each request. It comes first from the intent's extras and is later set by
	 * the spinner.
	 */
	String searchTitle, type; 
	private Button searchButton, submitButton;
	private MeasureListViewForScrollView listView;
	PostTopicAdapter adapter;
	private SwipeRefreshLayout swipeLayout;
	private final String topicListPath = "/getTopicList";
	int pageNo = 1;
	private int pageSize = 20;
	ArrayList<TopicList> topics = new ArrayList<TopicList>();
	/**
	 * Set when loaded items reach the server's allCount. Only resetAndReload clears it.
	 */
	boolean noMoreData = false;
	
	/**
	 * Sent as a string flag: 1 when the third spinner entry is chosen, 0 otherwise.
	 */
	String isMine = "0";
	
	ScrollView scrollView;
	int deletePosition;
	
	/**
	 * Counted together with topics when deciding whether every item is loaded.
	 */
	private List<TopTopicList> topTopics = new ArrayList<TopTopicList>();

	// 自动轮播
	private final long bannerInterval = 5000;
	private final int startIndex = 0;
	/**
	 * Banner height as a fraction of screen width. The same ratio is also given to each banner
	 * adapter.
	 */
	private double bannerRatio = 0.5;
	
	
	/**
	 * initBannerHeight must run after initViews has found bannerContainer. initData sends the
	 * first request and sets up the spinner before initListeners runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_activity);
		initViews();
		initBannerHeight();
		initData();
		initListeners();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the banner rotation each time the activity comes to the foreground. onPause
		// removes the pending message again.
		handler.sendEmptyMessageDelayed(0, bannerInterval);
	}
	
	private void initBannerHeight() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerContainer
				.getLayoutParams();
		// Example: with bannerRatio 0.5, a screen 720 px wide gives a banner 360 px high.
		params.height = (int) (bannerRatio * getScreenWidth(this));
	}
	
	private void initData() {
		// The launching intent must carry extras holding type and title.
		type = getIntent().getExtras().getString("type");
		title = getIntent().getExtras().getString("title");
		titleView.setText(title);
		adapter = new PostTopicAdapter(this, topics);
		listView.setAdapter(adapter);
		
		searchTitle = "";
		loadTopics(searchTitle, type);	
		
		
		adList = new ArrayList<AdResult>();
		bannerAdapter = new MainViewPagerAdapter(adList, this, bannerRatio);
		viewPager.setAdapter(bannerAdapter);
		
		// The plain title is hidden, and the spinner, showing the same title, takes its place.
		titleView.setVisibility(View.GONE);
		
		titleSpinner.setVisibility(View.VISIBLE);
		titleSpinner.setResIdAndViewCreatedListener(R.layout.post_spinner_layout, new SpinnerCreatedListener(this), true);
		Drawable drawable = getResources().getDrawable(R.drawable.corner_forward_bottom);
		// Bounds must be set before setCompoundDrawables. A top of 5 moves the arrow down and
		// trims its height by 5 px.
		drawable.setBounds(0, 5, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		titleSpinner.setText(title);
		titleSpinner.setCompoundDrawables(null,null,drawable,null);
		// titleList is filled in by SpinnerCreatedListener when the spinner's view is created.
		titleList.setOnItemClickListener(new TitleItemClickListener(this, drawable));
		
	
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		listView.setOnItemClickListener(new PostItemClickListener(this));
		submitButton.setOnClickListener(new SubmitClickListener(this));
		swipeLayout.setOnRefreshListener(this);
		searchButton.setOnClickListener(new SearchButtonClickListener(this));
		scrollView.setOnTouchListener(new ScrollTouchListener(this));
		searchInput.addTextChangedListener(new PostSearchTextWatcher(this));
		viewPager.setOnPageChangeListener(this);	
	}
	
	/**
	 * Not cancelable, so it closes only through its buttons: the later button dismisses, and the
	 * login button opens LoginActivity.
	 */
	final void showLoginDialog() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("登录用户才能操作，请先去登录！")
				.setPositiveButton("以后再说", new LoginLaterListener(this))
				.setNegativeButton("马上登录", new LoginNowListener(this)).create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Also not cancelable. Its single button uses the same dismiss-only listener as the login
	 * dialog's later button.
	 */
	public void showBannedDialog() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setMessage("由于您违规操作，已被禁言！").setPositiveButton("知道了", new BannedOkListener(this))
				.create();
		dialog.setCancelable(false);
		dialog.show();
		
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		searchInput = (EditText) findViewById(R.id.searchparentsschool_auto);
		searchButton = (Button) findViewById(R.id.searchparentsschool_iv);
		listView = (MeasureListViewForScrollView) findViewById(R.id.parentsschool_lv);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		scrollView = (ScrollView) findViewById(R.id.load_scroll);
		
		submitButton = (Button) findViewById(R.id.identification_submit);
		// The layout's submit button is reused as the post button, with its text cleared so only
		// the background shows.
		submitButton.setBackgroundResource(R.drawable.post_btn_selector);
		submitButton.setText("");
		submitButton.setVisibility(View.VISIBLE);
		
		viewPager = (ViewPager) findViewById(R.id.vPager);
		bannerContainer = (FrameLayout) findViewById(R.id.teacher_main_activity_fl);
		dotLayout = (LinearLayout) findViewById(R.id.ll_banner_dot);
		titleSpinner = (SpinnerButton) findViewById(R.id.title2_spinner);
		
		
	}

	
	/**
	 * Built by a field initializer, so it exists before onCreate. Every message sent to it uses
	 * what 0.
	 */
	Handler handler = new BannerHandler(this);
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Removing what 0 stops the rotation, because BannerHandler schedules its next step only
		// while handling one.
		handler.removeMessages(0);
	}
	
	
	@SuppressWarnings("unchecked")
	private void loadTopics(String title, String topicType) {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("clientId", clientId);
			json.put("pageSize", pageSize);
			json.put("pageNo", pageNo);
			json.put("searchTitle", title);
			json.put("type", topicType);
			json.put("isMine", isMine);
			json.put("adImageType", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Every request goes through JsonPostTask, with pageNo already set by the caller.
		new JsonPostTask(json, this, this).execute(topicListPath);
		
	}

	@Override
	public void onRequstComplete(String result) {
		LinearLayout llDefault = (LinearLayout) findViewById(R.id.default_ll);
		// The empty-state view is hidden first and shown again only when the reply reports zero
		// items.
		llDefault.setVisibility(View.GONE);
		Education education = JsonUtil.parse(result,
				Education.class);
		// isLoading is cleared on every reply, success or failure, which lets ScrollTouchListener
		// ask for another page.
		isLoading = false;
		if (education != null && education.getResultCode() == 100) {
			if (education != null) {
				
				// The banner is shown only while the spinner shows the second category. Ads are
				// applied only when the list is non-empty.
				if (titleSpinner.getText().toString().equals("乐享生活")) {
					bannerContainer.setVisibility(View.VISIBLE);
					if (education.getAdvertisementList() != null && education.getAdvertisementList().size() > 0) {
						// Dots are rebuilt before the new adapter is set, so onPageSelected reads
						// a dots array sized for the new ads.
						initBannerDots(education.getAdvertisementList().size());
						setBanners(education.getAdvertisementList());	
					}
					
				}
				if (pageNo == 1) {
					topics.clear();
				}
				// An allCount of 0 shows the empty message and returns before noMoreData or the
				// adapter are touched. On page 1, topics was already cleared.
				if (education.getAllCount() == 0) {
					llDefault.setVisibility(View.VISIBLE);
					TextView textView = (TextView) findViewById(R.id.default_text);
					textView.setText(R.string.no_post_text);

					return;
				} else {
					llDefault.setVisibility(View.GONE);
				}
				
				if (education.getTopicList() != null){
					topics.addAll(education.getTopicList());
					
					// Example: allCount 30 with 2 top topics and 20 loaded on page 1 gives 22, so
					// more is expected. Page 2 adds 10 for 32 and sets noMoreData.
					if (topics.size() + topTopics.size() >= education.getAllCount()) {
						noMoreData = true;
					}
					
					// runOnUiThread runs the notification at once when already on the main thread,
					// otherwise it posts it there.
					runOnUiThread(new UiNotifyRunnable(this));
				}
			
			}
			
		} else {
			// Any result code other than 100 shows this fixed message and ignores the server's
			// resultInfo. A page that did not come is asked for again by the next one.
			if (pageNo > 1) {
				// Example: a failed page 3 sets pageNo back to 2, so the next scroll asks for 3
				// again. Page 1 is never lowered.
				pageNo--;
			}
			ToastUtil.show("连接超时,请稍后重试");
		}
	}
	
	
	private void initBannerDots(int size) {
		// 广告栏小圆点
		if (size == 1) {
			handler.removeMessages(0);
		} else {
			dots = new ImageView[size];
			dotLayout.removeAllViews();
			for (int i = 0; i < dots.length; i++) {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				dots[i] = imageView;
				// Only the first dot starts selected, matching the first banner page.
				dots[i].setBackgroundResource(i == 0 ? R.drawable.banner_dot_selected
						: R.drawable.banner_dot_normal);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				// LayoutParams margins are in pixels, not dp.
				layoutParams.leftMargin = 5;
				layoutParams.rightMargin = 5;
				dotLayout.addView(imageView, layoutParams);
			}
		}

	}
	
	private void setBanners(ArrayList<AdResult> list) {
		// A new adapter is built for each reply instead of updating the old one. bannerAdapter,
		// which BannerHandler reads, then holds the latest ads.
		bannerAdapter = new MainViewPagerAdapter(list, this, bannerRatio);
		viewPager.setAdapter(bannerAdapter);
	}
	
	@Override
	public void onRequstCancelled() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A RESULT_OK return from the publish page clears the search title before reloading
			// page 1, unlike 2854, which keeps it.
			case 1854:
				searchTitle = "";
				resetAndReload();
				break;
			// Code 2854 reloads from page 1 with the current search.
			case 2854:
				resetAndReload();
				break;
			// The isDelete extra defaults to false. Nothing is removed unless it is true and
			// topTopics is non-empty.
			case 3854:
				boolean isDelete = false;
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					isDelete = bundle.getBoolean("isDelete", false);
				}
				
				if (topTopics.size() > 0 && isDelete) {
					topTopics.remove(deletePosition);// 删除所选的item
					topicAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}
	

	@Override
	public void onRefresh() {
		resetAndReload();
	
	}


	/**
	 * Stops the swipe indicator at once rather than when the reply arrives, then restarts paging
	 * from page 1 so the reply replaces the list.
	 */
	final void resetAndReload() {
		swipeLayout.setRefreshing(false);
		pageNo = 1;
		noMoreData = false;
		loadTopics(searchTitle, type);
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}


	@Override
	public void onPageSelected(int position) {
		// The modulo keeps the index inside dots. With 3 dots, position 4 selects dot 1.
		int index = position % dots.length;
		updateDots(index);
	}


	private void updateDots(int index) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(i == index ? R.drawable.banner_dot_selected
					: R.drawable.banner_dot_normal);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// While the banner is dragged or settling, swipe refresh is disabled and rotation paused.
		// Both resume once the pager is idle.
		setSwipeEnabled(state == ViewPager.SCROLL_STATE_IDLE);
	}
	
	protected void setSwipeEnabled(boolean enabled) {
		if (swipeLayout != null) {
			swipeLayout.setEnabled(enabled);
		}
		if (enabled) {
			handler.sendEmptyMessageDelayed(0, bannerInterval);
		} else {
			handler.removeMessages(0);
		}
	}

	// 标题下拉列表：教育学习、乐享生活与我的帖子
	static class SpinnerCreatedListener implements SpinnerButton.ViewCreatedListener {
		private final PostActivity activity;

		SpinnerCreatedListener(PostActivity activity) {
			this.activity = activity;
		}

		/**
		 * Fills the shared titles list whose indexes TitleItemClickListener maps to types.
		 */
		public void onViewCreated(View v) {
			activity.titleList = (ListView) v.findViewById(R.id.spinner_lv);
			activity.titles = new ArrayList<String>();
			activity.titles.add("教育学习");
			activity.titles.add("乐享生活");
			activity.titles.add("我的帖子");
			activity.titleAdapter = new DealTypeAdapter(activity, activity.titles);
			activity.titleList.setAdapter(activity.titleAdapter);
		}
	}

	// 切换分类（"4"教育学习、"6"乐享生活）或只看我的帖子，从第一页重新加载
	static class TitleItemClickListener implements AdapterView.OnItemClickListener {
		private final PostActivity activity;
		private final Drawable arrow;

		TitleItemClickListener(PostActivity activity, Drawable arrow) {
			this.activity = activity;
			this.arrow = arrow;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.titleSpinner.dismiss();
			String name = activity.titles.get(position);
			activity.titleSpinner.setText(name);
			activity.titleSpinner.setCompoundDrawables(null, null, arrow, null);
			// Position 2 only sets isMine to 1 and keeps the previous type and title. Positions 0
			// and 1 set type and also take the chosen name as title.
			if (position == 2) {
				activity.isMine = "1";
			} else {
				activity.isMine = "0";
				activity.type = position == 0 ? "4" : "6";
				activity.title = name;
			}
			// The banner is hidden on every switch. onRequstComplete shows it again only for the
			// banner category.
			activity.bannerContainer.setVisibility(View.GONE);
			activity.resetAndReload();
		}
	}

	// 打开帖子详情页，返回后重新加载
	static class PostItemClickListener implements AdapterView.OnItemClickListener {
		private final PostActivity activity;

		PostItemClickListener(PostActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes topics directly. The detail page opens with isAd set and code 2854,
			// so a RESULT_OK return reloads page 1.
			TopicList topic = activity.topics.get(position);
			Intent intent = WebviewActivity.topicIntent(activity, NewBaseWebviewActivity.class,
					topic.getTopicId(), topic.getTopicTopic());
			intent.putExtra("isAd", true);
			activity.startActivityForResult(intent, 2854);
		}
	}

	// 发帖：被禁言或未登录时提示，否则打开发帖界面，发布后回到第一页
	static class SubmitClickListener implements View.OnClickListener {
		private final PostActivity activity;

		SubmitClickListener(PostActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// The banned flag comes from the launching intent and is checked before login. Only a
			// login flag equal to the string false opens the login prompt.
			if (activity.getIntent().getBooleanExtra("inhibitStatus", false)) {
				activity.showBannedDialog();
			} else if ("false".equals(SessionStore.get(activity).getLoginFlag())) {
				activity.showLoginDialog();
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("type", activity.type);
				bundle.putString("title", activity.title);
				bundle.putString("publishType", "0");
				// Publishing uses request code 1854, which clears the search on a RESULT_OK
				// return.
				activity.openActivityForResult(PublishPostActivity.class, 1854, bundle);
			}
		}
	}

	// 按标题搜索
	static class SearchButtonClickListener implements View.OnClickListener {
		private final PostActivity activity;

		SearchButtonClickListener(PostActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// The trimmed text becomes the search title before paging restarts, so an empty box
			// searches with an empty title.
			activity.searchTitle = activity.searchInput.getText().toString().trim();
			activity.resetAndReload();
		}
	}

	// 清空搜索词后恢复全部帖子
	static class PostSearchTextWatcher implements TextWatcher {
		private final PostActivity activity;

		PostSearchTextWatcher(PostActivity activity) {
			this.activity = activity;
		}

		public void afterTextChanged(Editable s) {
			// Fires only when the box turns blank while a search is active, so typing alone sends
			// no requests.
			if (s.toString().trim().length() == 0 && activity.searchTitle.length() > 0) {
				activity.searchTitle = "";
				activity.resetAndReload();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	// 滚动到底部松手时加载下一页
	static class ScrollTouchListener implements View.OnTouchListener {
		private final PostActivity activity;

		ScrollTouchListener(PostActivity activity) {
			this.activity = activity;
		}

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP
					&& v.getScrollY() + v.getHeight() >= activity.scrollView.getChildAt(0).getMeasuredHeight()) {
				if (activity.noMoreData) {
					ToastUtil.show(activity.getString(R.string.no_more_data));
				} else if (!activity.isLoading) {
					// One page at a time: a lift while the last page loads asks for nothing.
					activity.isLoading = true;
					activity.pageNo++;
					activity.loadTopics(activity.searchTitle, activity.type);
				}
			}
			// Returning false leaves the touch to the scroll view, so scrolling still works.
			return false;
		}
	}

	static class LoginLaterListener extends DismissListener {
		/**
		 * The activity argument is not kept. All behaviour comes from DismissListener, since
		 * nothing is overridden.
		 */
		LoginLaterListener(PostActivity activity) {
		}
	}

	static class LoginNowListener implements DialogInterface.OnClickListener {
		private final PostActivity activity;

		LoginNowListener(PostActivity activity) {
			this.activity = activity;
		}

		/**
		 * The dialog is dismissed before LoginActivity is opened.
		 */
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activity.startPage(LoginActivity.class);
		}
	}

	/**
	 * Reuses LoginLaterListener for the banned dialog's only button.
	 */
	static class BannedOkListener extends LoginLaterListener {
		BannedOkListener(PostActivity activity) {
			super(activity);
		}
	}

	// 广告栏自动翻页
	static class BannerHandler extends Handler {
		private final PostActivity activity;

		BannerHandler(PostActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// count is read on each step, so an adapter swapped in by setBanners is picked up.
			// With 3 ads, item 2 wraps to 0.
			int count = activity.bannerAdapter.getCount();
			if (count > 0) {
				activity.viewPager.setCurrentItem((activity.viewPager.getCurrentItem() + 1) % count, true);
			}
			// The next step is scheduled even when there are no ads, so the ticks continue until
			// onPause or a drag removes the message.
			sendEmptyMessageDelayed(0, activity.bannerInterval);
		}
	}

	static class UiNotifyRunnable implements Runnable {
		private final PostActivity activity;

		UiNotifyRunnable(PostActivity activity) {
			this.activity = activity;
		}

		public void run() {
			// Runs on the main thread, posted through runOnUiThread, where adapter notifications
			// must happen.
			activity.adapter.notifyDataSetChanged();
		}
	}
}
