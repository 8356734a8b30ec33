/*
 * Collects a teacher identification form (name, phone, school, sex, area, subject and grade) and
 * posts it to the server. Area, subject and grade are chosen in child activities started for
 * result. The area path first downloads the area list over HTTP, stores it through AreaDao, and
 * only then opens the area chooser. Both HTTP requests report to the same onRequstComplete, so the
 * action field must be set before each request to route the response. On a successful apply the
 * activity records the pending status and the entered name on CCApplication, then finishes with a
 * result.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.asynctask.HttpGetRequestAsyncTask;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.Area;
import com.hx.wwy.bean.AreaBean;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.bean.GradeResult;
import com.hx.wwy.bean.SubjectResult;
import com.hx.wwy.dao.AreaDao;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentificationActivity extends BaseActivity implements
		View.OnClickListener,HttpRequestAsyncTaskListener {

	private Button identification_submit;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult compares against them to
	 * tell which picker returned.
	 */
	private final int SUBJECT_FORRESULT = 200;
	private final int GRADE_FORRESULT = 300;
	private final int AREAS_FORRESULT = 100;
	private EditText identification_name_et, identification_phone_et,
			identification_school_et;
	private TextView identification_area_textview,
			identification_grade_textview, identification_subject_textview;
	private RadioGroup radioGroup;
	private SubjectResult subject;
	private GradeResult mGradeResult;
	private RelativeLayout identification_grade_rl;
	private RelativeLayout identification_subject_rl;
	private RelativeLayout identification_area_rl;
	private final String TEACHERAPPLY = "/teacherApply";
	private final String GETAREALIST = "/getAreaList";
	private final int ACTION_GETAREALIST = 10;
	private final int ACTION_TEACHERAPPLY = 20;
	private Area area;
	/**
	 * Holds the request in flight, either ACTION_GETAREALIST or ACTION_TEACHERAPPLY. It is
	 * overwritten when each request starts, and onRequstComplete parses the response by its value
	 * at completion time.
	 */
	private int action;
	/**
	 * Sex value sent when the radio group is never touched; the group listener replaces it with
	 * the tag of the checked button.
	 */
	private String sex = "2";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identification_activity);
		initView();
		initData();
		initEvents();
	}

	/***
	 * 向服务器请求认证请求
	 */
	private void requestForIdentification() {
		String name = identification_name_et.getText().toString().trim();
		String schoolName = identification_school_et.getText().toString().trim();
		String telephone = identification_phone_et.getText().toString().trim();
		// Checks run in form order and stop at the first missing field, showing one toast. Area,
		// subject and grade count as missing while they are still null, that is until their
		// pickers return RESULT_OK, so only a fully filled form reaches the else branch.
		if (DataUtil.isNullorEmpty(name)) {
			DataUtil.getToast("请填写姓名");
			return;
		} else if (DataUtil.isNullorEmpty(telephone)) {
			DataUtil.getToast("请填写联系电话");
			return;
		} else if (area == null) {
			DataUtil.getToast("请选地区");
			return;
		} else if (DataUtil.isNullorEmpty(schoolName)) {
			DataUtil.getToast("请填写学校名称");
			return;
		} else if (subject == null) {
			DataUtil.getToast("请选科目");
			return;
		} else if (mGradeResult == null) {
			DataUtil.getToast("请选择年级");
			return;
		} else {
			/**
			 * 提交审核
			 */
			JSONObject json = new JSONObject();
			// If a put throws, the exception is only printed and the request still goes out with
			// the keys added before it.
			try {
				json.put("userId", getUserId());
				json.put("clientId", deviceId);
				json.put("sessionId", getSessionId());
				json.put("name", name);
				json.put("sex", sex);
				json.put("areaId", area.getAreaId());
				json.put("schoolName", schoolName);
				json.put("gradeId", mGradeResult.getGradeId());
				json.put("subjectId", subject.getSubjectId());
				json.put("telephone", telephone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Set before execute so that onRequstComplete routes the response to parseApplyData.
			action = ACTION_TEACHERAPPLY;
			
			// Hides the soft keyboard before submitting; this is skipped when nothing has focus or
			// the focused view has no window token.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
	        	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	        
			new HttpPostRequestAsyncTask(json, this, this).execute(TEACHERAPPLY);
		}
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		identification_grade_rl.setOnClickListener(this);
		identification_subject_rl.setOnClickListener(this);
		identification_area_rl.setOnClickListener(this);
		identification_submit.setOnClickListener(this);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId){
						// 获取变更后的选中项的ID 

						int radioButtonId = group.getCheckedRadioButtonId(); 
						// 根据ID获取RadioButton的实例 

						RadioButton rd = (RadioButton)findViewById(radioButtonId);
						// Each RadioButton in the group must carry a String tag, because that tag
						// becomes the sex field sent on submit.
						sex = (String)rd.getTag();
						
					}

				});
	}

	private void initData() {
		title_tv.setText(R.string.identification_title);
	}

	@Override
	protected void initView() {
		super.initView();
		identification_name_et = (EditText)findViewById(R.id.identification_name_et);
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		identification_phone_et = (EditText)findViewById(R.id.identification_phone_et);
		identification_school_et = (EditText)findViewById(R.id.identification_school_et);
		identification_area_textview = (TextView)findViewById(R.id.identification_area_textview);
		identification_grade_textview = (TextView)findViewById(R.id.identification_grade_textview);
		identification_subject_textview = (TextView)findViewById(R.id.identification_subject_textview);

		identification_grade_rl = (RelativeLayout)findViewById(R.id.identification_grade_rl);
		identification_subject_rl = (RelativeLayout)findViewById(R.id.identification_subject_rl);
		identification_area_rl = (RelativeLayout)findViewById(R.id.identification_area_rl);

		identification_submit = (Button)findViewById(R.id.identification_submit);
		identification_submit.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Choosing an area does not open the chooser directly: it first requests the list
			// under parentId "1", and parseAreasData opens the chooser once the response arrives.
			case R.id.identification_area_rl:
				Map<String,String> map = new HashMap<String, String>();
				map.put("userId", getUserId());
				map.put("parentId", "1");
				action = ACTION_GETAREALIST;
				new HttpGetRequestAsyncTask(map,this, this).execute(
						GETAREALIST);

				break;
			case R.id.identification_subject_rl:
				Intent intent = new Intent(this,
						IdentficationChooseSubjectActivity.class);
				startActivityForResult(intent, SUBJECT_FORRESULT);
				break;
			case R.id.identification_grade_rl:
				Intent intent_grade = new Intent(this,
						IdentificationChooseGradeActivity.class);
				startActivityForResult(intent_grade, GRADE_FORRESULT);
				break;
			case R.id.identification_submit:
				requestForIdentification();
				break;
	
			default:
				break;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// A cancelled picker returns a non-OK code, so the previous selection and its label stay
		// unchanged.
		if(resultCode==RESULT_OK){
			// 根据上面发送过去的请求吗来区别			
			switch(requestCode) {
				case AREAS_FORRESULT:
					// The area chooser's result carries the chosen Area plus the concatenated
					// names of every level picked, and that text becomes the label.
					area = (Area)data.getExtras().getSerializable("area");
					String textcontent = data.getExtras().getString("text");
					identification_area_textview.setText(textcontent);
					identification_area_textview.setTextColor(getResources().getColorStateList(R.color.black_deep));
					break;
				case SUBJECT_FORRESULT:
					subject = (SubjectResult)data.getExtras().getSerializable("subject");
					identification_subject_textview.setText(subject.getSubjectName());
					identification_subject_textview.setTextColor(getResources().getColorStateList(R.color.black_deep));

					break;
				case GRADE_FORRESULT:
					// The key "mGradeResult" must match the key IdentificationChooseGradeActivity
					// uses in its result bundle.
					mGradeResult = (GradeResult)data.getExtras().getSerializable("mGradeResult");
					identification_grade_textview.setText(mGradeResult.getGradeName());
					identification_grade_textview.setTextColor(getResources().getColorStateList(R.color.black_deep));

					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onRequstComplete(String result) {
		switch (action) {
			case ACTION_GETAREALIST:
				parseAreasData(result);
				break;
			case ACTION_TEACHERAPPLY:
				parseApplyData(result);
				break;
			default:
				break;
		}
	}

	private void parseApplyData(String result) {
		BaseBean bb = JsonUtils.fromJson(result, BaseBean.class);
		// A resultCode of 100 is treated as success; any other code shows the server's resultInfo
		// and keeps the form open for another attempt.
		if(bb.getResultCode()!=100){
			DataUtil.getToast(bb.getResultInfo());
		}else{
			// Stores status "2" and the name field's current text on the application object, then
			// returns result "1" to the caller and closes.
			CCApplication.getInstance().setRegisterStatus("2");
			String name = identification_name_et.getText().toString().trim();
			
			CCApplication.getInstance().setNameByIdentification(name);
			DataUtil.getToast("提交成功，请等待认证");

			Intent dataIntent = new Intent();
			Bundle dataBundle = new Bundle();
			dataBundle.putString("result", "1");
			dataIntent.putExtras(dataBundle);
			setResult(RESULT_OK, dataIntent);
			finish();
		}
			
	}

	private void parseAreasData(String result) {
		// The downloaded areas are saved through AreaDao before the chooser opens, because the
		// chooser reads every level from that store by parent id, not from the network.
		AreaBean areaBean = JsonUtils.fromJson(result, AreaBean.class);
		if(areaBean.getResultCode()!=100){
			DataUtil.getToast(areaBean.getResultInfo());
		}else{
			ArrayList<Area> areaList = areaBean.getAreaList();
			if (areaList != null) {
				AreaDao mAreaDao = new AreaDao(this);
				mAreaDao.saveAreaList(areaList);		
			}
			Intent intent = new Intent(this,
					IdentificationChooseAreasActivity.class);
			Bundle dataBundle = new Bundle();
			// A root Area with id "1", the same parentId sent in the request, starts the chooser
			// at depth 0 with an empty label prefix.
			Area rootArea = new Area();
			rootArea.setAreaId("1");
			dataBundle.putSerializable("area", rootArea);
			dataBundle.putInt("current", 0);
			dataBundle.putString("text", "");
			intent.putExtras(dataBundle);
			startActivityForResult(intent, AREAS_FORRESULT);
		}
	}

	@Override
	public void onRequstCancelled() {
		
	}
}
