/*
 * Lists the schools of an area passed in under the area extra and lets the user pick one or search
 * by name. On creation it posts an empty keyword with the area's id as regionId, and the search
 * button posts the trimmed input instead, rejecting a blank entry. A successful reply hides the
 * soft keyboard and refills the shared schools list that the adapter displays. If a reply lists no
 * schools and the search box holds text, the screen returns a School carrying only that typed
 * name. Picking a row returns the chosen School under the school key with RESULT_OK and closes.
 */
package com.hx.wwy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.AdapterView;

import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.adapter.SchoolAdapter;
import com.hx.wwy.bean.Area;
import com.hx.wwy.bean.School;
import com.hx.wwy.bean.SchoolResult;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>类描述：选择学校的Activity</p>
 */
public class ParentsChooseSchoolActivity extends BaseActivity implements View.OnClickListener, RequestListener {

	/** 获取学校列表 */
	private final int requestCode = 2000;
	/**
	 * Endpoint path handed to JsonPostTask.execute; replies are recognised by requestCode.
	 */
	private final String schoolListPath = "/getSchoolList";
	
	private ListView schoolListView;
	private SchoolAdapter schoolAdapter;
	private TextView labelText;
	private EditText searchEdit;
	private Button searchButton;
	private LinearLayout registerChooseLayout;
	/**
	 * Shared by the adapter and the item listener, and refilled in place so the adapter keeps the
	 * same list object.
	 */
	ArrayList<School> schools = new ArrayList<School>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parents_choose_school_activity);
		initViews();
		initData();
		bindListeners();
		// The first load sends an empty keyword, so the list is filtered only by the area.
		requestSchools("");
	}
	
	@Override
	protected void bindListeners() {
		super.bindListeners();
		searchButton.setOnClickListener(this);
		schoolListView.setOnItemClickListener(new SchoolItemClickListener(this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_area_find_bt:
			String schoolName = searchEdit.getText().toString().trim();
			// A blank search is rejected with a toast and sends no request.
			if (ToastUtil.isBlank(schoolName)) {
				ToastUtil.show("请输入学校名称");
			}else {
				requestSchools(schoolName);
			}
			break;

		default:
			break;
		}
	}
	
	private void requestSchools(String keyword) {
		// Requires the launching intent to carry an Area under area; provinceId and cityId are
		// sent empty, so only regionId narrows the results.
		Area area = (Area) getIntent().getExtras().getSerializable("area");
		JSONObject json = new JSONObject();
		try {
			json.put("schoolName", keyword);
			json.put("provinceId", "");
			json.put("cityId", "");
			json.put("regionId", area.getAreaId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set before posting so that onRequstComplete can route the reply to handleSchoolResult.
		requestId = requestCode;
		new JsonPostTask(json, this, this).execute(schoolListPath);
	}
	
	private void initData() {
		titleView.setText("请选择您小孩的学校名称");
		labelText.setText("选择学校");
		searchEdit.setHint("请输入您小孩的学校名称");
		schoolAdapter = new SchoolAdapter(schools, this);
		schoolListView.setAdapter(schoolAdapter);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		schoolListView = (ListView) findViewById(R.id.regist_choose_listview);
		searchEdit = (EditText) findViewById(R.id.choose_area_find_et);
		searchButton = (Button) findViewById(R.id.choose_area_find_bt);
		labelText = (TextView) findViewById(R.id.register_choose_textview);
		registerChooseLayout = (LinearLayout) findViewById(R.id.register_choose_rl);
		registerChooseLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRequstComplete(String result) {
		switch (requestId) {
		case requestCode:
			handleSchoolResult(result);
			break;

		default:
			break;
		}
	}
	
	private void handleSchoolResult(String result) {
		SchoolResult base = JsonUtil.fromJson(result, SchoolResult.class);
		// Only result code 100 counts as success; any other code shows the server's resultInfo in
		// a toast.
		if (base.getResultCode() != 100) {
			ToastUtil.show(base.getResultInfo());
		}else {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when some view has focus and a window token, because
			// hideSoftInputFromWindow needs that token.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// The previous list is replaced only when at least one school comes back, so an empty
			// reply leaves the old rows on screen.
			if (base.getSchoolList().size() >= 1) {
				schools.clear();
				schools.addAll(base.getSchoolList());
				schoolAdapter.notifyDataSetChanged();
			}else {
				// 没有查到学校时，直接返回输入的学校名称
				School school = new School();
				String name = searchEdit.getText().toString().trim();
				// With a blank search box, for example after the initial empty-keyword load finds
				// nothing, the screen stays open and nothing is returned.
				if (!ToastUtil.isBlank(name)) {
					school.setSchoolName(name);
					Intent data = new Intent();
					Bundle mBundle = new Bundle();
					// Uses the same school key as a row tap, so the caller reads one key whichever
					// way the screen closes.
					mBundle.putSerializable("school", school);
					data.putExtras(mBundle);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		}
	}

	@Override
	public void onRequstCancelled() {
		
	}

	/**
	 * 点选学校，返回给上一界面
	 */
	static class SchoolItemClickListener implements AdapterView.OnItemClickListener {
		private final ParentsChooseSchoolActivity activity;

		SchoolItemClickListener(ParentsChooseSchoolActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent data = new Intent();
			// The tapped position indexes schools directly, matching the order in which the
			// adapter shows them.
			data.putExtra("school", activity.schools.get(position));
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}
}
