/*
 * Shows the education forum home page: an auto-rotating ad banner with indicator dots, a
 * pinned-topic list and a paged topic list, all filled from one POST to the first-page endpoint.
 * getEducationData builds the request from the page counter start, and onRequstComplete merges the
 * reply into allTopic and allTopTopic and refreshes the adapters. Scrolling to the bottom advances
 * start, while pull-to-refresh and publishing reset it to 1. Rows opened from the lists record
 * selectPosition, so onActivityResult can patch or remove that row when the detail screen returns.
 * A Handler message loop rotates the banner and stops while the page is paused or being dragged.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hx.wwy.adapter.EducationAdapter;
import com.hx.wwy.adapter.EducationTopAdapter;
import com.hx.wwy.adapter.MainViewPagerAdapter;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.AdResult;
import com.hx.wwy.bean.Education;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.TopTopicList;
import com.hx.wwy.bean.TopicList;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.HttpHelper;
import com.hx.wwy.util.JsonUtils;
import com.hx.wwy.widget.MeasureListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教育首页
 */
public class EducationActivity extends BaseActivity implements
		HttpRequestAsyncTaskListener, View.OnClickListener, ViewPager.OnPageChangeListener,
		SwipeRefreshLayout.OnRefreshListener {

	private ViewPager vPager;
	private ScrollView scrollView;
	private EducationAdapter educationAdapter;
	private EducationTopAdapter topAdapter;
	private LinearLayout ll_banner_dot, ll_top;
	/**
	 * Set only when the loaded count reaches the server's total, and cleared only by onRefresh;
	 * while true, reaching the bottom shows a toast instead of requesting.
	 */
	private boolean isLastPage;
	private Button identification_submit;
	private RelativeLayout no_network_rl, top_question_rl;
	private TextView title_tv, questions_num;
	/**
	 * Position of the last row opened in either list; onActivityResult uses it as an index into
	 * allTopic or allTopTopic, depending on the request code.
	 */
	private int selectPosition;
	private SwipeRefreshLayout swipe_container;
	LinearLayout no_date_tv;
	/**
	 * Last successful reply; stays null until the first success, which decides whether the offline
	 * panel is shown and whether the banner loop keeps rescheduling.
	 */
	private Education education;
	private MeasureListView question_top_lv, question_lv;
	private int start = 1, pageSize = 20;// 第一个参数是分页开始序号，第二个是请求回来条数
	/**
	 * The same list instance is handed to EducationAdapter, so later pages are appended in place
	 * and only need notifyDataSetChanged.
	 */
	private List<TopicList> allTopic = new ArrayList<TopicList>();
	/**
	 * Replaced with the server's list on every first-page load, which is why setToptopList builds
	 * a new adapter each time.
	 */
	private List<TopTopicList> allTopTopic = new ArrayList<TopTopicList>();
	private static final String GETEDUCATION = "/getForumFirstPage";
	private static final String PUBLISHTOPICTYPE = "0";// 发帖
	private static final int PUBLISHQUE = 1854;// 发布帖子
	private static final int SEEQUESTION = 2854;// 查看问题详情请求码
	private static final int SEETOPQUESTION = 3854;// 查看置顶问题问题详情请求码
	private static final int PROFESSORREQ = 1;
	private MainViewPagerAdapter mMainViewPagerAdapter;
	/**
	 * One dot per ad, built by initTips; setTips highlights one of them by index.
	 */
	private ImageView[] tips;
	private boolean isNetWorkEnab;

	@Override
	public void initView() {
		super.initView();
		scrollView = (ScrollView) findViewById(R.id.load_scroll);
		ll_top = (LinearLayout) findViewById(R.id.top_ll);
		ll_top.setFocusable(true);
		ll_top.setFocusableInTouchMode(true);
		ll_top.requestFocus();
		vPager = (ViewPager) findViewById(R.id.education_vPager);
		title_tv = (TextView) findViewById(R.id.title_tv);
		no_network_rl = (RelativeLayout) findViewById(R.id.no_network_rl);
		ll_banner_dot = (LinearLayout) this.findViewById(R.id.ll_banner_dot);
		question_top_lv = (MeasureListView) findViewById(R.id.questions__top_lv);
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		question_lv = (MeasureListView) findViewById(R.id.questions_lv);
		identification_submit = (Button) findViewById(R.id.identification_submit);
		top_question_rl = (RelativeLayout) findViewById(R.id.top_question_rl);
		questions_num = (TextView) findViewById(R.id.questions_num_tv);
	}

	/**
	 * Role "0" hides the experts' question entry and makes it unclickable; other roles keep it
	 * invisible but clickable until a successful load shows it for role "1".
	 */
	private void isHideNoCertification() {
		LoginResult member = CCApplication.getInstance().getMemberInfo();
		identification_submit.setVisibility(View.VISIBLE);
		identification_submit.setText("发帖");
		if ("0".equals(member.getRoleCode())) {
			top_question_rl.setVisibility(View.GONE);
			top_question_rl.setClickable(false);
		} else {
			top_question_rl.setVisibility(View.INVISIBLE);
			top_question_rl.setClickable(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the views must be bound before initData touches them, and setTopList must
		// create educationAdapter before any reply calls notifyDataSetChanged on it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.education_index_activity);
		initView();
		initData();
		initEvents();
		getEducationData();
	}

	private void initData() {
		title_tv.setText(R.string.education_index);
		isHideNoCertification();
		setTopList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the banner loop while the page is not visible; onResume queues one message to
		// start it again.
		mHandler.removeMessages(AUTO);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.sendEmptyMessageDelayed(AUTO, delay);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		swipe_container.setOnRefreshListener(this);
		identification_submit.setOnClickListener(this);
		vPager.setOnPageChangeListener(this);
		top_question_rl.setOnClickListener(this);
		no_network_rl.setOnClickListener(this);

		question_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows whose id is -1 are ignored, so only real topic rows open a detail page.
				if (id != -1) {
					selectPosition = position;
					Intent intent = new Intent(EducationActivity.this,
							BaseWebviewActivity.class);
					TopicList topicList = (TopicList) educationAdapter
							.getItem(position);
					// The detail page is a web view whose URL carries the topic id, the session
					// fields and the device id as query parameters.
					String url = "http://app.forum.example/app/getForumTopicDetail?topicId="
							+ topicList.getTopicId() + "&userId="
							+ getUserId() + "&sessionId=" + getSessionId()
							+ "&clientId=" + deviceId + "&mobileType=ANDROID";
					intent.putExtra("url", url);
					startActivityForResult(intent, SEEQUESTION);
				}
			}
		});
		// Pinned rows open the same detail page but use a separate request code, so a deletion is
		// applied to allTopTopic rather than allTopic.
		question_top_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectPosition = position;
				Intent intent = new Intent(EducationActivity.this,
						BaseWebviewActivity.class);
				TopTopicList topicList = (TopTopicList) topAdapter
						.getItem(position);
				String url = "http://app.forum.example/app/getForumTopicDetail?topicId="
						+ topicList.getTopicId() + "&userId=" + getUserId()
						+ "&sessionId=" + getSessionId() + "&clientId="
						+ deviceId + "&mobileType=ANDROID";
				intent.putExtra("url", url);
				startActivityForResult(intent, SEETOPQUESTION);
			}
		});
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 当ScrollView触摸时，让LoadScroll失去焦点
				scrollView.setFocusable(false);
				scrollView.setFocusableInTouchMode(false);

				switch (event.getAction()) {
				// 用户手指离开屏幕的时候
				case MotionEvent.ACTION_UP:
					// 获取ScrollView向下滚动的距离
					int scrollY = v.getScrollY();
					// 获取ScrollView控件本身的高度
					int height = v.getHeight();
					// 获取ScrollView控件可滚动控件的高度
					int scrollViewMeasuredHeight = scrollView.getChildAt(0)
							.getMeasuredHeight();
					/*
					 * 只要这两个值加起来等于或大于ScrollView可滚动控件的高度
					 * 就说明已经滚动到底部了，接下来要做的事情在里面做就行了
					 */
					if (scrollY + height >= scrollViewMeasuredHeight) {
						// Bottom test example: scrollY 1200 plus height 800 equals a content
						// height of 2000, so the next page is requested; returning false lets the
						// scroll view keep handling the touch.
						if (isLastPage) {
							DataUtil.getToast(getString(R.string.no_more_data));
							return false;
						}
						// The page number advances before the request; both failure paths step it
						// back, so the same page is retried on the next pull.
						start++;
						getEducationData();
					}
					break;
				}
				return false;
			}
		});

	}

	/**
	 * 初始化圆点
	 * 
	 * @param length
	 */
	private void initTips(int length) {
		// A single ad gets no dots and no rotation; tips is left as it was before.
		if (length == 1) {
			mHandler.removeMessages(AUTO);
			return;
		}
		// Old dots are cleared first, so a refresh with a different number of ads does not leave
		// extra dots behind.
		tips = new ImageView[length];
		ll_banner_dot.removeAllViews();
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tips[i] = imageView;

			// 默认选中第一张图片
			tips[i].setBackgroundResource(i == 0 ? R.drawable.banner_dot_selected
					: R.drawable.banner_dot_normal);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 8;
			layoutParams.rightMargin = 8;
			layoutParams.bottomMargin = 5;
			ll_banner_dot.addView(imageView, layoutParams);
		}

	}

	/**
	 * 设置广告位
	 */
	private void setAdvertisementList(
			ArrayList<AdResult> advertisementList) {
		mMainViewPagerAdapter = new MainViewPagerAdapter(advertisementList,
				this, 0.5);
		vPager.setAdapter(mMainViewPagerAdapter);
	}

	private void getEducationData() {

		// Request body: session fields plus pageNo and pageSize; with start 3 and pageSize 20 the
		// server is asked for the third block of 20.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", getUserId());
			jsonObject.put("sessionId", getSessionId());
			jsonObject.put("clientId", deviceId);
			jsonObject.put("pageSize", pageSize);
			jsonObject.put("pageNo", start);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (HttpHelper.isNetworkAvailable(this)) {
			isNetWorkEnab = true;
			no_network_rl.setVisibility(View.GONE);
			new HttpPostRequestAsyncTask(jsonObject, this, this)
					.execute(GETEDUCATION);
		} else {
			isNetWorkEnab = false;
			if (start > 1) {
				start--;// 这一页没取到，下次上拉再取它
			}
			DataUtil.getToast("暂时无网络");
			// Offline before any successful load shows the retry panel, whose click calls this
			// method again; otherwise the list already held is redisplayed.
			if (education == null) {
				no_network_rl.setVisibility(View.VISIBLE);
			} else {
				educationAdapter.setTopicList(allTopic);
			}
		}
	}

	@Override
	public void onRequstComplete(String result) {
		Log.i("result", result);
		Education educationResult = JsonUtils.fromJson(result, Education.class);
		// Only resultCode 100 counts as success; a parse failure or any other code takes the error
		// toast path.
		if (educationResult != null && educationResult.getResultCode() == 100) {
			education = educationResult;
			if (educationResult != null) {
				LoginResult member = CCApplication.getInstance()
						.getMemberInfo();
				if ("1".equals(member.getRoleCode())) {
					top_question_rl.setVisibility(View.VISIBLE);
				}
				// The first page replaces the banner, the dots, the pinned list and the question
				// count, and empties allTopic before the new page is appended.
				if (start == 1) {
					initTips(education.getAdvertisementList().size());
					setAdvertisementList(educationResult.getAdvertisementList());
					allTopTopic = education.getTopTopicList();
					setToptopList();
					allTopic.clear();
				}

				allTopic.addAll(educationResult.getTopicList());
				// Pinned topics count toward the total; for example 40 regular plus 3 pinned
				// against an allCount of 43 marks the last page.
				int loadedCount = allTopic.size() + allTopTopic.size();
				// 已加载数量不小于总数量，就代表到最后一页
				if (!(loadedCount < educationResult.getAllCount())) {
					isLastPage = true;
				}
				educationAdapter.notifyDataSetChanged();
			}
		} else {
			if (start > 1) {
				start--;// 这一页没取到，下次上拉再取它
			}
			DataUtil.getToast("连接超时,请稍后重试");
		}

	}

	/**
	 * 设置listview
	 */
	private void setTopList() {
		// Wraps allTopic itself, so this adapter is created only once, and later loads just mutate
		// the list.
		educationAdapter = new EducationAdapter(EducationActivity.this,
				allTopic);
		question_lv.setAdapter(educationAdapter);
	}

	private void setToptopList() {
		// The question count comes from the current reply, so this method needs education to be
		// set first.
		questions_num.setText(education.getQuestionsNum());
		topAdapter = new EducationTopAdapter(EducationActivity.this,
				allTopTopic);
		question_top_lv.setAdapter(topAdapter);
	}

	@Override
	public void onRequstCancelled() {
		// A cancelled request closes the page.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_network_rl:
			getEducationData();
			break;

		case R.id.top_question_rl:
			Intent intent = new Intent(EducationActivity.this,
					ProfessorQuestionActivity.class);
			startActivityForResult(intent, PROFESSORREQ);
			break;
		// Role "1" or registerStatus "1" may publish; status "0" or "3" gets the not-certified
		// toast, and "2" gets the in-review toast.
		case R.id.identification_submit:
			// 判断是否已经认证
			String registerStatus = CCApplication.getInstance()
					.getMemberInfo().getRegisterStatus();
			// 角色为1或已经认证了的用户跳转发布页面
			if ("1".equals(CCApplication.getInstance().getMemberInfo()
					.getRoleCode()) || registerStatus.equals("1")) {
				Bundle bundle = new Bundle();
				bundle.putString("publishType", PUBLISHTOPICTYPE);
				newActivityForResult(PublishPostActivity.class, PUBLISHQUE,
						bundle);
				break;
			}
			if ("3".equals(registerStatus) || "0".equals(registerStatus)) {
				DataUtil.getToast(getString(R.string.no_certification_toast));
				break;
			} else if ("2".equals(registerStatus)) {
				DataUtil.getToast(getString(R.string.certificationing_toast));
				break;
			}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK returns are handled; any other result leaves the lists untouched.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case PROFESSORREQ:
				// The experts' screen reports an updated count, which is stored back on education
				// and shown; with no "num" extra it shows 0.
				int num = data.getIntExtra("num", 0);
				education.setQuestionsNum(num + "");
				questions_num.setText(education.getQuestionsNum());
				break;
			case PUBLISHQUE:
				// After publishing, the first page is reloaded; onRequstComplete clears allTopic
				// because start is 1.
				start = 1;
				getEducationData();
				break;
			case SEEQUESTION:
				Bundle bundle = data.getExtras();
				// 从bundle中取出数据
				boolean isDelete = false;
				if (bundle != null) {
					isDelete = bundle.getBoolean("isDelete", false);
				}
				// A deleted topic is removed at selectPosition; otherwise the returned reply count
				// is applied, and the visit count is bumped for that row.
				if (isDelete) {// 删除了
					allTopic.remove(selectPosition);
				} else if (bundle != null) {// 没删除
					int forumNum = bundle.getInt("forumNum");
					allTopic.get(selectPosition).setTopicReplyByReturn(forumNum);// 设置评论个数
					allTopic.get(selectPosition).addTopicVisit();
				}
				educationAdapter.notifyDataSetChanged();
				break;
			case SEETOPQUESTION:// 查看详情置顶
				Bundle bundle2 = data.getExtras();
				// 从bundle中取出数据
				boolean isDelete2 = false;
				if (bundle2 != null) {
					isDelete2 = bundle2.getBoolean("isDelete", false);
				}
				// For pinned topics only deletion is handled; reply and visit counts are left
				// unchanged.
				if (isDelete2) {// 删除了
					allTopTopic.remove(selectPosition);
					topAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
	}

	/**
	 * 设置选中的tip的背景
	 * 
	 * @param selectItems
	 */
	private void setTips(int selectItems) {
		// Exactly one dot gets the selected drawable, and every other dot is reset to normal.
		for (int i = 0; i < tips.length; i++) {
			tips[i].setBackgroundResource(i == selectItems ? R.drawable.banner_dot_selected
					: R.drawable.banner_dot_normal);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// While the banner is dragged or settling, pull-to-refresh is disabled and rotation
		// paused; both resume once the pager is idle.
		enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The page index is reduced modulo the dot count; for example page 7 with 3 dots
		// highlights dot 1.
		setTips(position % tips.length);
	}

	@Override
	public void onRefresh() {
		// The spinner is stopped at once, and the old topics are kept when offline so that
		// getEducationData's offline branch can redisplay them.
		isNetWorkEnab = HttpHelper.isNetworkAvailable(this);
		swipe_container.setRefreshing(false);
		start = 1;
		if (isNetWorkEnab) {
			allTopic.clear();
		}
		isLastPage = false;
		getEducationData();
	}

	// 广告轮播的事件处理器
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AUTO:
				// The loop reschedules itself only after a successful load; while education is
				// null the message is dropped and rotation stops until onResume or the pager
				// becomes idle again.
				if (null != education) {
					if (education.getAdvertisementList().size() != 0) {
						int n = vPager.getCurrentItem() + 1; // 切到下一页
						vPager.setCurrentItem(n);
					}
					// 再发送这个消息，延时delay毫秒后再调用这个mHandler
					mHandler.sendEmptyMessageDelayed(AUTO, delay);
				}
				break;
			}
		}
	};
	/**
	 * Banner rotation interval in milliseconds.
	 */
	private final long delay = 5000;
	private final int AUTO = 0; // 自动滑动

	/**
	 * Shared by the pager state callback: enabling also queues the next rotation, and disabling
	 * removes any pending one.
	 */
	protected void enableDisableSwipeRefresh(boolean enable) {
		if (swipe_container != null) {
			swipe_container.setEnabled(enable);
		}
		if (enable) {
			mHandler.sendEmptyMessageDelayed(AUTO, delay);
		} else {
			mHandler.removeMessages(AUTO);
		}
	}
}
