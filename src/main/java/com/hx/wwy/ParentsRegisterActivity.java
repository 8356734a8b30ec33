/*
 * Opening screen for parent registration, and for adding a child. It offers three ways to find a
 * student: by student number (/getStudentList), by school name (/getSchoolList), or by browsing
 * provinces. The provinces are read from the local AreaDao under parent ID "1" and fetched from
 * /getAreaList only when none are stored. Each path opens a follow-up choice activity. When
 * CCApplication reports add-child mode, that activity is started for a result, and the
 * StudentResult it returns is handed back to this screen's caller before it finishes. Otherwise
 * the next screen is opened with newActivity.
 */
package com.hx.wwy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hx.wwy.adapter.ProvincesListAdapter;
import com.hx.wwy.asynctask.HttpGetRequestAsyncTask;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.Area;
import com.hx.wwy.bean.AreaBean;
import com.hx.wwy.bean.SchoolResult;
import com.hx.wwy.bean.StudentListResult;
import com.hx.wwy.bean.StudentResult;
import com.hx.wwy.dao.AreaDao;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentsRegisterActivity extends BaseActivity implements
		HttpRequestAsyncTaskListener, View.OnClickListener {

	private EditText student_code_et; // 学生编号
	private Button student_code_bt; // 搜索按钮
	private EditText student_school_et; // 学校名
	private Button student_school_bt; // 搜索按钮
	private ListView regist_choose_listview; // 省份列表
	/**
	 * This list is replaced by the DAO query in initData and again by parseAreaData; item clicks
	 * always index the current list.
	 */
	private ArrayList<Area> areaList = new ArrayList<Area>(); // 省份列表
	private ProvincesListAdapter mAreaListAdapter; // 省份列表适配器

	private final String GETSTUDENTLIST = "/getStudentList"; //获取学生列表
	private final String GETSCHOOL = "/getSchoolList";		//获取学校列表
	private final String GETAREALIST = "/getAreaList";		//获取地区列表

	/**
	 * These codes are written to the inherited `action` field before each request, and
	 * onRequstComplete routes the reply by them.
	 */
	private final int ACTION_GETSTUDENTLIST = 0; 	// 获取学生列表
	private final int ACTION_GETSCHOOL = 2; 		// 获取学校
	private final int ACTION_GETAREA = 3; 			// 获取省市县
	/**
	 * Every follow-up screen started in add-child mode uses this code, so onActivityResult treats
	 * the student, school and area paths alike.
	 */
	private final int ADDCHILD_FORRESULT = 100; 	// 添加孩子回调

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initView();
		initData();
		initEvents();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.student_code_bt:
			// Input is trimmed first, so a field holding only spaces counts as empty and shows a
			// prompt instead of sending a request.
			String studentId = student_code_et.getText().toString().trim();
			if (DataUtil.isNull(studentId)) {
				DataUtil.getToast("请填写学籍号");
			} else {
				requestForStudentList(studentId);
			}
			break;
		case R.id.student_school_bt:
			String schoolName = student_school_et.getText().toString().trim();
			if (DataUtil.isNull(schoolName)) {
				DataUtil.getToast("请填写学校");
			} else {
				requestForSchool(schoolName);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取地区数据
	 */
	private void requestForArea() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", getUserId());
		// Parent ID "1" asks for the top level. It is the same key that initData and parseAreaData
		// use to query the DAO.
		map.put("parentId", "1");
		action = ACTION_GETAREA;
		new HttpGetRequestAsyncTask(map, this, this).execute(GETAREALIST);
	}

	/**
	 * 根据学校名称搜索学校
	 * @param schoolName
	 */
	private void requestForSchool(String schoolName) {
		JSONObject json = new JSONObject();
		try {
			json.put("schoolName", schoolName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		action = ACTION_GETSCHOOL;
		new HttpPostRequestAsyncTask(json, this, this).execute(GETSCHOOL);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		student_code_bt.setOnClickListener(this);
		student_school_bt.setOnClickListener(this);
		regist_choose_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Area mArea = areaList.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("area", mArea);
				// Province browsing passes current 0 with the chosen Area; the school search
				// passes -1 with a made-up area.
				bundle.putInt("current", 0);
				bundle.putString("currentTitle", mArea.getAreaName());
				// In add-child mode the chosen student has to come back here, so the next screen
				// is started for a result instead of through newActivity.
				if (CCApplication.getInstance().isAddChild()) {
					Intent intent = new Intent(ParentsRegisterActivity.this,
							RegisterChooseAreasActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, ADDCHILD_FORRESULT);
				} else {
					newActivity(RegisterChooseAreasActivity.class, bundle);
				}
			}
		});

	}

	/**
	 * activity的或回调方法
	 * @param requestCode 请求码
	 * @param resultCode 返回码
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ADDCHILD_FORRESULT:
				// Copies the returned StudentResult into a new result intent. If the child screen
				// sent no extras, RESULT_OK is still returned with an empty bundle.
				Bundle bundle = data.getExtras();
				Intent dataIntent = new Intent();
				Bundle dataBundle = new Bundle();
				if (bundle != null) {
					StudentResult mStudentResult = (StudentResult) bundle
							.getSerializable("studentResult");
					dataBundle.putSerializable("studentResult", mStudentResult);
				}
				dataIntent.putExtras(dataBundle);
				setResult(Activity.RESULT_OK, dataIntent);
				finish();
				break;
			default:
				break;
			}
		}
	}

	private void initData() {
		if (CCApplication.getInstance().isAddChild()) {
			title_tv.setText("添加小孩");
		} else {
			title_tv.setText(R.string.title_register);
		}
		AreaDao mAreaDao = new AreaDao(this);
		// Stored provinces are used when present. An empty query triggers the network fetch, and
		// the adapter starts with the empty list until that reply arrives.
		areaList = mAreaDao.getAreaListbyParentId("1");
		if (areaList.size() == 0) {
			requestForArea();
		}
		mAreaListAdapter = new ProvincesListAdapter(areaList, this);
		regist_choose_listview.setAdapter(mAreaListAdapter);
	}

	@Override
	protected void initView() {
		super.initView();
		student_code_et = (EditText) this.findViewById(R.id.student_code_et);
		student_code_bt = (Button) this.findViewById(R.id.student_code_bt);
		student_school_et = (EditText) this
				.findViewById(R.id.student_school_et);
		regist_choose_listview = (ListView) this
				.findViewById(R.id.regist_choose_listview);
		student_school_bt = (Button) this.findViewById(R.id.student_school_bt);
	}

	@Override
	public void onRequstComplete(String result) {
		switch (action) {
		case ACTION_GETSTUDENTLIST:
			parseStudentData(result);
			break;
		case ACTION_GETSCHOOL:
			parseSchoolData(result);
			break;
		case ACTION_GETAREA:
			parseAreaData(result);
			break;
		default:
			break;
		}
	}

	/**
	 * 解析地区数据
	 * @param result 地区数据
	 */
	private void parseAreaData(String result) {
		AreaBean areaBean = JsonUtils.fromJson(result, AreaBean.class);
		if (areaBean.getResultCode() != 100) {
			DataUtil.getToast(areaBean.getResultInfo());
		} else {
			// A successful reply with no area list leaves the screen unchanged.
			areaList = areaBean.getAreaList();
			if (areaList != null) {
				AreaDao mAreaDao = new AreaDao(this);
				mAreaDao.saveAreaList(areaList);
				// The fetched list is saved first and then read back by parent ID "1", so the
				// adapter only shows top-level rows even if the reply held more. The adapter gets
				// the new list object through myNotifyDataSetChanged, because the one it was built
				// with has been replaced.
				areaList = mAreaDao.getAreaListbyParentId("1");
				mAreaListAdapter.myNotifyDataSetChanged(areaList);
			}
		}
	}

	/**
	 * 解析学校数据
	 * @param result 学校数据
	 */
	private void parseSchoolData(String result) {
		SchoolResult mSchoolResult = JsonUtils.fromJson(result,
				SchoolResult.class);
		if (mSchoolResult.getResultCode() != 100) {
			DataUtil.getToast(mSchoolResult.getResultInfo());
		} else {
			Bundle bundle = new Bundle();
			Area overArea = new Area();
			overArea.setAreaId("1");
			overArea.setAreaName("搜索");
			bundle.putSerializable("schoolResult", mSchoolResult);
			bundle.putSerializable("selectArea", overArea);
			bundle.putInt("current", -1);
			if (CCApplication.getInstance().isAddChild()) {
				Intent intent = new Intent(ParentsRegisterActivity.this,
						RegisterChooseSchoolActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, ADDCHILD_FORRESULT);
			} else {
				newActivity(RegisterChooseSchoolActivity.class, bundle);
			}
		}
	}

	/**
	 * 解析学生数据
	 * @param result 学生数据
	 */
	private void parseStudentData(String result) {
		StudentListResult studentListResult = JsonUtils.fromJson(result,
				StudentListResult.class);
		// A failure shows the server's resultInfo and stays on this screen; on success the whole
		// result object is passed on as a serialized extra.
		if (studentListResult.getResultCode() != 100) {
			DataUtil.getToast(studentListResult.getResultInfo());
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("studentListResult", studentListResult);
			if (CCApplication.getInstance().isAddChild()) {
				Intent intent = new Intent(ParentsRegisterActivity.this,
						RegisterChooseStudentActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, ADDCHILD_FORRESULT);
			} else {
				newActivity(RegisterChooseStudentActivity.class, bundle);
			}
		}
	}

	/**
	 * A cancelled request is ignored, and the user stays on this screen.
	 */
	@Override
	public void onRequstCancelled() {

	}

	/**
	 * 获取学生数据
	 * @param studentId
	 */
	private void requestForStudentList(String studentId) {
		JSONObject json = new JSONObject();
		try {
			// This lookup sends only the client ID and the student number, with no user or session
			// ID.
			json.put("clientId", deviceId);
			json.put("studentNumber", studentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		action = ACTION_GETSTUDENTLIST;
		new HttpPostRequestAsyncTask(json, this, this)
				.execute(GETSTUDENTLIST);
	}

}
