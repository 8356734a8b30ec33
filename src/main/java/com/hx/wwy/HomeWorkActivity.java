/*
 * Shows a paged list of dates on which a class has homework, with a header row for today's date
 * that opens either today's homework or, for teachers, the publishing screen. Parents (role code
 * "1") load the class of the child stored in preferences. Other roles pick a class from the title
 * spinner, which also saves the chosen grade and class IDs to preferences. getHomeWorkList posts
 * the class ID, the page number start and the page size to the server, and onRequstComplete merges
 * each reply into allHomeWork and hands it to the adapter. Swipe-to-refresh, switching class and
 * coming back from the detail screen with RESULT_OK reset start to 1, and scrolling to the bottom
 * asks for the next page.
 */
package com.hx.wwy;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.adapter.HomeworkAdapter;
import com.hx.wwy.adapter.NoticeClassAdapter;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.ClassesResult;
import com.hx.wwy.bean.HomeWork;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.StudentResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.HttpHelper;
import com.hx.wwy.util.JsonUtils;
import com.hx.wwy.util.PreferenceUtils;
import com.hx.wwy.widget.SpinnerButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkActivity extends BaseActivity implements
		HttpRequestAsyncTaskListener, View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * 1-based page number sent as currentPage; every full reload sets it back to 1, and the scroll
	 * listener increments it.
	 */
	private int start = 1;
	/**
	 * Page size sent as pageNumber; a reply with fewer dates than this marks the last page.
	 */
	private int pageSize = 20;
	private static final String GETHOMEWORK = "/getHomeworkList";
	private static final int REFRESHOK = 1;
	private TextView title_tv;
	private ListView spinnerListView;
	private HomeWork homeworkList;

	private String gradeId;// 记录当前选中的年级ID
	private String currentId;// 记录当前选中的班级ID

	private TextView no_home_work;// 没有作业，显示的文字
	private ListView home_work_lv;

	private HomeworkAdapter adapter;
	private List<String> allHomeWork = new ArrayList<String>();
	/**
	 * Set when the latest reply held fewer than pageSize dates, which stops further paging until a
	 * reset clears it.
	 */
	private boolean isLastPage;
	/**
	 * Today's date as sent by the server; it is shown in the header and passed on when the header
	 * row is tapped.
	 */
	private String todayDate = "";
	private TextView topCreateTime;// 今天的日期
	View headerView;
	private View view;
	private SpinnerButton spinnerButton;
	private List<ClassesResult> classList;
	private SwipeRefreshLayout swipe_container;

	public static final String HOMEWORKDETAIL = "homeWorkDetail";
	public static final String ADDHOMEWORK = "addHomeWork";
	private static final int ADDHOMEWORKREQ = 2;
	private NoticeClassAdapter noticeClassAdapter;
	private String gradeName;
	/**
	 * True only after a reply has arrived and no newer page request is pending; the scroll
	 * listener clears it when it asks for the next page, so reaching the bottom sends one request.
	 */
	private boolean isfresh = false;
	private TextView to_publish;// 发布作业链接
	private String roleType;// 登录人角色
	private ImageView refresh_iv;// 网络刷新按钮
	RelativeLayout no_network_rl;// 没有网络

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_activity);
		// The role code drives the rest of the screen: "1" loads a child's class, any other value
		// shows the class spinner, and "0" also changes how replies treat the header row.
		roleType = CCApplication.getInstance().getMemberInfo().getRoleCode();
		initView();
		initData();
		initEvents();
	}

	@Override
	public void initView() {
		super.initView();
		title_tv = (TextView) findViewById(R.id.title2_btn);
		findViewById(R.id.title_arrow_iv).setOnClickListener(this);
		no_home_work = (TextView) findViewById(R.id.tv_no_message);
		home_work_lv = (ListView) findViewById(R.id.homework_lv);
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setOnRefreshListener(this);
		spinnerButton = (SpinnerButton) findViewById(R.id.title2_spinner);
		headerView = getLayoutInflater().inflate(R.layout.homework_top_item,
				null);
		no_network_rl = (RelativeLayout) findViewById(R.id.no_network_rl);
		topCreateTime = (TextView) headerView
				.findViewById(R.id.homework_create_top_time_tv);
		to_publish = (TextView) headerView
				.findViewById(R.id.homework_teacher_publish);
		refresh_iv = (ImageView) findViewById(R.id.refresh_iv);
		view = LayoutInflater.from(this).inflate(R.layout.load_listview_footer,
				null);
	}

	private void getClassList() {
		spinnerButton.showAble(true);
		LoginResult member = CCApplication.getInstance().getMemberInfo();
		classList = member.getClassesList();
		noticeClassAdapter = new NoticeClassAdapter(this, classList);
		spinnerListView.setAdapter(noticeClassAdapter);
	}

	private void initSpinnerButton() {
		// 切换班级
		spinnerButton.setResIdAndViewCreatedListener(R.layout.spinner_layout,
				new SpinnerButton.ViewCreatedListener() {

					@Override
					public void onViewCreated(View v) {
						spinnerListView = (ListView) v
								.findViewById(R.id.spinner_lv);
					}
				});
		// Fills the dropdown with the member's classes; spinnerListView must already be set by the
		// view-created callback, or setAdapter is called on null.
		getClassList();
		final Drawable drawable = getResources().getDrawable(R.drawable.is_head_teacher);
		final Drawable drawableRight = getResources().getDrawable(
				R.drawable.corner_forward_bottom);
		drawable.setBounds(1, 1, 44, 44);
		drawableRight.setBounds(1, 1, 30, 25);
		// Selects the first class whose isTeacher is "1", shows the head-teacher icon and stops;
		// each non-matching class before it selects index 0, so with no match the first class
		// stays chosen. Example: flags "0","1" select index 1, and flags "0","0" select index 0.
		// An empty list leaves gradeId and currentId null.
		for (int i = 0; i < classList.size(); i++) {
			if (!classList.get(i).getIsTeacher().equals("1")) {
				gradeId = classList.get(0).getGradeId();
				currentId = classList.get(0).getClassesId();
				gradeName = classList.get(0).getGradeName()
						+ classList.get(0).getClassesName();
				spinnerButton.setText(gradeName);
				spinnerButton.setCompoundDrawables(null, null, drawableRight,
						null);
			} else {
				gradeName = classList.get(i).getGradeName()
						+ classList.get(i).getClassesName();
				spinnerButton.setText(gradeName);
				spinnerButton.setCompoundDrawables(drawable, null,
						drawableRight, null);
				gradeId = classList.get(i).getGradeId();
				currentId = classList.get(i).getClassesId();
				break;
			}
		}
		// Marks the choice in the dropdown, stores it for other screens and then loads page one
		// for it.
		noticeClassAdapter.setChooseClassId(currentId);
		// 当前的年级ID
		PreferenceUtils.getInstance(this).saveTeacherChooseGradeId(gradeId);
		PreferenceUtils.getInstance(this).saveTeacherChooseClassId(currentId);
		getHomeWorkList(currentId);// 默认进来需要去加载选中班级的作业
		spinnerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Switching class discards the paging state, so the new class starts at page 1
				// with scrolling allowed again.
				isLastPage = false;
				isfresh = false;
				gradeName = classList.get(position).getGradeName()
						+ classList.get(position).getClassesName();// 班级名称，例如：3年1班
				spinnerButton.setText(gradeName);
				if (classList.get(position).getIsTeacher().equals("1")) {
					spinnerButton.setCompoundDrawables(drawable, null,
							drawableRight, null);
				} else {
					spinnerButton.setCompoundDrawables(null, null,
							drawableRight, null);
				}
				currentId = classList.get(position).getClassesId();// 班级ID
				noticeClassAdapter.setChooseClassId(currentId);
				gradeId = classList.get(position).getGradeId();
				PreferenceUtils.getInstance(HomeWorkActivity.this)
						.saveTeacherChooseGradeId(gradeId);
				PreferenceUtils.getInstance(HomeWorkActivity.this)
						.saveTeacherChooseClassId(currentId);
				start = 1;
				getHomeWorkList(currentId);
				spinnerButton.dismiss();
			}

		});

	}

	/**
	 * Picks the class ID the same way as the first load: the child's class from preferences for
	 * parents, the spinner selection for everyone else. Callers set start beforehand to choose the
	 * page.
	 */
	public void refreshGetHomeWorkList() {
		if (roleType.equals("1")) {
			getHomeWorkList(PreferenceUtils.getInstance(HomeWorkActivity.this)
					.getChooseChildClassId());
		} else {
			getHomeWorkList(currentId);
		}
	}

	/**
	 * A JSONException is only printed, so the request still goes out with whatever fields were
	 * added. The reply arrives in onRequstComplete because this activity is passed as the
	 * listener. Offline, nothing is sent and the no-network panel replaces the empty-list text.
	 */
	public void getHomeWorkList(String classId) {
		JSONObject json = new JSONObject();
		try {
			json.put("classesId", classId);
			json.put("sessionId", getSessionId());
			json.put("userId", getUserId());
			json.put("clientId", deviceId);
			json.put("currentPage", start);
			json.put("pageNumber", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (HttpHelper.isNetworkAvailable(this)) {
			new HttpPostRequestAsyncTask(json, this, this).execute(GETHOMEWORK);
			no_network_rl.setVisibility(View.GONE);
		} else {
			DataUtil.getToast(getString(R.string.no_network_toast));
			no_home_work.setVisibility(View.GONE);
			no_network_rl.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		title_tv.setText(R.string.howework_title);
		// The header stays hidden until a successful reply arrives, so a failed first load shows
		// no today row.
		home_work_lv.addHeaderView(headerView);
		headerView.setVisibility(View.GONE);
		adapter = new HomeworkAdapter(allHomeWork, this);
		home_work_lv.setAdapter(adapter);
		if (roleType.equals("1")) {
			// 家长取当前选中孩子的作业数据
			getHomeWorkList(PreferenceUtils.getInstance(HomeWorkActivity.this)
					.getChooseChildClassId());
			spinnerButton.setVisibility(View.INVISIBLE);
			to_publish.setVisibility(View.INVISIBLE);
		} else {// 老师
			to_publish.setVisibility(View.VISIBLE);
			initSpinnerButton();

		}

	}

	@Override
	public void initEvents() {
		no_network_rl.setOnClickListener(this);
		refresh_iv.setOnClickListener(this);
		// 关闭当前页面
		title_arrow_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Looks up the name of the child's class once, by matching the class ID stored in
		// preferences against the member's students. The last match wins, and the name stays null
		// when nothing matches. Parents see this name when they tap the header row.
		List<StudentResult> studentList = CCApplication.getInstance()
				.getMemberInfo().getStudentList();
		String finalChooseChildGradeName = null;
		for (StudentResult studentResult : studentList) {
			if (PreferenceUtils.getInstance(this).getChooseChildClassId()
					.equals(studentResult.getClassesId())) {
				finalChooseChildGradeName = studentResult.getGradeName()
						+ studentResult.getClassesName();
			}
		}
		final String chooseChildGradeName = finalChooseChildGradeName;
		home_work_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int postion, long l) {
				// The header row reports id -1, so -1 means the today row and ids from 0 up mean
				// date rows.
				if (l >= -1) {
					if (l == -1) {
						if (roleType.equals("1")) {
							actionActivity(todayDate, chooseChildGradeName,
									HOMEWORKDETAIL, true);
						} else {
							actionActivity(todayDate, gradeName, ADDHOMEWORK,
									true);
						}
					} else {
						String createTime;
						// While the header row is in the list, positions include it, so position - 1
						// indexes the adapter's date list.
						if (home_work_lv.getHeaderViewsCount() > 0) {
							createTime = (String) adapter
									.getItem(postion - 1);
						} else {
							createTime = (String) adapter.getItem(postion);
						}
						actionActivity(createTime, gradeName, HOMEWORKDETAIL,
								false);
					}
				}
			}
		});
		// 查看更多数据
		home_work_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView listView, int lastItem,
					int visibleItemCount, int totalItemCount) {
				// True when the first visible index plus the visible count equals the total, i.e.
				// the last row is on screen.
				if ((lastItem + visibleItemCount) == totalItemCount) {
					// 最后一条可见
					View lastItemView = listView.getChildAt(listView
							.getChildCount() - 1);
					if (lastItemView == null) {
						return;
					} else {
						int lastItemVisibleHeight = listView.getBottom()
								- lastItemView.getBottom();// 底部剩余可见高度
						// Zero means the last row's bottom touches the list's bottom, so the row
						// is fully shown.
						if (lastItemVisibleHeight == 0) {
							// Loads the next page only when the previous reply has arrived and was
							// a full page; clearing isfresh blocks repeat requests from later
							// scroll events. In every other case the no-more-data toast is shown.
							if (isfresh && !isLastPage) {
								start++;
								refreshGetHomeWorkList();
								isfresh = false;
							} else {
								DataUtil.getToast(getString(R.string.no_more_data));
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 传递到详情页的时间
	 * 
	 * @param date
	 * @return
	 */
	public String parseDate(String date) {
		// Parses a date written as an English weekday name followed by yyyy-MM-dd and writes it
		// back with the Chinese weekday name; if parsing fails, the error is printed and an empty
		// string is returned.
		SimpleDateFormat formatterE = new SimpleDateFormat(
				"EEEE yyyy-MM-dd", Locale.ENGLISH);
		SimpleDateFormat formatterf = new SimpleDateFormat(
				"EEEE yyyy-MM-dd", Locale.CHINA);
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd ");
		String ctime = "";
		try {
			Date date3 = formatterE.parse(date);
			ctime = formatterf.format(date3);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ctime;
	}

	/**
	 * Opens HomeWorkPDActivity for a result with request code REFRESHOK, passing the date, the
	 * class name, HOMEWORKDETAIL or ADDHOMEWORK, and whether the header row was tapped.
	 */
	public void actionActivity(String todayDate, String gradeName,
			String titleType, boolean isTodayHomework) {
		Bundle bnd = new Bundle();
		bnd.putString("todayDate", todayDate);
		bnd.putString("gradeName", gradeName);
		bnd.putString("titleType", titleType);
		bnd.putBoolean("isTodayHomework", isTodayHomework);
		newActivityForResult(HomeWorkPDActivity.class, REFRESHOK, bnd);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK reloads from page 1, whatever the request code.
		if (resultCode == RESULT_OK) {
			start = 1;
			refreshGetHomeWorkList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequstComplete(String result) {
		homeworkList = JsonUtils.fromJson(result, HomeWork.class);
		// Result code 100 counts as success; anything else, including a reply that could not be
		// parsed, only shows a connection-error toast.
		if (homeworkList != null && homeworkList.getResultCode() == 100) {
			if (homeworkList != null) {
				// An empty later page leaves the dates already shown in place.
				no_home_work
						.setVisibility(homeworkList.getHomeworkTimes().size() > 0 || start > 1 ? View.GONE
								: View.VISIBLE);
				// Example: 20 dates with pageSize 20 keep paging open, while 7 dates mark the last
				// page.
				isLastPage = homeworkList.getHomeworkTimes().size() < pageSize ? true
						: false;
				isfresh = true;
				todayDate = homeworkList.getTodayDate();
				topCreateTime.setText(todayDate);
				// Page 1 starts a fresh list, and later pages append to it.
				if (start == 1) {
					allHomeWork = new ArrayList<String>();
				}
				headerView.setVisibility(View.VISIBLE);
				allHomeWork.addAll(homeworkList.getHomeworkTimes());

				// For role "0", an isTeach of "1" removes the today header row; otherwise the
				// empty-list text is hidden, even when no dates came back.
				if (roleType.equals("0")) {
					if (homeworkList.getIsTeach() != null
							&& homeworkList.getIsTeach().equals("1")) {
						home_work_lv.removeHeaderView(headerView);
					} else {
						no_home_work.setVisibility(View.GONE);
					}
				} else {
					// For other roles, today's date is dropped when it is the first entry, because
					// the header already shows it; an empty first page removes the header instead.
					if (homeworkList.getHomeworkTimes() != null
							&& homeworkList.getHomeworkTimes().size() > 0) {
						if (todayDate.equals(allHomeWork.get(0))) {
							allHomeWork.remove(0);
						}
					} else if (start == 1) {
						home_work_lv.removeHeaderView(headerView);
					}
				}
				home_work_lv.setDivider(getResources().getDrawable(R.drawable.line));
				home_work_lv.setDividerHeight(1);
				adapter.setHomeworkData(allHomeWork);
			} else {
				allHomeWork = new ArrayList<String>();
				adapter = new HomeworkAdapter(allHomeWork, this);
				home_work_lv.setAdapter(adapter);
				no_home_work.setVisibility(View.VISIBLE);
			}
		} else {
			DataUtil.getToast("连接错误,请稍后重试");
		}
	}

	@Override
	public void onRequstCancelled() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_iv:
			refreshGetHomeWorkList();
			break;
		case R.id.title_arrow_iv:// 返回
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		isLastPage = false;
		swipe_container.setRefreshing(false);
		start = 1;
		isfresh = false;
		refreshGetHomeWorkList();
	}
}
