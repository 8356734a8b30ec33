/*
 * Lists a student's test results page by page, with pull-to-refresh, load-more, a retry icon shown
 * when offline, and an optional drop-down to switch between the parent's children. student names
 * whose results are shown, and pageNo, loadedAll and testList hold the paging state; every reload
 * path sets these before calling loadTestResults. Replies arrive in onRequstComplete, which merges
 * the page into testList and schedules the matching pull collapse. Opened without extras, the
 * screen sends an empty studentId. Opened with a "studentId" extra, it sends that id and may show
 * the child picker.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.adapter.TestListAdapter;
import com.hx.parenting.asynctask.ContactsListTask;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.wwy.bean.StudentResult;
import com.hx.wwy.bean.TestResultDto;
import com.hx.wwy.bean.TestResultResult;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.Constants;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.NetworkUtil;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.MeasureListView;
import com.hx.wwy.widget.PopMenu;
import com.hx.wwy.widget.PullFinishHandler;
import com.hx.wwy.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTestActivity extends BaseActivity implements View.OnClickListener, RequestListener,
		PullToRefreshLayout.OnRefreshListener {

	/**
	 * Student whose results are shown. Its id reaches the server only when the activity was opened
	 * with extras.
	 */
	StudentResult student;
	PullToRefreshLayout currentRefreshLayout;
	PopMenu popMenu;

	private MeasureListView listView;
	private TestResultResult testResult;
	private TestListAdapter adapter;
	private PullToRefreshLayout refreshLayout;
	private TextView emptyText;
	private ImageView refreshIcon;
	private RelativeLayout noNetworkLayout;
	private ImageView chooseChildIcon;
	/**
	 * Copy of the login result's student list. PopMenu is built from it, so a picker position
	 * indexes it directly.
	 */
	ArrayList<StudentResult> children;
	int pageNo = 1;
	private int pageSize = 20;
	List<TestResultDto> testList = new ArrayList<TestResultDto>();
	private final int testResultRequestCode = 300;
	/**
	 * Set once testList holds at least the server's allCount. onLoadMore then stops asking for
	 * pages.
	 */
	boolean loadedAll = false;
	private boolean loadingMore = false;

	@Override
	public void initViews() {
		super.initViews();
		listView = (MeasureListView) findViewById(R.id.teacher_notification_lv);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.swipe_container);
		emptyText = (TextView) findViewById(R.id.tv_no_message);
		noNetworkLayout = (RelativeLayout) findViewById(R.id.no_network_rl);
		refreshIcon = (ImageView) findViewById(R.id.refresh_iv);
		chooseChildIcon = (ImageView) findViewById(R.id.my_test_choose_child_iv);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		refreshLayout.setOnRefreshListener(this);
		refreshIcon.setOnClickListener(this);
		chooseChildIcon.setOnClickListener(this);
		listView.setOnItemClickListener(new MyTestItemClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request code 300 reloads from page 1; any other result leaves the
		// list as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case testResultRequestCode:
				loadedAll = false;
				pageNo = 1;
				loadTestResults(student.getStudentId());
				break;
			}
		}
	}

	/**
	 * Without extras, the student id comes from getOwnStudentId. With extras, it comes from the
	 * "studentId" extra and the title changes.
	 */
	public void initData() {
		titleText.setText("我的测评");
		adapter = new TestListAdapter(this, testList);
		listView.setAdapter(adapter);

		Bundle bundle = getIntent().getExtras();
		student = new StudentResult();
		if (bundle != null) {
			String studentId = bundle.getString("studentId");
			student.setStudentId(studentId);
			titleText.setText("心理健康");
		} else {
			student.setStudentId(getOwnStudentId());
		}
		chooseChildIcon.setVisibility(View.INVISIBLE);// 隐藏下拉选择学生的小三角
		// 为某个孩子打开时，可从家长的孩子中换一个
		children = new ArrayList<StudentResult>(CCApplication.getInstance().getLoginResult().getStudentList());
		if (bundle != null && children.size() > 1) {
			chooseChildIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The body takes the id from the student field, not from the studentId parameter. With extras,
	 * that id is sent; without them, an empty string is sent.
	 */
	private void loadTestResults(String studentId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", getUserId());
			params.put("sessionId", getSessionId());
			if (getIntent().getExtras() != null) {
				params.put("studentId", student.getStudentId());
			} else {
				params.put("studentId", "");
			}
			params.put("pageSize", pageSize);
			params.put("pageNo", pageNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When offline, nothing is sent. The no-network layout replaces the empty text, and its
		// refresh icon retries through onClick.
		if (NetworkUtil.isNetworkAvailable(this)) {
			if (currentRefreshLayout != null) {
				new ContactsListTask(params, this, this).execute("/getTestResultList");
			} else {
				new JsonPostTask(params, this, this).execute("/getTestResultList");
			}
			noNetworkLayout.setVisibility(View.GONE);
		} else {
			ToastUtil.show(getString(R.string.no_network_toast));
			emptyText.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_test_activity);
		initViews();
		initData();
		initListeners();
		// The first load runs after initData, because it reads the student that initData sets.
		loadTestResults(student.getStudentId());
	}

	/**
	 * A result code other than 100 ends any pull animation and shows resultInfo, leaving the list
	 * and paging unchanged: a failed load-more's page is asked for again by the next one.
	 */
	@Override
	public void onRequstComplete(String result) {
		System.out.println(".......result:" + result);
		Log.i("result", result);
		testResult = JsonUtil.fromJson(result, TestResultResult.class);
		if (testResult.getResultCode() != 100) {
			if (currentRefreshLayout != null) {
				if (loadingMore) {
					new TestLoadMoreFailHandler(this).sendEmptyMessageDelayed(0, 1000);
					loadingMore = false;
					pageNo--;
				} else {
					new TestRefreshFailHandler(this).sendEmptyMessageDelayed(0, 1000);
				}
			}
			ToastUtil.show(testResult.getResultInfo());
			return;
		}
		ArrayList<TestResultDto> resultTestList = testResult.getTestList();

		// Page 1 clears the list, and a page is appended only while fewer rows are held than
		// allCount.
		if (pageNo == 1) {
			testList.clear();
		}
		if (testList.size() < testResult.getAllCount()) {
			testList.addAll(resultTestList);
		}
		emptyText.setVisibility(testResult.getAllCount() == 0 ? View.VISIBLE : View.GONE);

		// Example: allCount 45 with pageSize 20 gives 20, 40 and 45 rows after pages 1 to 3. At
		// 45, loadedAll becomes true and the next load-more only shows the no-more-data toast.
		if (testList.size() >= testResult.getAllCount()) {
			loadedAll = true;
		}
		adapter.setData(testList);
		if (currentRefreshLayout != null) {
			if (loadingMore) {
				new TestLoadMoreCompleteHandler(this).sendEmptyMessageDelayed(0, 1000);
				loadingMore = false;
			} else {
				new TestRefreshCompleteHandler(this).sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

	@Override
	public void onRequstCancelled() {
		this.finish();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		currentRefreshLayout = pullToRefreshLayout;
		new Handler().postDelayed(new TestRefreshDelayRunnable(this), 1000);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		currentRefreshLayout = pullToRefreshLayout;
		loadingMore = true;
		// When testList is empty, loadedAll is ignored and the next page is requested anyway.
		if (testList.size() != 0 && loadedAll) {
			ToastUtil.show(getString(R.string.no_more_data));
			new TestLoadMoreEndHandler(this, pullToRefreshLayout).sendEmptyMessageDelayed(0, 1000);
			loadingMore = false;
		} else {
			pageNo++;
			loadTestResults(student.getStudentId());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_iv:
			// Retries with the current pageNo and loadedAll, without resetting paging.
			loadTestResults(student.getStudentId());
			break;
		case R.id.my_test_choose_child_iv:
			// PopMenu receives the children and the current student id. Its item listener replaces
			// student and reloads from page 1.
			popMenu = new PopMenu(this, children, student.getStudentId());
			popMenu.showAsDropDown(v);
			popMenu.setOnItemClickListener(new PopMenuItemClickListener(this));
			break;

		}
	}

	/**
	 * 点击一条测评结果：打开结果页，返回后（请求码300）从第一页重新加载
	 */
	static class MyTestItemClickListener implements AdapterView.OnItemClickListener {
		private final MyTestActivity activity;

		MyTestItemClickListener(MyTestActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TestResultDto test = activity.testList.get(position);
			Intent intent = new Intent(activity, BaseWebviewActivity.class);
			// The result page address joins Constants.WEBVIEW_URL with the resultId, the session's
			// userId and sessionId, and mobileType=ANDROID. The test's titleName is passed as
			// "name".
			intent.putExtra("url", Constants.WEBVIEW_URL + "/forum/test/testResult?resultId="
					+ test.getResultId() + "&userId=" + activity.getUserId() + "&sessionId="
					+ activity.getSessionId() + "&mobileType=ANDROID");
			intent.putExtra("name", test.getTitleName());
			activity.startActivityForResult(intent, activity.testResultRequestCode);
		}
	}

	/**
	 * 选择孩子：换成所选孩子的测评结果，从第一页加载
	 */
	static class PopMenuItemClickListener implements AdapterView.OnItemClickListener {
		private final MyTestActivity activity;

		PopMenuItemClickListener(MyTestActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.popMenu.dismiss();
			// position indexes children, the same list PopMenu was built from.
			activity.student = activity.children.get(position);
			activity.pageNo = 1;
			activity.loadedAll = false;
			activity.loadTestResults(activity.student.getStudentId());
		}
	}

	/**
	 * 下拉刷新：从第一页重新加载
	 */
	static class TestRefreshDelayRunnable implements Runnable {
		private final MyTestActivity activity;

		TestRefreshDelayRunnable(MyTestActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.pageNo = 1;
			// Both paging fields are reset before the reload, so onLoadMore's end check starts
			// over.
			activity.loadedAll = false;
			activity.loadTestResults(activity.student.getStudentId());
		}
	}

	/** 刷新成功，收起下拉 */
	static class TestRefreshCompleteHandler extends PullFinishHandler {
		TestRefreshCompleteHandler(MyTestActivity activity) {
			// Like the other handlers here, this reads currentRefreshLayout when constructed and
			// fires after the one-second delay its caller gives.
			super(activity.currentRefreshLayout, false, PullToRefreshLayout.SUCCEED);
		}
	}

	/** 刷新失败，收起下拉 */
	static class TestRefreshFailHandler extends PullFinishHandler {
		TestRefreshFailHandler(MyTestActivity activity) {
			super(activity.currentRefreshLayout, false, PullToRefreshLayout.FAIL);
		}
	}

	/** 加载更多成功，收起上拉 */
	static class TestLoadMoreCompleteHandler extends PullFinishHandler {
		TestLoadMoreCompleteHandler(MyTestActivity activity) {
			super(activity.currentRefreshLayout, true, PullToRefreshLayout.SUCCEED);
		}
	}

	/** 加载更多失败，收起上拉 */
	static class TestLoadMoreFailHandler extends PullFinishHandler {
		TestLoadMoreFailHandler(MyTestActivity activity) {
			super(activity.currentRefreshLayout, true, PullToRefreshLayout.FAIL);
		}
	}

	/** 已全部加载，收起上拉 */
	static class TestLoadMoreEndHandler extends PullFinishHandler {
		TestLoadMoreEndHandler(MyTestActivity activity, PullToRefreshLayout layout) {
			// Uses the layout passed in from onLoadMore rather than currentRefreshLayout.
			super(layout, true, PullToRefreshLayout.SUCCEED);
		}
	}
}
