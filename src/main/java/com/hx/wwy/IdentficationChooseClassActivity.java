/*
 * Lets the user pick a child's class for a school and grade passed in through intent extras, and
 * returns the choice to the caller through setResult. onCreate shows the grade's own classes when
 * it has any; otherwise it asks the server for the school's classes, using an empty name filter,
 * when the school id is non-empty. The search button queries the server with the typed name when a
 * school id is known. Otherwise it returns a new ClassesResult that holds only the typed name. A
 * server reply with no classes also returns the typed name as a free-text entry.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.adapter.ClassesListAdapter;
import com.hx.wwy.bean.ClassesListResult;
import com.hx.wwy.bean.ClassesResult;
import com.hx.wwy.bean.GradeResult;
import com.hx.wwy.bean.School;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentficationChooseClassActivity extends BaseActivity implements
		View.OnClickListener, RequestListener {

	private ListView listView;
	private final int classesRequestCode = 2000;
	private final String classesPath = "/getClassesList";

	private ClassesListAdapter classesAdapter;
	private TextView labelText;
	private EditText classInput;
	private Button searchButton;
	/**
	 * Read from the "mGradeResult" extra. onCreate calls getClassesList on it, so the caller must
	 * supply it.
	 */
	private GradeResult gradeResult;
	private School school;
	private LinearLayout emptyLayout;

	/**
	 * Backing list shared with the adapter. It is refilled in place so the adapter sees each
	 * change.
	 */
	ArrayList<ClassesResult> classesList = new ArrayList<ClassesResult>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.parents_choose_school_activity);
		initViews();
		initContent();
		bindListeners();
		// A grade that already carries classes is shown locally without a request. This is the
		// only place the empty view is hidden.
		if (gradeResult.getClassesList().size() >= 1) {
			emptyLayout.setVisibility(View.GONE);
			classesList.clear();
			classesList.addAll(gradeResult.getClassesList());
			classesAdapter.notifyDataSetChanged();
		} else {
			if (school != null && school.getSchoolId() != null
					&& !"".equals(school.getSchoolId())) {
				requestClasses("");
			}
		}
	}

	private void requestClasses(String keyword) {
		JSONObject json = new JSONObject();
		try {
			// Null ids are sent as empty strings.
			json.put("schoolId",
					school.getSchoolId() != null ? school.getSchoolId() : "");
			json.put("gradeId",
					gradeResult.getGradeId() != null ? gradeResult.getGradeId()
							: "");
			json.put("classesName", keyword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The inherited requestType tells onRequstComplete how to parse the reply.
		requestType = classesRequestCode;
		new JsonPostTask(json, this, this).execute(classesPath);
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		searchButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes classesList, the same list the adapter displays.
				ClassesResult s = classesList.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("classesresult", s);
				intent.putExtras(bundle);
				// The caller receives the class under the "classesresult" key.
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_area_find_bt:
			String keyword = classInput.getText().toString().trim();
			if (school != null && school.getSchoolId() != null
					&& !"".equals(school.getSchoolId())) {
				searchClasses(keyword);
			} else {
				// Without a school id the typed name is returned as is, and an empty name only
				// shows a prompt.
				if (ToastUtil.isEmpty(keyword)) {
					ToastUtil.show("请输入您小孩的班级");
				} else {
					ClassesResult s = new ClassesResult();
					s.setClassesName(keyword);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("classesresult", s);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the same request as requestClasses, but refuses an empty keyword.
	 */
	private void searchClasses(String keyword) {
		if (ToastUtil.isEmpty(keyword)) {
			ToastUtil.show("请输入您小孩的班级");
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("schoolId",
						school.getSchoolId() != null ? school.getSchoolId()
								: "");
				json.put("gradeId",
						gradeResult.getGradeId() != null ? gradeResult
								.getGradeId() : "");
				json.put("classesName", keyword);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestType = classesRequestCode;
			new JsonPostTask(json, this, this).execute(classesPath);
		}

	}

	private void initContent() {
		titleView.setText("请选择您小孩的班级");
		labelText.setText("选择班级");
		classInput.setHint("请输入您小孩的班级");
		classesAdapter = new ClassesListAdapter(classesList, this);
		listView.setAdapter(classesAdapter);

		// gradeResult is assigned only when the extra is present.
		if (getIntent().getExtras() != null) {
			if(getIntent().getExtras().containsKey("mGradeResult")){
				gradeResult = (GradeResult) getIntent().getExtras()
						.getSerializable("mGradeResult");
			}
			
		}
		// A missing "school" extra leaves school null. The later code checks for null before using
		// its id.
		school = (School) getIntent().getExtras().getSerializable("school");
	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (ListView) findViewById(R.id.regist_choose_listview);
		classInput = (EditText) findViewById(R.id.choose_area_find_et);
		searchButton = (Button) findViewById(R.id.choose_area_find_bt);
		labelText = (TextView) findViewById(R.id.register_choose_textview);
		emptyLayout = (LinearLayout) findViewById(R.id.register_choose_rl);
	}

	@Override
	public void onRequstComplete(String json) {
		switch (requestType) {
		case classesRequestCode:
			handleClassesResult(json);
			break;
		default:
			break;
		}
	}

	/**
	 * 解析班级结果
	 * 
	 * @param json
	 */
	private void handleClassesResult(String json) {
		ClassesListResult result = JsonUtil.fromJson(json,
				ClassesListResult.class);
		// A code other than 100 shows the server's message and leaves the list unchanged.
		if (result.getResultCode() != 100) {
			ToastUtil.show(result.getResultInfo());
		} else {
			if (result.getClassesList().size() >= 1) {
				classesList.clear();
				classesList.addAll(result.getClassesList());
				classesAdapter.notifyDataSetChanged();
			} else {
				// When no classes match, a non-empty typed name is returned as a new class. With
				// an empty input, as on the initial load, nothing happens.
				String keyword = classInput.getText().toString().trim();
				if (!ToastUtil.isEmpty(keyword)) {
					ClassesResult s = new ClassesResult();
					s.setClassesName(keyword);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("classesresult", s);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

		}
	}


	@Override
	public void onRequstCancelled() {

	}
}
