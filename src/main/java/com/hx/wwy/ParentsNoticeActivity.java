/*
 * Lists one class's notices in pages of 20 fetched from the server, with pull-to-refresh and
 * load-more when the scroll view reaches its bottom. onCreate reads the class id, sets up the
 * adapter and requests page 1. The scroll listener, the retry icon and the refresh gesture all go
 * through getNoticeData, and onRequstComplete merges each reply into allNoticeList and hands that
 * list to the adapter. These paths share the page number start, the loaded count and isLastPage.
 * Resuming the screen also clears the launcher badge and the unread flag that ParentsMoreActivity
 * shows.
 */
package com.hx.wwy;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hx.wwy.adapter.NoticeAdapter;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.NoticeList;
import com.hx.wwy.bean.NoticeListResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.BadgeUtil;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.HttpHelper;
import com.hx.wwy.util.JsonUtils;
import com.hx.wwy.util.PreferenceUtils;
import com.hx.wwy.widget.MeasureListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName ParentsNoticeActivity
 * @description 家长通知页面
 * 
 */
public class ParentsNoticeActivity extends BaseActivity implements
		HttpRequestAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	/**
	 * Path of the paged notice request, posted with the page number, page size and class id.
	 */
	private static final String GETSTUDENTNOTIFICATION_URL = "/getNoticesList";
	private MeasureListView student_notification_lv;
	/**
	 * Created over the empty noticeLists, then given allNoticeList through setNoticeData after
	 * each successful reply.
	 */
	private NoticeAdapter noticeAdapter;

	/**
	 * 适配器初始数据
	 */
	private List<NoticeList> noticeLists = new ArrayList<NoticeList>();
	/**
	 * 通知列表请求结果
	 */
	private NoticeListResult noticeListsResult;

	/**
	 * 下拉刷新
	 */
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * 页码开始位置
	 */
	private int start = 1;
	/**
	 * 每页条数
	 */
	private int pagerNum = 20;
	/**
	 * 保存所有通知数据
	 */
	private List<NoticeList> allNoticeList = new ArrayList<NoticeList>();
	/**
	 * 是否是最后一页
	 */
	private boolean isLastPage = false;
	/**
	 * 空消息提示
	 */
	private TextView tv_no_message;
	/**
	 * 网络请求提示
	 */
	private RelativeLayout no_network_rl;
	/**
	 * 重新加载
	 */
	private ImageView refresh_iv;
	/**
	 * 上拉加载更多的滚动视图
	 */
	private ScrollView scrollView;
	/**
	 * classId
	 */
	private String classId;

	@Override
	public void initView() {
		super.initView();
		student_notification_lv = (MeasureListView) findViewById(R.id.teacher_notification_lv);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		tv_no_message = (TextView) findViewById(R.id.tv_no_message);
		no_network_rl = (RelativeLayout) findViewById(R.id.no_network_rl);
		refresh_iv = (ImageView) findViewById(R.id.refresh_iv);

		scrollView = (ScrollView) findViewById(R.id.load_scroll);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opening the screen counts as reading: the launcher badge is reset and the unread flag
		// read by ParentsMoreActivity is cleared.
		BadgeUtil.resetBadgeCount(getApplicationContext());
		PreferenceUtils.getInstance(this).setMessageCount(false);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		swipeRefreshLayout.setOnRefreshListener(this);
		refresh_iv.setOnClickListener(this);

		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollView.setFocusable(false);
				scrollView.setFocusableInTouchMode(false);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// At ACTION_UP the view is at the bottom when its scroll offset plus its own
					// height reaches the content height; for example, offset 1200 plus height 800
					// against content 2000 starts a load.
					int scrollY = v.getScrollY();
					int height = v.getHeight();
					int scrollViewMeasuredHeight = scrollView.getChildAt(0)
							.getMeasuredHeight();
					if (scrollY + height >= scrollViewMeasuredHeight) {
						// An empty list always asks again. Otherwise the page after those loaded is
						// asked for until the last page is flagged.
						if (allNoticeList.size() == 0 || !isLastPage) {
							// With 40 notices loaded, the next request is for page 40 / 20 + 1 =
							// 3.
							start = allNoticeList.size() / pagerNum + 1;
							getNoticeData();
						} else {
							DataUtil.getToast(getString(R.string.no_more_data));
						}
					}
					break;
				}
				// Returning false leaves the touch to the ScrollView, so normal scrolling still
				// happens.
				return false;
			}
		});

		/**
		 * 点击查看通知详情
		 */
		student_notification_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The test reduces to id >= 0, which skips rows reporting -1 such as ListView
				// headers and footers; position indexes allNoticeList directly.
				if (id >= -1 && id != -1) {
					NoticeList noticeList = allNoticeList.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("noticeId", noticeList.getNoticeId());
					newActivity(NoticeDetailActivity.class, bundle);
				}
			}
		});
	}

	public void initData() {
		// The class id comes from ParentsMoreActivity's classId extra and is sent with every page
		// request.
		classId = getIntent().getStringExtra("classId");
		title_tv.setText(R.string.student_title_notice);
		noticeAdapter = new NoticeAdapter(ParentsNoticeActivity.this,
				noticeLists);
		student_notification_lv.setAdapter(noticeAdapter);
		getNoticeData();
	}

	private void getNoticeData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", getUserId());
			jsonObject.put("sessionId", getSessionId());
			jsonObject.put("clientId", deviceId);
			jsonObject.put("pageSize", pagerNum);
			jsonObject.put("classId", classId);
			jsonObject.put("pageNo", start);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Without a network no request is sent: the empty-list hint is hidden and the no-network
		// panel with its retry icon is shown instead.
		if (HttpHelper.isNetworkAvailable(this)) {
			new HttpPostRequestAsyncTask(jsonObject, this, this)
					.execute(GETSTUDENTNOTIFICATION_URL);
			no_network_rl.setVisibility(View.GONE);
		} else {
			DataUtil.getToast(getString(R.string.no_network_toast));
			tv_no_message.setVisibility(View.GONE);
			no_network_rl.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parents_notice_activity);
		initView();
		initData();
		initEvents();

	}

	@Override
	public void onRequstComplete(String result) {
		Log.i("result", result);
		// 解析所有数据
		noticeListsResult = JsonUtils.fromJson(result, NoticeListResult.class);
		// Result code 100 means success; any other code shows the server's resultInfo as a toast,
		// and a reply that cannot be parsed is dropped without notice.
		if (noticeListsResult != null && noticeListsResult.getResultCode() == 100) {
			List<NoticeList> noticeLists = noticeListsResult.getNoticeList();
			// Page 1 replaces the accumulated list, and later pages append until allCount is
			// reached. With allCount 45 and 20 per page, pages 1 to 3 leave 20, 40 and 45 items,
			// and page 3 sets isLastPage. A page asked for twice is added once.
			if (start == 1) {
				allNoticeList.clear();
			}
			// The second test skips a page whose items are already counted: with 40 items loaded,
			// a repeated page 2 fails because 40 < 40 is false.
			if (allNoticeList.size() < noticeListsResult.getAllCount() && allNoticeList.size() < start * pagerNum) {
				allNoticeList.addAll(noticeLists);
			}
			// The empty hint depends on the server's total, not on how many items are loaded.
			tv_no_message
					.setVisibility(noticeListsResult.getAllCount() == 0 ? View.VISIBLE
							: View.GONE);
			if (allNoticeList.size() >= noticeListsResult.getAllCount()) {
				isLastPage = true;
			}
			noticeAdapter.setNoticeData(allNoticeList);
		} else if (noticeListsResult != null) {
			// 错误信息提示
			DataUtil.getToast(noticeListsResult.getResultInfo());
		}

	}

	@Override
	public void onRequstCancelled() {

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The refresh spinner is hidden at once, before the reply arrives; the old items are
		// cleared only when page 1 comes back, so they stay on screen until then.
		isLastPage = false;
		start = 1;
		swipeRefreshLayout.setRefreshing(false);
		getNoticeData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_iv:
			// Retry repeats the request for the current page number.
			getNoticeData();
			break;

		}
	}

}
