/*
 * Shows a paged, searchable list of public topics: loadTopics posts the user, session, client,
 * page and search title to /getPublicTopicList, and onRequstComplete merges the parsed reply into
 * the topics list behind the adapter. pageNo, searchTitle and noMoreData are shared state.
 * searchAgain resets the page to 1 so the next reply replaces the list, while onLoadMore raises
 * the page so the reply is appended. Once a pull gesture has set pullLayout, each reply also
 * finishes that gesture through a delayed PullFinishHandler subclass, picked by loadingMore and by
 * success or failure.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.hx.parenting.asynctask.ContactsListTask;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.adapter.TopicAdapter;
import com.hx.wwy.bean.Education;
import com.hx.wwy.bean.TopicList;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.MeasureListView;
import com.hx.wwy.widget.PullFinishHandler;
import com.hx.wwy.widget.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentsSchoolActivty extends BaseActivity implements RequestListener,
		PullToRefreshLayout.OnRefreshListener {
	EditText searchInput;
	String searchTitle;
	private Button searchButton;
	private MeasureListView listView;
	private TopicAdapter adapter;
	private PullToRefreshLayout refreshLayout;
	/**
	 * Stays null until the first pull gesture. While it is null, loadTopics uses JsonPostTask and
	 * replies finish no gesture.
	 */
	PullToRefreshLayout pullLayout;
	private final String topicListPath = "/getPublicTopicList";
	/**
	 * 1-based page number sent with every request. A reply while it is 1 clears topics before
	 * adding, and any later page is appended.
	 */
	int pageNo = 1;
	private int pageSize = 20;
	/**
	 * Handed to TopicAdapter in initData and never reassigned, only cleared and refilled, so the
	 * adapter keeps working on this same list.
	 */
	ArrayList<TopicList> topics = new ArrayList<TopicList>();
	/**
	 * Set once the loaded count reaches the server's allCount, and only searchAgain clears it.
	 */
	boolean noMoreData = false;
	/**
	 * True only between onLoadMore's request and its reply, so the reply knows whether to finish a
	 * load-more or a refresh.
	 */
	private boolean loadingMore = false;

	/**
	 * Views must be found before initData uses them, and initData sets searchTitle before
	 * initListeners attaches the text watcher that reads it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parentsschool_activity);
		initViews();
		initData();
		initListeners();
	}

	private void initData() {
		titleView.setText(R.string.parentsschool_title);
		adapter = new TopicAdapter(this, topics);
		listView.setAdapter(adapter);
		searchTitle = "";
		loadTopics(searchTitle);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		refreshLayout.setOnRefreshListener(this);
		searchButton.setOnClickListener(new SearchClickListener(this));
		listView.setOnItemClickListener(new ItemClickListener(this));
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A detail page started with request code 2854 that returns RESULT_OK triggers a new
		// request for the current page and search title.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2854:
				loadTopics(searchTitle);
				break;
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		searchInput = (EditText) findViewById(R.id.searchparentsschool_auto);
		searchButton = (Button) findViewById(R.id.searchparentsschool_iv);
		listView = (MeasureListView) findViewById(R.id.parentsschool_lv);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.swipe_container);
	}

	@SuppressWarnings("unchecked")
	private void loadTopics(String title) {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("clientId", clientId);
			json.put("pageSize", pageSize);
			json.put("pageNo", pageNo);
			json.put("searchTitle", title);
		} catch (JSONException e) {
			// A failed put only prints the trace, and the request is still sent with whatever keys
			// were added.
			e.printStackTrace();
		}
		// Before any pull gesture the first load and plain searches go through JsonPostTask. After
		// one, every request uses ContactsListTask.
		if (pullLayout != null) {
			new ContactsListTask(json, this, this).execute(topicListPath);
		} else {
			new JsonPostTask(json, this, this).execute(topicListPath);
		}
	}

	@Override
	public void onRequstComplete(String result) {
		Education education = JsonUtil.parse(result, Education.class);
		// Only result code 100 counts as success. Any other code, or a reply that does not parse,
		// goes to the failure branch.
		if (education != null && education.getResultCode() == 100) {
			if (education != null) {
				if (pageNo == 1) {
					topics.clear();
				}
				topics.addAll(education.getTopicList());
				// Example: allCount 45 with pageSize 20 gives 20, then 40, then 45 items over
				// three pages, and the third reply sets noMoreData.
				if (topics.size() >= education.getAllCount()) {
					noMoreData = true;
				}
				adapter.notifyDataSetChanged();
			}
			if (pullLayout != null) {
				// Each finish message is delayed by 1000 ms. loadingMore is cleared here, so the
				// next reply is treated as a refresh unless onLoadMore sets it again.
				if (loadingMore) {
					new LoadMoreDoneHandler(this)
					.sendEmptyMessageDelayed(0, 1000);
					loadingMore = false;
				} else {
					new RefreshDoneHandler(this)
					.sendEmptyMessageDelayed(0, 1000);
				}
			}
		} else {
			if (pullLayout != null) {
				if (loadingMore) {
					new LoadMoreFailHandler(this)
							.sendEmptyMessageDelayed(0, 1000);
					loadingMore = false;
				} else {
					new RefreshFailHandler(this)
							.sendEmptyMessageDelayed(0, 1000);
				}
			}
			// The server's resultInfo is shown when the reply parsed. A null parse shows the fixed
			// message instead.
			ToastUtil.show(education != null ? education.getResultInfo() : "请求失败，请稍候重试！");
		}

	}

	/**
	 * A cancelled request closes the whole screen, not just the pending load.
	 */
	@Override
	public void onRequstCancelled() {
		finish();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pullLayout = pullToRefreshLayout;
		// The reload runs 1000 ms after the pull on the main thread, through PullRefreshHandler,
		// which restarts from page 1 with the current search title.
		new Handler().postDelayed(new PullRefreshHandler(this),
				1000);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pullLayout = pullToRefreshLayout;
		loadingMore = true;
		// With nothing left no request is sent, so loadingMore is cleared at once.
		// NoMoreDataHandler is given the layout directly instead of reading pullLayout.
		if (noMoreData) {
			ToastUtil.show(getString(R.string.no_more_data));
			new NoMoreDataHandler(this, pullToRefreshLayout).sendEmptyMessageDelayed(0, 1000);
			loadingMore = false;
		} else {
			// pageNo is raised before the request, so the reply is appended instead of replacing
			// the list.
			pageNo++;
			loadTopics(searchTitle);
		}
	}

	/**
	 * Resetting pageNo and noMoreData before the load makes the reply clear topics and lets paging
	 * start over for the new title.
	 */
	final void searchAgain(String title) {
		searchTitle = title;
		pageNo = 1;
		noMoreData = false;
		loadTopics(searchTitle);
	}

	// 按标题搜索，从第一页重新加载
	static class SearchClickListener implements View.OnClickListener {
		private final ParentsSchoolActivty activity;

		SearchClickListener(ParentsSchoolActivty activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.searchAgain(activity.searchInput.getText().toString().trim());
		}
	}

	// 清空搜索词后恢复全部话题
	static class SearchTextWatcher implements TextWatcher {
		private final ParentsSchoolActivty activity;

		SearchTextWatcher(ParentsSchoolActivty activity) {
			this.activity = activity;
		}

		public void afterTextChanged(Editable s) {
			// Fires only when the box turns blank while a search is active. Typing sends no
			// requests, and clearing a box that was never searched does nothing.
			if (s.toString().trim().length() == 0 && activity.searchTitle.length() > 0) {
				activity.searchAgain("");
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	// 打开话题详情页，返回后重新加载
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final ParentsSchoolActivty activity;

		ItemClickListener(ParentsSchoolActivty activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes topics directly, which matches the adapter as long as the list view
			// adds no header rows.
			TopicList topic = activity.topics.get(position);
			activity.startActivityForResult(WebviewActivity.topicIntent(activity, WebviewActivity.class,
					topic.getTopicId(), topic.getTopicTopic()), 2854);
		}
	}

	// 下拉刷新：从第一页重新加载
	static class PullRefreshHandler implements Runnable {
		private final ParentsSchoolActivty activity;

		PullRefreshHandler(ParentsSchoolActivty activity) {
			this.activity = activity;
		}

		public void run() {
			activity.searchAgain(activity.searchTitle);
		}
	}

	/**
	 * Each finish handler passes a pull layout, true in the load-more handlers or false in the
	 * refresh ones, and SUCCEED or FAIL. The activity-based ones read pullLayout at the moment
	 * they are built.
	 */
	static class LoadMoreDoneHandler extends PullFinishHandler {
		LoadMoreDoneHandler(ParentsSchoolActivty activity) {
			super(activity.pullLayout, true, PullToRefreshLayout.SUCCEED);
		}
	}

	static class RefreshDoneHandler extends PullFinishHandler {
		RefreshDoneHandler(ParentsSchoolActivty activity) {
			super(activity.pullLayout, false, PullToRefreshLayout.SUCCEED);
		}
	}

	static class LoadMoreFailHandler extends PullFinishHandler {
		LoadMoreFailHandler(ParentsSchoolActivty activity) {
			super(activity.pullLayout, true, PullToRefreshLayout.FAIL);
		}
	}

	static class RefreshFailHandler extends PullFinishHandler {
		RefreshFailHandler(ParentsSchoolActivty activity) {
			super(activity.pullLayout, false, PullToRefreshLayout.FAIL);
		}
	}

	static class NoMoreDataHandler extends PullFinishHandler {
		NoMoreDataHandler(ParentsSchoolActivty activity, PullToRefreshLayout layout) {
			super(layout, true, PullToRefreshLayout.SUCCEED);
		}
	}
}
