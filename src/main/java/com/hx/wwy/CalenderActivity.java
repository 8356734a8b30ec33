/*
 * Shows one day's homework for a class and reloads it whenever another date is picked. onCreate
 * reads the class id and starting date from the intent, points the calendar at that date and
 * requests its homework. onSelectedDayChange makes the same request for later picks. Every
 * successful reply rebuilds homeworkItems, the list backing the adapter, and shows or hides the
 * empty-state text.
 */
package com.hx.wwy;

import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.HomeWorkDetail;
import com.hx.wwy.bean.SubjectForViewResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业日历：打开时显示"todayDate"当天的作业，在日历上选另一天则显示那一天班级（"myclassId"）的作业
 */
public class CalenderActivity extends BaseActivity implements HttpRequestAsyncTaskListener,
		CalendarView.OnDateChangeListener {

	private static final String GETHOMEWORKDETAIL = "/viewDayHomework";

	private CalendarView calendarView;
	private TextView dateTv;
	private TextView noMessageTv;
	private String classId;
	/**
	 * Each map is one row: "subject" and "content" fill the two text views named in the adapter.
	 */
	private ArrayList<HashMap<String, String>> homeworkItems = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter homeworkAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calender_activity);
		initView();
		initEvents();
		title_tv.setText("作业日历");
		calendarView = (CalendarView) findViewById(R.id.calender_view);
		dateTv = (TextView) findViewById(R.id.calender_date_tv);
		noMessageTv = (TextView) findViewById(R.id.tv_no_message);
		ListView homeworkLv = (ListView) findViewById(R.id.calender_homework_lv);
		homeworkAdapter = new SimpleAdapter(this, homeworkItems, R.layout.calender_homework_item,
				new String[] { "subject", "content" },
				new int[] { R.id.calender_subject_tv, R.id.calender_content_tv });
		homeworkLv.setAdapter(homeworkAdapter);
		// classId must be set before loadHomework runs, because the request sends it as
		// "classesId".
		classId = getIntent().getStringExtra("myclassId");
		Calendar day = parseDay(getIntent().getStringExtra("todayDate"));
		calendarView.setDate(day.getTimeInMillis());
		calendarView.setOnDateChangeListener(this);
		loadHomework(day);
	}

	/**
	 * 取日期中的yyyy-MM-dd部分，没有时为今天
	 */
	private Calendar parseDay(String date) {
		Calendar day = Calendar.getInstance();
		if (date != null) {
			// find, not matches, is used, so a value that also carries a time of day still yields
			// its date part.
			Matcher m = Pattern.compile("\\d{4}-\\d{2}-\\d{2}").matcher(date);
			if (m.find()) {
				try {
					// On a parse failure the calendar keeps the current date.
					day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(m.group()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return day;
	}

	@Override
	public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
		Calendar day = Calendar.getInstance();
		// month arrives zero-based, as Calendar.set expects. The time of day stays the current
		// one, and the yyyy-MM-dd formatting ignores it.
		day.set(year, month, dayOfMonth);
		loadHomework(day);
	}

	private void loadHomework(Calendar day) {
		// With the Chinese locale, EEEE puts the weekday name before the date.
		dateTv.setText(new SimpleDateFormat("EEEE yyyy-MM-dd", Locale.CHINA).format(day.getTime()));
		JSONObject json = new JSONObject();
		try {
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("clientId", deviceId);
			json.put("classesId", classId);
			json.put("dateStr", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime()));
			json.put("gradeId", "");
			json.put("studentId", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpPostRequestAsyncTask(json, this, this).execute(GETHOMEWORKDETAIL);
	}

	@Override
	public void onRequstComplete(String result) {
		HomeWorkDetail detail = JsonUtils.fromJson(result, HomeWorkDetail.class);
		// On failure, the previous day's rows stay on screen.
		if (detail.getResultCode() != 100) {
			DataUtil.getToast("连接错误,请稍后重试");
			return;
		}
		// Rows are cleared only after a successful reply, so a missing subject list leaves the
		// list empty and shows the no-message text.
		homeworkItems.clear();
		if (detail.getSubjectForViewResults() != null) {
			for (SubjectForViewResult subject : detail.getSubjectForViewResults()) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("subject", subject.getSubjectName());
				item.put("content", subject.getCusHomeworkContent());
				homeworkItems.add(item);
			}
		}
		homeworkAdapter.notifyDataSetChanged();
		noMessageTv.setVisibility(homeworkItems.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onRequstCancelled() {
	}
}
