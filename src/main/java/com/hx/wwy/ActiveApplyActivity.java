/*
 * Shows an enrollment form for one activity topic. The form is prefilled from the cached login
 * result when the session says logged in; otherwise it uses the phone passed in by the previous
 * screen. Submitting checks the phone and student name, then posts the form to /activityEnroll,
 * and the shared requestType field tells onRequstComplete which response it is parsing. On success
 * a logged-in user's points are reduced and the screen closes with RESULT_OK. A guest instead has
 * user details fetched with the returned ids; these are stored as a login, contacts are loaded,
 * and the screen closes.
 */
package com.hx.wwy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.parenting.asynctask.ContactsListTask;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.parenting.asynctask.UserDetailTask;
import com.hx.parenting.listener.ContactsListCallback;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.bean.ActiveApplyResult;
import com.hx.wwy.bean.GradeResult;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.StudentResult;
import com.hx.wwy.util.FileUtil;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.SessionStore;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.ActiveApplyDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动报名界面
 */
public class ActiveApplyActivity extends BaseActivity implements OnClickListener, RequestListener {

	private TextView pointsHintText;// 云豆提示文字
	TextView pointsText;// 需要消耗的云豆数
	private EditText phoneEdit;//电话
	EditText nameEdit;//学生名字
	private EditText schoolEdit, classEdit;//学校，班级
	EditText secondNameEdit;
	private TextView gradeText;
	private Button submitButton;
	private RelativeLayout gradeSelectLayout;
	
	private RadioGroup genderGroup;//性别
	
	/**
	 * Holds "0", "1" or "2" as sent in the enroll request; setListeners sets "2" before any radio
	 * button is checked.
	 */
	String sex;//性别
	private LinearLayout hintLayout;
	/**
	 * Null means no grade is chosen, and submitEnroll then sends an empty gradeId.
	 */
	private GradeResult gradeResult;
	private boolean formFilled;// 已按登录信息填过表，回到本页时不再覆盖

	private String topicId;//主题Id
	private final String enrollPath = "/activityEnroll";
	/**
	 * This value and loginRequest are stored in requestType before a task starts, so they must
	 * stay distinct for onRequstComplete to route the response.
	 */
	private final int enrollRequest = 1200;
	
	private final int loginRequest = 1300;
	
	/**
	 * Request code for the grade picker; onActivityResult handles only this code.
	 */
	private final int gradeRequest = 300;//跳转到选择年级页的请求号

	private final String userDetailPath = "/getUserDetail";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activeapply_activity);
		// findViews must run first, because initData and setListeners dereference the view fields
		// it assigns.
		findViews();
		initData();
		
		setListeners();
	}

	/**
	 * 报名成功后请求用户详情的方法
	 * @param activeApplyResult 报名成功后返回的用户信息
	 */
	private void loadUserDetail(ActiveApplyResult activeApplyResult) {
		// Runs only for a guest after a successful enrollment, so it takes userId and sessionId
		// from the enrollment response rather than from getUserId() and getSessionId().
		JSONObject params = new JSONObject();
		try {
			params.put("userId", activeApplyResult.getUserId());
			params.put("sessionId", activeApplyResult.getSessionId());
			params.put("clientId", clientId);
			params.put("roleCode", SessionStore.getInstance(this)
					.getRoleCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set before execute so that the reply is routed to handleLoginResult instead of the
		// enrollment branch.
		requestType = loginRequest;
		UserDetailTask task = new UserDetailTask(params, this, this);
		task.execute(userDetailPath);
	}
	
	/**
	 * 设置监听
	 */
	@Override
	protected void setListeners() {
		super.setListeners();
		submitButton.setOnClickListener(this);
		//默认性别
		sex = "2";
		// Each radio id maps to one sex code, and an id outside these three leaves sex unchanged.
		// The default "2" set just above matches radio2.
		genderGroup.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio0:
					sex = "0";
					break;
				case R.id.radio1:
					sex = "1";
					break;
				case R.id.radio2:
					sex = "2";
					break;
				}
			}
			
		});
		
		gradeSelectLayout.setOnClickListener(this);
		
		// The gender group is visible only while the trimmed second name is non-empty. Hiding it
		// keeps sex at its last value, which is still sent.
		secondNameEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				if(ToastUtil.isEmpty(s.toString().trim())){						
					genderGroup.setVisibility(View.INVISIBLE);
				}else{
					genderGroup.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		});
		
		nameEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			// Blanking the student name wipes the grade, school and class, including values
			// prefilled from the login; typing a name again does not restore them.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//输入学生姓名
				if(ToastUtil.isEmpty(s.toString().trim())){
					
					//清空已输入的年级，学校，班级
					clearGradeInfo();
				}
			}
			
		});
	}
	
	/**
	 * 清空已输入的年级，学校，班级
	 */
	final void clearGradeInfo(){
		// Restores the placeholder text and color; gradeResult set to null makes the next submit
		// send an empty gradeId.
		gradeText.setTextColor(getResources().getColorStateList(R.color.gray_normal));
		gradeText.setText("请输入你小孩所在年级");
		gradeResult = null;
		schoolEdit.getText().clear();
		classEdit.getText().clear();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.active_apply_grade_select_rl://选择年级
			Intent intent = new Intent(this,IdentificationChooseGradeActivity.class);
			startActivityForResult(intent, gradeRequest);
			break;
		case R.id.teacher_my_information_exit_btn://提交
			submitEnroll();
			break;
		}
	}

	/**
	 * 提交报名
	 */
	private void submitEnroll() {
		// Checks run in order: phone empty, phone format, student name. The first failure shows a
		// toast and stops, so no request is sent.
		phone = phoneEdit.getText().toString().trim();
		if(ToastUtil.isEmpty(phone)){
			ToastUtil.showToast("请填写手机号码");
			return;
		}
		if(!ToastUtil.isPhoneNumber(phone)){
			ToastUtil.showToast("请输入正确的手机号码");
			return;
		}
		
		studentName = nameEdit.getText().toString().trim();
		if(ToastUtil.isEmpty(studentName)){
			ToastUtil.showToast("请填写小孩姓名");
			return;
		}
		// School and class are optional; when the trimmed text counts as empty, an empty string is
		// sent.
		school  = schoolEdit.getText().toString().trim();
		if(ToastUtil.isEmpty(school)){
			school = "";
		}
		classesName = classEdit.getText().toString().trim();
		if(ToastUtil.isEmpty(classesName)){
			classesName = "";
		}
		
		secondName = secondNameEdit.getText().toString().trim();
		
		JSONObject params = new JSONObject();
		try {
			params.put("userId", getUserId());
			params.put("sessionId", getSessionId());
			params.put("topicId", topicId);
			params.put("phone", phone);
			params.put("name", studentName);
			params.put("sex", sex);
			params.put("school", school);
			// Uses the id from the picker or from fillStudentInfo, whichever ran last.
			params.put("gradeId", gradeResult != null?gradeResult.getGradeId():"");
			params.put("classes", classesName);
			params.put("name2", secondName);
			params.put("roleCode", SessionStore.getInstance(this)
					.getRoleCode());
			params.put("deviceTokens", getDeviceTokens());

		} catch (JSONException e1) {
			// A failed put only prints the trace; the request still goes out with the keys added
			// so far.
			e1.printStackTrace();
		}
		requestType = enrollRequest;
		JsonPostTask task = new JsonPostTask(params, this, this);
		task.execute(enrollPath);
	
	}
	
	private String phone;//手机号
	
	private String studentName;//学生姓名
	
	private String school;//学校
	
	private String classesName;//班级
	
	private String secondName;//第二个姓名

	/**
	 * 选择年级回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case gradeRequest:// 选择年级
				// A cancelled pick keeps the previous grade. The picker must return a GradeResult
				// under "mGradeResult" in its extras.
				gradeResult = (GradeResult) data.getExtras().getSerializable(
						"mGradeResult");
				gradeText.setText(gradeResult.getGradeName());
				gradeText.setTextColor(getResources().getColorStateList(R.color.black_deep));
				break;
			}
		}
	}

	/**
	 * Parsed from the points extra; it is shown in onResume and passed to updatePoints and to the
	 * insufficient-points dialog.
	 */
	int pointsValue;
	String points;
	
	/**
	 * 获取上一页面传递过来的参数
	 */
	private void initData() {
		titleText.setText("活动报名");
		// The extras must carry topicId and points. Integer.valueOf throws NumberFormatException
		// when points is null or not a decimal integer: "20" gives 20, "20.5" fails.
		topicId = getIntent().getExtras().getString("topicId");
		points = getIntent().getExtras().getString("points");
		pointsValue = Integer.valueOf(points);
		
		if("true".equals(SessionStore.getInstance(this).getLoginState())){//已经登录
			LoginResult loginResult = CCApplication.getInstance().getLoginResult();
			pointsHintText.setText("你有" + loginResult.getPoints() + "云豆，此次活动需要消耗");
			pointsText.setText(points + "云豆");
			phoneEdit.setText(loginResult.getPhone());
			// Only the first student fills the form; an empty list leaves name, school, grade and
			// class blank.
			if (loginResult.getStudentList().size() > 0) {
				StudentResult studentResult = loginResult.getStudentList().get(0);
				nameEdit.setText(studentResult.getStudentName());
				fillStudentInfo(studentResult);
			}
		}else{//未登录
			// A guest arrives with the phone from the verification screen; the points hint is
			// hidden because no balance is known.
			String phone = getIntent().getExtras().getString("phone");
			phoneEdit.setText(phone);
			hintLayout.setVisibility(View.INVISIBLE);
		}
		
	}
	
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate and on every return to the screen. So while logged
		// in, the points are shown from loginResult each time, but the phone, name and student
		// fields only the first time: a grade picked or a field edited since then stays.
		if("true".equals(SessionStore.getInstance(this).getLoginState())){//已登录
			LoginResult loginResult = CCApplication.getInstance().getLoginResult();
			pointsHintText.setText("你有" + loginResult.getPoints() + "云豆，此次活动需要消耗");
			// Shows the parsed number, not the raw extra, so "05" appears as "5云豆" here.
			pointsText.setText(pointsValue + "云豆");
			if (!formFilled) {
				phoneEdit.setText(loginResult.getPhone());
				if (loginResult.getStudentList().size() > 0) {
					StudentResult studentResult = loginResult.getStudentList().get(0);
					nameEdit.setText(studentResult.getStudentName());
					fillStudentInfo(studentResult);
				}
				// Set only in the logged-in branch, so a screen opened as a guest fills the form
				// the first time it resumes while logged in.
				formFilled = true;
			}
		}else{//未登录
			hintLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 如果已登录，自动填写学生信息的方法
	 * @param studentResult 一个学生信息
	 */
	private void fillStudentInfo(StudentResult studentResult){
		schoolEdit.setText(studentResult.getSchoolName());
		// An empty grade name keeps the placeholder, yet gradeResult is still built, so this
		// student's gradeId is sent.
		if(!"".equals(studentResult.getGradeName())){//年级名不为空
			gradeText.setText(studentResult.getGradeName());
			gradeText.setTextColor(getResources().getColorStateList(R.color.black_deep));
		}
		gradeResult = new GradeResult();
		gradeResult.setGradeId(studentResult.getGradeId());
		gradeResult.setGradeName(studentResult.getGradeName());
		classEdit.setText(studentResult.getClassesName());
	}

	/**
	 * 查找Id
	 */
	@Override
	protected void findViews() {
		super.findViews();
		gradeSelectLayout = (RelativeLayout) findViewById(R.id.active_apply_grade_select_rl);
		gradeText = (TextView) findViewById(R.id.edit5);
		phoneEdit = (EditText) findViewById(R.id.edit1);
		nameEdit = (EditText) findViewById(R.id.edit2);
		schoolEdit = (EditText) findViewById(R.id.edit4);
		classEdit = (EditText) findViewById(R.id.edit6);
		secondNameEdit= (EditText) findViewById(R.id.edit7);
		submitButton = (Button) findViewById(R.id.teacher_my_information_exit_btn);
		pointsHintText = (TextView) findViewById(R.id.activeapply_text1);
		pointsText = (TextView) findViewById(R.id.activeapply_text2);
		hintLayout = (LinearLayout) findViewById(R.id.activeapply_text_linearlayout);
		genderGroup = (RadioGroup) findViewById(R.id.radioGroup);
	}

	/**
	 * A cancelled request leaves the form as it is, so the user can submit again.
	 */
	public void onRequstCancelled() {
	}

	public void onRequstComplete(String result) {
		switch (requestType) {
		case enrollRequest:
			//解析json数据
			ActiveApplyResult activeApplyResult = JsonUtil.fromJson(result, ActiveApplyResult.class);
			if (activeApplyResult.getResultCode() == -126) {
				//云豆不足
				new ActiveApplyDialog(this, R.style.ActiveApplyDialog,pointsValue).show();
			}else if(activeApplyResult.getResultCode() == 100){//返回成功
				if("true".equals(SessionStore.getInstance(this).getLoginState())){//已登录
					// Closing with RESULT_OK also makes the verification screen finish when it
					// started this one. needRefresh is set after finish(), which only schedules
					// the close.
					CCApplication.getInstance().updatePoints(pointsValue);
					ToastUtil.showToast(activeApplyResult.getResultInfo());
					setResult(RESULT_OK);
					finish();
					CCApplication.needRefresh = true;
				}else{//未登录
					// A guest has no stored session, so the login data is fetched first and the
					// screen closes in handleLoginResult.
					loadUserDetail(activeApplyResult);
				}
			} else {//返回其他错误
				// Any other code shows the server's resultInfo in a dialog that only its button
				// can dismiss.
				showErrorDialog(activeApplyResult.getResultInfo());
			}
			break;
		case loginRequest:
			handleLoginResult(result);
			break;
		}

	}

	/**
	 * 报名成功，检索用户联系人
	 * @param context 上下文
	 */
	private void loadContacts(Context context){
		// 获得联系人列表
		JSONObject params = new JSONObject();
		try {
			// Reads ids from SessionStore, which handleLoginResult writes just before calling
			// this; calling it earlier would send old or missing ids.
			params.put("userId", SessionStore.getInstance(this).getUserId());
			params.put("sessionId", SessionStore.getInstance(this)
					.getSessionId());
			params.put("clientId", CCApplication.getInstance().getClientId());
			ContactsListTask task = new ContactsListTask(params,
					new ContactsCallback(this, context), context);
			task.execute("/getContactsList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 报名成功后登录成功的方法
	 * @param json
	 */
	private void handleLoginResult(String json) {
		// The login JSON, ids and login state are stored before loadContacts, because that method
		// reads them back from SessionStore.
		LoginResult loginResult = JsonUtil.fromJson(json, LoginResult.class);
		// 登录接口返回成功
		if (loginResult.getResultCode() == 100) {
			// 将登录信息存入内存
			CCApplication.getInstance().setLoginJson(json);
			// 本地存取userid，并写入是否登录
			SessionStore.getInstance(this).putString("userId",
					loginResult.getUserId());
			SessionStore.getInstance(this).putString("sessionId",
					loginResult.getSessionId());
			SessionStore.getInstance(this).setLoginState("true");
			// 更新联系人列表
			loadContacts(this);
			// 写入登录状态到文件
			try {
				// A write failure is only printed; the success toast and close still follow.
				FileUtil.writeString("true", "islogin.txt");
			} catch (Exception e) {
				e.printStackTrace();
			}
			ToastUtil.showToast("报名成功");
			setResult(RESULT_OK);
			finish();
			CCApplication.needRefresh = true;
		} else {
			// The screen stays open, although the enrollment response at this point was 100.
			ToastUtil.showToast(loginResult.getResultInfo());
		}
	}
	
	/**
	 * 显示错误返回对话框
	 */
	private void showErrorDialog(String message) {
		// The button's listener does nothing, so tapping it only dismisses the dialog;
		// setCancelable(false) makes it the only way out.
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(
				message).setPositiveButton("知道了",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	// 取回的通讯录存入本地
	static class ContactsCallback extends ContactsListCallback {
		ContactsCallback(ActiveApplyActivity activity, Context context) {
			super(null, context);
		}
	}
}
