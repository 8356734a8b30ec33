/*
 * Lists the notices of one of the teacher's classes, 20 per page, with a spinner to switch class,
 * pull-to-refresh, loading more when the scroll view is released at its bottom, and an add button
 * shown only for a class whose isTeacher flag is "1". onCreate binds the views, then initData sets
 * up the spinner list, the adapter and the starting class and fires the first request, and then
 * initEvents attaches the listeners. Every request goes through getNoticeByClassId, which reads
 * the shared start page and currentClassId. onRequstComplete merges each reply into allNoticeList
 * and sets isLastPage, which the scroll handler checks before asking for more.
 */
package com.hx.wwy;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hx.wwy.adapter.NoticeAdapter;
import com.hx.wwy.adapter.NoticeClassAdapter;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.ClassesResult;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.NoticeList;
import com.hx.wwy.bean.NoticeListResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.HttpHelper;
import com.hx.wwy.util.JsonUtils;
import com.hx.wwy.util.PreferenceUtils;
import com.hx.wwy.widget.MeasureListView;
import com.hx.wwy.widget.SpinnerButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherNoticeActivity extends BaseActivity implements HttpRequestAsyncTaskListener, android.view.View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	private MeasureListView teacher_notification_lv;
	private NoticeAdapter noticeAdapter;

	private LoginResult member;

	/**
	 * Used only to create the adapter; replies are shown from allNoticeList instead.
	 */
	private List<NoticeList> noticeLists = new ArrayList<NoticeList>();
	/**
	 * Holds every page loaded for the current class; emptied when a page-1 reply arrives.
	 */
	private List<NoticeList> allNoticeList = new ArrayList<NoticeList>();

	private NoticeListResult noticeListsResult;
	private RelativeLayout no_network_rl;
	private ImageView refresh_iv;
	private ScrollView scrollView;

	private TextView tv_no_message;

	private TextView add_notice_btn;
	
	private static final String GETSTUDENTNOTIFICATION_URL = "/getNoticesList";

	// spinner
	private SpinnerButton spinnerButton;
	private NoticeClassAdapter noticeClassAdapter;
	/**
	 * Assigned inside the spinner's view-created callback set in initData, not in initView.
	 */
	private ListView className_lv;
	private TextView title;
	private TextView class_name;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Taken from member info in getClassList; its positions match the rows of the spinner list.
	 */
	private List<ClassesResult> classList;
	/**
	 * Class whose notices are requested, and the id passed to the detail and publish screens.
	 */
	private String currentClassId;
	/**
	 * True once allNoticeList holds allCount notices; cleared on refresh and on class change.
	 */
	private boolean isLastPage;
	@Override
	public void initView() {
		super.initView();
		title = (TextView) findViewById(R.id.title2_btn);
		// Member info is read once here, and getClassList depends on it.
		member = CCApplication.getInstance().getMemberInfo();
		spinnerButton = (SpinnerButton) this.findViewById(R.id.title2_spinner);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		
		class_name = (TextView) this.findViewById(R.id.class_name_tv);
		teacher_notification_lv = (MeasureListView) this.findViewById(R.id.teacher_notification_lv);
		add_notice_btn = (TextView) findViewById(R.id.add_notice_btn);

		tv_no_message = (TextView) findViewById(R.id.tv_no_message);
		no_network_rl = (RelativeLayout) findViewById(R.id.no_network_rl);
		refresh_iv = (ImageView) findViewById(R.id.refresh_iv);

		scrollView = (ScrollView) findViewById(R.id.load_scroll);
	}

	private void initSpinnerButton() {
		final Drawable drawable = getResources().getDrawable(R.drawable.is_head_teacher);
		final Drawable drawableRight = getResources().getDrawable(R.drawable.corner_forward_bottom);
		// setCompoundDrawables draws with each drawable's own bounds, so these must be set or the
		// icons would have zero size.
		drawable.setBounds(1, 1, 44, 44);
		drawableRight.setBounds(1, 1, 30, 25);

		// Both branches break on the first pass, so the starting class is always classList.get(0),
		// and the branch only decides whether it gets the head-teacher icon and the add button; an
		// empty list skips the loop and leaves currentClassId unchanged.
		for (int i = 0; i < classList.size(); i++) {
			if (classList.get(i).getIsTeacher().equals("1")) {
				spinnerButton.setText(classList.get(i).getGradeName() + classList.get(i).getClassesName());
				spinnerButton.setCompoundDrawables(drawable, null, drawableRight, null);
				class_name.setText(classList.get(i).getGradeName() + classList.get(i).getClassesName());
				add_notice_btn.setVisibility(View.VISIBLE);

				class_name.setCompoundDrawables(drawable, null, null, null);

				currentClassId = classList.get(i).getClassesId();
				break;
			} else {
				add_notice_btn.setVisibility(View.INVISIBLE);
				class_name.setText(classList.get(0).getGradeName() + classList.get(0).getClassesName());
				spinnerButton.setText(classList.get(0).getGradeName() + classList.get(0).getClassesName());

				spinnerButton.setCompoundDrawables(null, null, drawableRight, null);
				currentClassId = classList.get(0).getClassesId();
				break;
			}
		}
		// Tells the spinner adapter which row to mark as chosen.
		noticeClassAdapter.setChooseClassId(currentClassId);

		className_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Switches to page 1 of the picked class; the old notices are dropped when that
				// reply arrives with start 1.
				isLastPage = false;
				spinnerButton.setText(classList.get(position).getGradeName()+classList.get(position).getClassesName());
				currentClassId = classList.get(position).getClassesId();
				noticeClassAdapter.setChooseClassId(currentClassId);
				refreshGetNotice();
				if (classList.get(position).getIsTeacher().equals("1")) {
					spinnerButton.setCompoundDrawables(drawable, null, drawableRight, null);
					class_name.setCompoundDrawables(drawable, null, null, null);
					add_notice_btn.setVisibility(View.VISIBLE);
				} else {
					add_notice_btn.setVisibility(View.INVISIBLE);
					spinnerButton.setCompoundDrawables(null, null, drawableRight, null);
					class_name.setCompoundDrawables(null, null, null, null);
				}
				class_name.setText(classList.get(position).getGradeName()+classList.get(position).getClassesName());
				spinnerButton.dismiss();
			}
		});
	}

	/**
	 * 1-based page number sent as pageNo; onRequstComplete also uses it to tell a first page from
	 * a later one.
	 */
	private int start = 1;
	/**
	 * Page size sent as pageSize and used to work out the next page number.
	 */
	private int pagerNum = 20;
	private void getNoticeByClassId() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", getUserId());
			jsonObject.put("sessionId", getSessionId());
			jsonObject.put("clientId", deviceId);
			jsonObject.put("pageSize", pagerNum);
			jsonObject.put("pageNo", start);
			jsonObject.put("classId", currentClassId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Without a network no request is made: a toast appears, the empty-list text hides, and
		// the no-network panel with its retry icon shows.
		if (HttpHelper.isNetworkAvailable(this)) {
			new HttpPostRequestAsyncTask(jsonObject, this, this).execute(GETSTUDENTNOTIFICATION_URL);
			no_network_rl.setVisibility(View.GONE);
		} else {
			DataUtil.getToast(getString(R.string.no_network_toast));
			tv_no_message.setVisibility(View.GONE);
			no_network_rl.setVisibility(View.VISIBLE);
		}
	}

	/** 刷新下拉数据源 */
	private void refreshGetNotice() {
		// Page 1 makes onRequstComplete clear allNoticeList before adding the reply.
		start = 1;
		isLastPage = false;
		getNoticeByClassId();
	}

	protected void getClassList() {
		// With no member info, classList stays null and no spinner list is set.
		if (member != null) {
			spinnerButton.showAble(true);
			classList = member.getClassesList();
			noticeClassAdapter = new NoticeClassAdapter(this, classList);
			className_lv.setAdapter(noticeClassAdapter);
		}
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		refresh_iv.setOnClickListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				scrollView.setFocusable(false);
				scrollView.setFocusableInTouchMode(false);
				switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
					// The view counts as at its bottom when the top offset plus the view's height
					// reaches the content child's measured height, for example scrollY 800 plus
					// height 1000 against content of 1800.
					int scrollY = v.getScrollY();
					int height = v.getHeight();
					int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
					if (scrollY + height >= scrollViewMeasuredHeight) {
						// With notices loaded and the last page reached, only a toast is shown.
						// Otherwise the page after those loaded is requested.
						if (allNoticeList.size() != 0 && isLastPage) {
							DataUtil.getToast(getString(R.string.no_more_data));
						} else {
							// Integer division rounds down: with 40 notices loaded this asks for
							// page 3, and with 25 loaded it asks for page 2 again.
							start = allNoticeList.size() / pagerNum + 1;
							getNoticeByClassId();
						}
					}
					break;
				}
				// Returning false leaves the touch to the scroll view, so normal scrolling goes
				// on.
				return false;
			}
		});

		teacher_notification_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The test passes for any id of 0 or more, so a row with id -1 opens nothing;
				// position indexes allNoticeList, the list last handed to the adapter.
				if (id >= -1 && id != -1) {
					Bundle bundle = new Bundle();
					bundle.putString("noticeId", allNoticeList.get(position).getNoticeId());
					bundle.putString("classId", currentClassId);
					newActivity(NoticeDetailActivity.class, bundle);
				}
			}
		});
	}

	public void initData() {
		title.setText(R.string.teacher_parent_notice_title);

		// className_lv is assigned in this callback, and getClassList and initSpinnerButton use
		// it, so this registration comes before them.
		spinnerButton.setResIdAndViewCreatedListener(R.layout.spinner_layout, new SpinnerButton.ViewCreatedListener() {
			@Override
			public void onViewCreated(View v) {
				className_lv = (ListView) v.findViewById(R.id.spinner_lv);
			}
		});

		noticeAdapter = new NoticeAdapter(this, noticeLists);
		teacher_notification_lv.setAdapter(noticeAdapter);
		getClassList();
		initSpinnerButton();
		// First request: page 1 of the class chosen by initSpinnerButton.
		getNoticeByClassId();
		add_notice_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the message-count preference to false each time the screen comes forward.
		PreferenceUtils.getInstance(TeacherNoticeActivity.this).setMessageCount(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_notice_activity);
		initView();
		initData();
		initEvents();
	}

	@Override
	public void onRequstComplete(String result) {
		Log.i("result", result);
		noticeListsResult = JsonUtils.fromJson(result, NoticeListResult.class);

		if (noticeListsResult == null) {
			return;// An empty reply leaves the list as it is.
		}
		// Any result code other than 100 shows the server's message and leaves the list unchanged.
		if (noticeListsResult.getResultCode() != 100) {
			DataUtil.getToast(noticeListsResult.getResultInfo());
		} else {
			// This local shadows the noticeLists field.
			List<NoticeList> noticeLists = noticeListsResult.getNoticeList();
			// A page-1 reply replaces the list instead of extending it, which is how refresh and
			// class change drop the old notices.
			if (start == 1) {
				allNoticeList.clear();
			}
			// Pages are appended only while below allCount. With a total of 45, pages of 20, 20
			// and 5 reach 45 and set the last-page flag. A page asked for twice is added once.
			if(allNoticeList.size()<noticeListsResult.getAllCount() && allNoticeList.size()<start*pagerNum){
				// With 20 held and page 2 asked for, 20 < 40 lets the page in; a second page-2
				// reply then finds 40 < 40 false and is dropped.
				allNoticeList.addAll(noticeLists);
			}
			// The no-message text follows the server's total, not the number of rows received.
			tv_no_message.setVisibility(noticeListsResult.getAllCount() == 0 ? View.VISIBLE : View.GONE);
			// The flag is cleared whenever the list reloads from page 1 (refreshGetNotice).
			if(allNoticeList.size()>=noticeListsResult.getAllCount()){
			    isLastPage = true;
			}
			// Item clicks read allNoticeList by position, which matches the list handed to the
			// adapter here.
			noticeAdapter.setNoticeData(allNoticeList);
		}
	}

	@Override
	public void onRequstCancelled() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Any OK result, including one from the publish screen started with request code 1,
			// reloads page 1.
			refreshGetNotice();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_iv:
			// Retries with the current start and class, for example after the no-network panel has
			// shown.
			getNoticeByClassId();
			break;
		case R.id.add_notice_btn:
			Bundle bundle = new Bundle();
			bundle.putString("classId", currentClassId);
			// Request code 1; onActivityResult reloads on RESULT_OK whatever the code.
			newActivityForResult(PublishNoticeActivity.class, 1, bundle);
			break;
		}
	}

	@Override
	public void onRefresh() {
		isLastPage = false;
		// The refresh spinner is stopped at once, not when the reply arrives.
		swipeRefreshLayout.setRefreshing(false);
		refreshGetNotice();
	}

}
