/*
 * Shows social-practice activities in two tabs, current activities and past reviews, each a paged
 * list fetched from its own server path with pull-to-refresh and load-more. One set of paging
 * fields (pageNo, noMoreData, loadingMore) serves both tabs, and switching tabs resets them and
 * reloads page one. The requestType field, set just before each request, tells onRequstComplete
 * how to parse the reply and tells load-more and refresh which list to extend. Every reply ends by
 * calling finishRefresh, which closes the pull gesture after a one-second delay.
 */
package com.hx.wwy;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.adapter.ActivityListAdapter;
import com.hx.wwy.adapter.ReviewListAdapter;
import com.hx.parenting.asynctask.ContactsListTask;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.wwy.bean.ActivityList;
import com.hx.wwy.bean.ActivityResult;
import com.hx.wwy.bean.ReviewList;
import com.hx.wwy.bean.ReviewResult;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.PullFinishHandler;
import com.hx.wwy.widget.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialPracticeActivity extends BaseActivity implements
		View.OnClickListener, RequestListener, PullToRefreshLayout.OnRefreshListener {

	private RelativeLayout currentActivityLayout, oldActivityLayout;
	private TextView currentActivityText, oldActivityText;
	private ImageView currentActivityIcon, oldActivityIcon;
	private ListView activityListView, reviewListView;
	private PullToRefreshLayout activitySwipeLayout,
			reviewSwipeLayout;
	/**
	 * Both lists are replaced with new empty lists on every tab switch; item clicks read them by
	 * position.
	 */
	ArrayList<ActivityList> activityList;
	ArrayList<ReviewList> reviewList;
	private ActivityListAdapter activityAdapter;
	// 近期，往期活动数据
	private ReviewListAdapter reviewAdapter;
	// 近期，往期活动适配器
	PullToRefreshLayout refreshLayout;

	private final String activityListUrl = "/getActivityTopicList";
	private final String reviewListUrl = "/getReviewTopicList";
	private final int activityType = 1;
	// 调用近期活动列表接口
	private final int reviewType = 2;
	// 调用往期活动列表接口
	int pageNo = 1;
	// 当前页码
	private int pageSize = 20;
	// 每页加载的总条数
	boolean noMoreData = false;
	// 已加载完所有数据
	private boolean loadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socialpractice_activity);
		initViews();
		initData();
		initListeners();// 初始化监听器
	}

	@Override
	protected void onResume() {
		super.onResume();
		// needRefresh is cleared after any current-activity reply, so returning to this screen
		// reloads only after something sets the flag again.
		if (CCApplication.needRefresh) {
			showActivityList();
		}
	}

	/**
	 * 初始化数值
	 */
	private void initData() {
		titleText.setText(R.string.socialpractice_title);
		// 显示当前活动列表
		showActivityList();
	}

	/**
	 * 初始化视图
	 */
	@Override
	protected void initViews() {
		super.initViews();
		currentActivityLayout = (RelativeLayout) findViewById(R.id.rel_currentactivity);
		oldActivityLayout = (RelativeLayout) findViewById(R.id.rel_oldactivity);
		currentActivityText = (TextView) findViewById(R.id.tv_currentactivity);
		oldActivityText = (TextView) findViewById(R.id.tv_oldactivity);
		currentActivityIcon = (ImageView) findViewById(R.id.iv_currentactivity);
		oldActivityIcon = (ImageView) findViewById(R.id.iv_oldactivity);
		activityListView = (ListView) findViewById(R.id.activity_listview);
		reviewListView = (ListView) findViewById(R.id.activity_gridview);
		activitySwipeLayout = (PullToRefreshLayout) findViewById(R.id.swipe_listview);
		reviewSwipeLayout = (PullToRefreshLayout) findViewById(R.id.swipe_gridview);
	}

	/**
	 * 初始化监听器
	 */
	@Override
	protected void initListeners() {
		super.initListeners();

		activitySwipeLayout.setOnRefreshListener(this);
		reviewSwipeLayout.setOnRefreshListener(this);

		currentActivityLayout.setOnClickListener(this);
		oldActivityLayout.setOnClickListener(this);

		reviewListView
				.setOnItemClickListener(new ReviewItemClickListener(this));

		activityListView
				.setOnItemClickListener(new ActivityItemClickListener(this));
	}

	/**
	 * Before the first pull gesture refreshLayout is still null and the request goes through
	 * JsonPostTask; after any pull it goes through ContactsListTask.
	 */
	final void loadActivityList() {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", getUserId());
			object.put("sessionId", getSessionId());
			object.put("clientId", clientId);
			object.put("pageSize", pageSize);
			object.put("pageNo", pageNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// requestType is set before sending so the reply is parsed as an ActivityResult.
		requestType = activityType;
		if (refreshLayout != null) {
			new ContactsListTask(object, this, this)
					.execute(activityListUrl);
		} else {
			new JsonPostTask(object, this, this)
					.execute(activityListUrl);
		}

	}

	/**
	 * 调用接口获取网络数据
	 */
	final void loadReviewList() {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", getUserId());
			object.put("sessionId", getSessionId());
			object.put("clientId", clientId);
			object.put("pageSize", pageSize);
			object.put("pageNo", pageNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestType = reviewType;
		if (refreshLayout != null) {
			new ContactsListTask(object, this, this)
					.execute(reviewListUrl);
		} else {
			new JsonPostTask(object, this, this)
					.execute(reviewListUrl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_currentactivity:// 当前活动
			showActivityList();
			break;
		case R.id.rel_oldactivity:// 以往活动
			switchTab(1);
			activitySwipeLayout.setVisibility(View.GONE);
			reviewSwipeLayout.setVisibility(View.VISIBLE);
			// Like showActivityList, this builds a fresh list and adapter and restarts paging at
			// page one before loading past reviews.
			reviewList = new ArrayList<ReviewList>();
			reviewAdapter = new ReviewListAdapter(this, reviewList);
			reviewListView.setAdapter(reviewAdapter);// 绑定适配器
			pageNo = 1;// 当前页码
			noMoreData = false;// 重置没有更多数据标志位
			loadReviewList();// 加载往期活动
			break;
		}
	}

	/**
	 * 加载当前活动
	 */
	private void showActivityList() {
		switchTab(0);
		activitySwipeLayout.setVisibility(View.VISIBLE);
		reviewSwipeLayout.setVisibility(View.GONE);
		activityList = new ArrayList<ActivityList>();// 当前活动数据
		activityAdapter = new ActivityListAdapter(this, activityList);
		activityListView.setAdapter(activityAdapter);// 绑定适配器
		pageNo = 1;// 当前页码
		noMoreData = false;// 重置没有更多数据标志位
		loadActivityList();// 加载当前活动
	}

	private void switchTab(int position) {
		// A pending pull animation is closed before the tab changes.
		finishRefresh();
		switch (position) {
		case 0:
			currentActivityText.setTextColor(getResources()
					.getColorStateList(R.color.font_blue));
			oldActivityText.setTextColor(getResources().getColorStateList(
					R.color.font_black));
			currentActivityIcon
					.setBackgroundResource(R.color.font_blue);
			oldActivityIcon.setBackgroundResource(R.color.white);
			break;
		case 1:
			currentActivityText.setTextColor(getResources()
					.getColorStateList(R.color.font_black));
			oldActivityText.setTextColor(getResources().getColorStateList(
					R.color.font_blue));
			currentActivityIcon.setBackgroundResource(R.color.white);
			oldActivityIcon
					.setBackgroundResource(R.color.font_blue);
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout refreshLayout) {
		// Keeping the layout lets finishRefresh close it later; the reload waits one second and
		// then fetches page one of the tab given by requestType.
		this.refreshLayout = refreshLayout;
		new Handler().postDelayed(new RefreshRunnable(SocialPracticeActivity.this), 1000);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout refreshLayout) {
		this.refreshLayout = refreshLayout;
		loadingMore = true;
		// requestType holds the tab of the last request, which is the tab being shown.
		if (requestType == reviewType) {// 加载往期活动
			if (noMoreData) {
				ToastUtil.showToast(getString(R.string.no_more_data));
				// With nothing left to load, the gesture is closed after one second and no request
				// is sent.
				new ReviewLoadMoreHandler(this,refreshLayout).sendEmptyMessageDelayed(0, 1000);
				loadingMore = false;
			} else {
				// Example: with pageSize 20 and a total of 45, pages 1 to 3 bring the list to 20,
				// 40 and 45; at 45 noMoreData is set, so a fourth load-more sends nothing.
				pageNo++;
				loadReviewList();
			}
		} else if (requestType == activityType) {// 加载当前活动
			if (noMoreData) {
				ToastUtil.showToast(getString(R.string.no_more_data));
				new ActivityLoadMoreHandler(this,refreshLayout).sendEmptyMessageDelayed(0, 1000);
				loadingMore = false;
			} else {
				pageNo++;
				loadActivityList();
			}
		}
	}

	@Override
	public void onRequstComplete(String value) {
		LinearLayout defaultTip = (LinearLayout) findViewById(R.id.activity_default_ll);
		// The empty-list tip is hidden first and shown again only when the server reports a total
		// of zero.
		defaultTip.setVisibility(View.GONE);
		if (requestType == activityType) {
			ActivityResult result = JsonUtil.parseObject(value, ActivityResult.class);
			if (result != null && result.getResultCode() == 100) {
				if (result != null) {
					// Page one replaces the list, which covers both a refresh and a tab switch.
					if (pageNo == 1) {
						activityList.clear();
					}
					if (result.getAllCount() == 0) {
						defaultTip.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.activity_default_text))
								.setText(R.string.no_currentactivity);// 没有当前活动
					} else if (result.getActivityList() != null) {
						activityList.addAll(result
								.getActivityList());
						if (activityList.size() >= result.getAllCount()) {
							noMoreData = true;
						}
						activityAdapter.notifyDataSetChanged();
					}
				}
			} else if (result != null) {
				if (loadingMore) {
					pageNo--;// 这一页没取到，下次加载更多再取它
				}
				ToastUtil.showToast(result.getResultInfo());
			}
			// Cleared on any current-activity reply, success or not.
			CCApplication.needRefresh = false;
		} else if (requestType == reviewType) {
			ReviewResult result = JsonUtil.parseObject(value, ReviewResult.class);
			if (result != null && result.getResultCode() == 100) {
				if (result != null) {
					if (pageNo == 1) {
						reviewList.clear();
					}
					if (result.getAllCount() == 0) {
						defaultTip.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.activity_default_text))
								.setText(R.string.no_oldactivity);// 没有往期活动
					} else if (result.getReviewList() != null) {
						reviewList.addAll(result.getReviewList());
						if (reviewList.size() >= result.getAllCount()) {
							noMoreData = true;
						}
						reviewAdapter.notifyDataSetChanged();
					}
				}
			} else if (result != null) {
				if (loadingMore) {
					pageNo--;// 这一页没取到，下次加载更多再取它
				}
				ToastUtil.showToast(result.getResultInfo());
			}
		}
		// Runs after every reply, so the pull gesture closes even when the request failed.
		finishRefresh();
	}

	@Override
	public void onRequstCancelled() {
		// A cancelled request closes the whole screen.
		finish();
	}

	private void finishRefresh() {
		// Before any pull gesture there is nothing to close.
		if (refreshLayout != null) {
			if (loadingMore) {
				// Load-more handlers pass true to PullFinishHandler and the refresh handler passes
				// false; both fire after one second.
				new LoadMoreDoneHandler(this).sendEmptyMessageDelayed(0, 1000);
				loadingMore = false;
			} else {
				new RefreshDoneHandler(this).sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

	// 打开活动详情页，页面中的报名链接进入报名流程
	static class ActivityItemClickListener implements AdapterView.OnItemClickListener {
		private final SocialPracticeActivity activity;

		ActivityItemClickListener(SocialPracticeActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position is used directly as an index into activityList, the list behind the
			// adapter.
			ActivityList item = activity.activityList.get(position);
			activity.startActivity(WebviewActivity.topicIntent(activity, WebviewActivity.class,
					item.getActivityId(), item.getActivityTitle()));
		}
	}

	// 打开往期活动的回顾页
	static class ReviewItemClickListener implements AdapterView.OnItemClickListener {
		private final SocialPracticeActivity activity;

		ReviewItemClickListener(SocialPracticeActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ReviewList item = activity.reviewList.get(position);
			activity.startActivity(WebviewActivity.topicIntent(activity, WebviewActivity.class,
					item.getReviewId(), item.getReviewTitle()));
		}
	}

	// 下拉刷新：当前标签的列表从第一页重新加载
	static class RefreshRunnable implements Runnable {
		private final SocialPracticeActivity activity;

		RefreshRunnable(SocialPracticeActivity activity) {
			this.activity = activity;
		}

		public void run() {
			// A refresh always starts again from page one and clears the end-of-data flag.
			activity.pageNo = 1;
			activity.noMoreData = false;
			if (activity.requestType == activity.reviewType) {
				activity.loadReviewList();
			} else {
				activity.loadActivityList();
			}
		}
	}

	/**
	 * Closes a load-more gesture on the given layout with a success state; used when the
	 * current-activity list has no more data.
	 */
	static class ActivityLoadMoreHandler extends PullFinishHandler {
		ActivityLoadMoreHandler(SocialPracticeActivity activity, PullToRefreshLayout layout) {
			super(layout, true, PullToRefreshLayout.SUCCEED);
		}
	}

	/**
	 * Same as ActivityLoadMoreHandler, used for the past-review tab.
	 */
	static class ReviewLoadMoreHandler extends PullFinishHandler {
		ReviewLoadMoreHandler(SocialPracticeActivity activity, PullToRefreshLayout layout) {
			super(layout, true, PullToRefreshLayout.SUCCEED);
		}
	}

	static class LoadMoreDoneHandler extends PullFinishHandler {
		LoadMoreDoneHandler(SocialPracticeActivity activity) {
			// Reads refreshLayout at construction time, so it closes the layout from the most
			// recent pull.
			super(activity.refreshLayout, true, PullToRefreshLayout.SUCCEED);
		}
	}

	static class RefreshDoneHandler extends PullFinishHandler {
		RefreshDoneHandler(SocialPracticeActivity activity) {
			super(activity.refreshLayout, false, PullToRefreshLayout.SUCCEED);
		}
	}
}
