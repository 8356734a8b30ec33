/*
 * Shows either a grade list or a class list, chosen by the "action" extra, and returns the tapped
 * entry to its caller. setupList fixes the title and adapter for the mode, and onResume posts the
 * matching request. requestType tells the shared onRequstComplete which result type to parse. A
 * successful reply replaces gradeList or classList and the adapter's data. ClassItemClickListener
 * then reads the same list by position and returns the entry with RESULT_OK.
 */
package com.hx.wwy;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.AdapterView;
import android.content.Intent;
import android.view.View;

import com.hx.wwy.adapter.ClassListAdapter;
import com.hx.wwy.adapter.GradeListAdapter;
import com.hx.parenting.asynctask.MapPostTask;
import com.hx.wwy.bean.ClassListResult;
import com.hx.wwy.bean.Contact;
import com.hx.wwy.bean.GradeListResult;
import com.hx.wwy.bean.GradeResult;
import com.hx.wwy.bean.School;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChooseGradeorClassActivity extends BaseActivity implements
		RequestListener {

	/**
	 * 年级或班级列表
	 */
	private ListView classListView;

	private GradeListAdapter gradeAdapter;
	private ClassListAdapter classAdapter;

	private GradeListResult gradeListResult;
	private ClassListResult classListResult;

	/**
	 * Read once in setupList; onResume and the click listener both branch on it. A value other
	 * than "grade" or "class" leaves the list without an adapter and sends no request.
	 */
	String action;

	/**
	 * Replaced by each successful reply, so a tapped position indexes the same list the adapter
	 * shows.
	 */
	ArrayList<GradeResult> gradeList = new ArrayList<GradeResult>();
	ArrayList<Contact> classList = new ArrayList<Contact>();

	/**
	 * Set just before each post so onRequstComplete knows which reply type to parse.
	 */
	private int requestType;

	private final String gradeListUrl = "/getGradeList";
	private final String classListUrl = "/getClassesList";

	private final int gradeRequest = 1;
	private final int classRequest = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.identification_choose_area_activity);

		initViews();
		// setupList needs classListView from initViews, and it must set action before onResume
		// reads it.
		setupList();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so returning to this screen fetches the list again.
		if (action.equals("grade")) {
			requestGradeList();
		} else if (action.equals("class")) {
			requestClassList();
		}
	}

	private void requestGradeList() {
		Map<String, String> para = new HashMap<String, String>();
		para.put("clientId", clientId);

		requestType = gradeRequest;
		new MapPostTask(para, this, this).execute(gradeListUrl);
	}

	private void requestClassList() {
		Map<String, String> para = new HashMap<String, String>();
		Bundle bundle = getIntent().getExtras();

		// Needs "mSchool" and "gradeId" in the extras, as ChooseGradeandClassActivity supplies
		// them for the class mode.
		School mSchool = (School) bundle.getSerializable("mSchool");
		String gradeId = bundle.getString("gradeId");

		para.put("schoolId", mSchool.getSchoolId());
		para.put("gradeId", gradeId);
		para.put("clientId", clientId);

		requestType = classRequest;
		new MapPostTask(para, this, this).execute(classListUrl);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		classListView
				.setOnItemClickListener(new ClassItemClickListener(this));
	}

	private void setupList() {
		Bundle bundle = getIntent().getExtras();
		action = bundle.getString("action");
		if (action.equals("grade")) {
			titleText.setText("选择年级");
			gradeAdapter = new GradeListAdapter(gradeList, this);
			classListView.setAdapter(gradeAdapter);
		} else if (action.equals("class")) {
			titleText.setText("选择班级");
			classAdapter = new ClassListAdapter(classList, this);
			classListView.setAdapter(classAdapter);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		classListView = (ListView) findViewById(R.id.identification_choose_listview);
	}

	@Override
	public void onRequstComplete(String result) {
		switch (requestType) {
		case gradeRequest:
			gradeListResult = JsonUtil.fromJson(result, GradeListResult.class);

			// A resultCode other than 100 only shows resultInfo; the list and adapter keep their
			// previous data.
			if (gradeListResult.getResultCode() != 100) {
				ToastUtil.show(gradeListResult.getResultInfo());
			} else {
				gradeList = gradeListResult.getGradeList();
				gradeAdapter.setData(gradeList);
			}
			break;
		case classRequest:
			classListResult = JsonUtil.fromJson(result, ClassListResult.class);

			if (classListResult.getResultCode() != 100) {
				ToastUtil.show(classListResult.getResultInfo());
			} else {
				classList = classListResult.getclassList();
				classAdapter.setData(classList);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onRequstCancelled() {
		// A cancelled request closes the screen without setting a result.
		finish();
	}

	/**
	 * 点选年级（"mGradeResult"）或班级（"classResult"），返回给上一界面
	 */
	static class ClassItemClickListener implements AdapterView.OnItemClickListener {
		private final ChooseGradeorClassActivity activity;

		ClassItemClickListener(ChooseGradeorClassActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// Grade mode returns "mGradeResult" and class mode returns "classResult";
			// ChooseGradeandClassActivity reads these keys back.
			if ("grade".equals(activity.action)) {
				intent.putExtra("mGradeResult", activity.gradeList.get(position));
			} else {
				intent.putExtra("classResult", activity.classList.get(position));
			}
			activity.setResult(RESULT_OK, intent);
			activity.finish();
		}
	}
}
