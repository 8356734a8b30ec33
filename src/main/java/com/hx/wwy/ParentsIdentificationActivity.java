/*
 * A parent-identification screen that collects a child's area, school, grade, class, names and
 * relation, and posts them to the server to register a parent or, in add-child mode, to add a
 * child. Row taps open picker activities for a result; onActivityResult stores each pick in a
 * selected* field and clears the picks that depend on it. A homeroom teacher's phone lookup can
 * prefill and lock some rows instead. Each network call sets requestType before posting, and
 * onRequstComplete uses it to route the reply to the matching handler. A successful reply ends the
 * screen, fetches user detail and opens the parent main screen, or moves on to teacher
 * identification, depending on roleCode and isRegister.
 */
package com.hx.wwy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextWatcher;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.wwy.bean.Area;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.bean.ClassesResult;
import com.hx.wwy.bean.GradeResult;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.RelationResult;
import com.hx.wwy.bean.School;
import com.hx.wwy.bean.TeacherClassesListResult;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.listener.DismissListener;
import com.hx.wwy.service.ChatLoginService;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.SessionStore;
import com.hx.wwy.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentsIdentificationActivity extends BaseActivity implements
		View.OnClickListener, RequestListener {
	private EditText teacherPhoneEdit, parentsNameEdit, studentNameEdit;
	private TextView schoolText, areaText, gradeText, classText, relationText;
	private RelativeLayout areaLayout, gradeLayout, classLayout,
			relationTypeLayout, schoolLayout;
	private Button okButton, skipButton, searchButton;
	ImageView clearPhoneIcon;

	/**
	 * Current picks, from the picker screens or from the teacher-phone lookup; submitForm refuses
	 * to post while area, grade or class is null, and relation is also required outside add-child
	 * mode.
	 */
	private Area selectedArea;
	private GradeResult selectedGrade;
	private ClassesResult selectedClass;
	private RelationResult selectedRelation;
	private School selectedSchool;
	/**
	 * isRegister sets the skip button label and decides whether a successful submit continues to
	 * fetch user detail; isTeacherToParents is only read when roleCode is "2".
	 */
	private boolean isRegister, isTeacherToParents;
	/**
	 * Grades returned by the teacher-phone lookup; a size above 1 is what makes the grade row pass
	 * the lookup result to its picker.
	 */
	private ArrayList<GradeResult> gradeList;
	private ArrayList<ClassesResult> classesList;
	/**
	 * Last teacher-phone lookup response, kept so the grade picker can offer its grades; resetForm
	 * clears it.
	 */
	private TeacherClassesListResult teacherClassesResult;
	private LinearLayout parentsNameLayout;
	private View line1, line2;

	/**
	 * Endpoint paths handed to JsonPostTask.execute.
	 */
	private final String userDetailPath = "/getUserDetail",
			classesListPath = "/getClassesListByTeacherPhone",
			addStudentPath = "/parentsAddStudent";
	/**
	 * One of these is stored in requestType before each post, so onRequstComplete knows which
	 * handler parses the reply.
	 */
	private final int userDetailRequestCode = 1200,
			classesListRequestCode = 1100, addStudentRequestCode = 1300;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult to tell which
	 * picker returned.
	 */
	private final int classResultCode = 200, gradeResultCode = 300,
			areaResultCode = 100, relationResultCode = 500,
			schoolResultCode = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parents_identification_activity);
		// Views must be found before initFromIntent sets their text and visibility, and before
		// bindListeners attaches listeners to them.
		findViews();
		initFromIntent();
		bindListeners();
	}

	/**
	 * Checks fields in a fixed order and toasts only the first problem found; in add-child mode
	 * the parent name and relation checks are skipped.
	 */
	private void submitForm() {
		String pName = parentsNameEdit.getText().toString().trim();
		String schoolName = schoolText.getText().toString().trim();
		String sName = studentNameEdit.getText().toString().trim();
		String phone = teacherPhoneEdit.getText().toString().trim();

		if (selectedArea == null) {
			ToastUtil.showToast("请先选择学校所在地");
			return;
		}

		// The school row shows its hint as real text, so the hint string set by resetForm and
		// onActivityResult must also count as empty.
		if (ToastUtil.isEmpty(schoolName) || "请选择学校名称".equals(schoolName)) {
			ToastUtil.showToast("请填写学校名称");
			return;
		}

		if (selectedGrade == null) {
			ToastUtil.showToast("请选择年级");
			return;
		}

		if (selectedClass == null) {
			ToastUtil.showToast("请选择班级");
			return;
		}

		// Only the presence of the isAddChild key matters here and elsewhere; its value is never
		// read.
		if (!getIntent().getExtras().containsKey("isAddChild")
				&& ToastUtil.isEmpty(pName)) {
			ToastUtil.showToast("请填写家长姓名");
			return;
		}

		if (ToastUtil.isEmpty(sName)) {
			ToastUtil.showToast("请填写学生姓名");
			return;
		}

		if (!getIntent().getExtras().containsKey("isAddChild")
				&& selectedRelation == null) {
			ToastUtil.showToast("请选择与小孩的关系");
			return;
		}

		// A JSONException from put is only printed, and the post is still sent with whatever
		// fields were added.
		JSONObject jb = new JSONObject();
		try {
			jb.put("userId", getUserId());
			jb.put("clientId", clientId);
			jb.put("sessionId", getSessionId());

			jb.put("name", pName);
			jb.put("areaId", selectedArea.getAreaId());
			jb.put("schoolName", schoolName);
			jb.put("gradeId", selectedGrade.getGradeId());
			jb.put("teacherPhone", phone);
			// A class with a null id or name is sent as an empty string rather than leaving the
			// key out.
			jb.put("classesId",
					selectedClass.getClassesId() == null ? "" : selectedClass
							.getClassesId());
			jb.put("classesName",
					selectedClass.getClassesName() == null ? "" : selectedClass
							.getClassesName());
			jb.put("studentName", sName);
			// relationType is left out when no relation was picked, which only passes validation
			// in add-child mode.
			if (selectedRelation != null) {
				jb.put("relationType", selectedRelation.getRelationType());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Must be set before execute, because the reply handler reads requestType to pick its
		// parser.
		requestType = addStudentRequestCode;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus can be null when no view has focus, so the keyboard is hidden only when
		// a focused view with a window token exists.
		if (getCurrentFocus() != null && (getCurrentFocus().getWindowToken() != null)) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		new JsonPostTask(jb, this, this).execute(addStudentPath);
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		areaLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		classLayout.setOnClickListener(this);
		relationTypeLayout.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		clearPhoneIcon.setOnClickListener(this);
		teacherPhoneEdit.addTextChangedListener(phoneWatcher);
	}

	private void initFromIntent() {
		// getExtras() is used without a null check here and in later reads, so the launching
		// Intent must carry extras.
		isRegister = getIntent().getExtras().getBoolean("isRegister");
		isTeacherToParents = getIntent().getExtras().getBoolean(
				"isTeacherToParents");
		if (isRegister) {
			skipButton.setText("跳过");
		} else {
			skipButton.setText("取消");
		}
		if (getIntent().getExtras().containsKey("isAddChild")) {
			titleText.setText("添加小孩");
			relationTypeLayout.setVisibility(View.GONE);
			parentsNameLayout.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);

		} else {
			titleText.setText("家长认证");
		}
	}

	@Override
	protected void findViews() {
		super.findViews();
		teacherPhoneEdit = (EditText) findViewById(R.id.parents_identification_teacherphone_et);
		schoolText = (TextView) findViewById(R.id.parents_identification_school_tv);
		parentsNameEdit = (EditText) findViewById(R.id.parents_identification_parents_name_et);
		studentNameEdit = (EditText) findViewById(R.id.parents_identification_student_name_et);
		areaText = (TextView) findViewById(R.id.parents_identification_area_text);
		gradeText = (TextView) findViewById(R.id.parents_identification_grade_text);
		classText = (TextView) findViewById(R.id.parents_identification_class_text);
		relationText = (TextView) findViewById(R.id.parents_identification_relationType_text);
		areaLayout = (RelativeLayout) findViewById(R.id.parents_identification_area_rl);
		gradeLayout = (RelativeLayout) findViewById(R.id.parents_identification_grade_rl);
		classLayout = (RelativeLayout) findViewById(R.id.parents_identification_class_rl);
		relationTypeLayout = (RelativeLayout) findViewById(R.id.parents_identification_relationType_rl);
		schoolLayout = (RelativeLayout) findViewById(R.id.parents_identification_school_rl);
		okButton = (Button) findViewById(R.id.ok_btn);
		skipButton = (Button) findViewById(R.id.noinvitee_btn);
		searchButton = (Button) findViewById(R.id.parents_identification_teacherphone_bt);
		clearPhoneIcon = (ImageView) findViewById(R.id.parents_identification_teacherphone_et_delete);

		parentsNameLayout = (LinearLayout) findViewById(R.id.parents_identification_parents_name_linear);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.noinvitee_btn:
			// While registering, roleCode "2" skips to teacher identification, roleCode "1"
			// fetches user detail to finish login, and any other roleCode does nothing; outside
			// registration the button just closes the screen.
			if (isRegister) {
				String roleCode = getIntent().getExtras().getString("roleCode");
				if ("2".equals(roleCode)) {
					// 跳转到老师认证
					Bundle bd = new Bundle();
					bd.putString("roleCode", "2");
					bd.putBoolean("isRegister", true);
					openActivity(IdentificationActivity.class, bd);
				} else if ("1".equals(roleCode)) {
					requestUserDetail();
				}
			} else {
				finish();
			}
			break;
		case R.id.ok_btn:
			submitForm();
			break;
		// The clear icon resets the whole school, grade and class section, not only the phone
		// text.
		case R.id.parents_identification_teacherphone_et_delete:
			resetForm();
			break;
		case R.id.parents_identification_teacherphone_bt:
			String phone = teacherPhoneEdit.getText().toString().trim();
			if (ToastUtil.isEmpty(phone)) {
				ToastUtil.showToast("请输入您孩子班主任的手机号");
				break;
			} else {
				requestClassesByPhone(phone);
			}

			break;
		case R.id.parents_identification_area_rl: // 选择学校所在地
			Intent intent = new Intent(this, ChooseAreasActivity.class);
			startActivityForResult(intent, areaResultCode);
			break;
		case R.id.parents_identification_school_rl: // 选择学校名称
			// The school picker needs an area, which it receives under the key "area".
			if (selectedArea != null) {
				Intent intent2 = new Intent(this,
						ParentsChooseSchoolActivity.class);
				Bundle bd2 = new Bundle();
				bd2.putSerializable("area", selectedArea);
				intent2.putExtras(bd2);
				startActivityForResult(intent2, schoolResultCode);
			} else {
				ToastUtil.showToast("请先选择学校所在地");
			}

			break;
		case R.id.parents_identification_grade_rl:
			// The school is required first. The lookup result goes to the grade picker only when
			// the lookup found two or more grades; with exactly one grade the row was already
			// filled and made unclickable.
			if (selectedSchool != null) {
				Intent intent3 = new Intent(this,
						IdentificationChooseGradeActivity.class);
				if (gradeList != null && gradeList.size() > 1) {
					Bundle bd = new Bundle();
					bd.putSerializable("mTeacherClassesListResult",
							teacherClassesResult);
					intent3.putExtras(bd);
				}
				startActivityForResult(intent3, gradeResultCode);
			} else {
				ToastUtil.showToast("请先选择学校");
			}

			break;
		case R.id.parents_identification_class_rl:
			// The class picker receives both the chosen grade and the chosen school.
			if (selectedSchool != null && selectedGrade != null) {
				Intent intent4 = new Intent(this,
						IdentficationChooseClassActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("mGradeResult", selectedGrade);
				b.putSerializable("school", selectedSchool);
				intent4.putExtras(b);
				startActivityForResult(intent4, classResultCode);
			} else {
				ToastUtil.showToast("请先选择年级");
			}

			break;
		case R.id.parents_identification_relationType_rl:
			Intent intent5 = new Intent(this,
					IdentficationChooseRelationActivity.class);
			startActivityForResult(intent5, relationResultCode);
			break;
		}
	}

	/**
	 * Restores hint text and hint color on the area, school, grade and class rows, unlocks those
	 * rows, and drops their picks and the lookup data. Relation and the typed names are left as
	 * they are.
	 */
	private void resetForm() {
		teacherPhoneEdit.setText("");
		teacherPhoneEdit.requestFocus();
		clearPhoneIcon.setVisibility(View.GONE);

		areaText.setText("请选择学校所在地");
		gradeText.setText("请选择小孩所在年级");
		classText.setText("请选择小孩所在班级");
		schoolText.setText("请选择学校名称");
		
		areaText.setTextColor(getResources().getColorStateList(
				R.color.choose_areas_text_color_q));
		gradeText.setTextColor(getResources().getColorStateList(
				R.color.choose_areas_text_color_q));
		classText.setTextColor(getResources().getColorStateList(
				R.color.choose_areas_text_color_q));
		schoolText.setTextColor(getResources().getColorStateList(
				R.color.choose_areas_text_color_q));
		
		areaLayout.setClickable(true);
		schoolLayout.setClickable(true);
		gradeLayout.setClickable(true);
		classLayout.setClickable(true);

		selectedGrade = null;
		selectedClass = null;
		selectedSchool = null;
		selectedArea = null;
		gradeList = null;
		classesList = null;
		teacherClassesResult = null;

	}

	/**
	 * A phone that fails isPhoneNumber gets a toast and also resets the form, dropping anything a
	 * previous lookup filled in.
	 */
	private void requestClassesByPhone(String phone) {
		if (ToastUtil.isPhoneNumber(phone)) {
			JSONObject jb = new JSONObject();
			try {
				jb.put("phone", phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestType = classesListRequestCode;
			new JsonPostTask(jb, this, this).execute(classesListPath);
		} else {
			ToastUtil.showToast("请输入正确的手机号码");
			resetForm();
		}
	}

	/**
	 * Posts with roleCode fixed at 1; handleLoginResult parses the reply.
	 */
	private void requestUserDetail() {
		JSONObject jb = new JSONObject();
		try {
			jb.put("userId", getUserId());
			jb.put("sessionId", getSessionId());
			jb.put("clientId", clientId);
			jb.put("roleCode", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestType = userDetailRequestCode;
		new JsonPostTask(jb, this, this).execute(userDetailPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so backing out of a picker keeps the earlier
		// pick.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case classResultCode:
				selectedClass = (ClassesResult) data.getExtras()
						.getSerializable("classesresult");
				classText.setText(selectedClass.getClassesName());
				classText.setTextColor(getResources().getColorStateList(
						R.color.black_deep));
				break;
			case gradeResultCode:
				// A new grade clears the class pick and restores its hint; the school is kept.
				selectedGrade = (GradeResult) data.getExtras().getSerializable(
						"mGradeResult");
				gradeText.setText(selectedGrade.getGradeName());
				gradeText.setTextColor(getResources().getColorStateList(
						R.color.black_deep));
				
				classText.setText("请选择小孩所在班级");
				classText.setTextColor(getResources().getColorStateList(
						R.color.choose_areas_text_color_q));
				selectedClass = null;

				break;
			case areaResultCode:
				// A new area clears the school and class picks and their texts; the grade and
				// relation picks are not touched.
				selectedArea = (Area) data.getExtras().getSerializable("area");
				String text = data.getExtras().getString("text");
				areaText.setText(text);
				areaText.setTextColor(getResources().getColorStateList(
						R.color.black_deep));
				
				classText.setText("请选择小孩所在班级");
				schoolText.setText("请选择学校名称");
                classText.setTextColor(getResources().getColorStateList(
                        R.color.choose_areas_text_color_q));
				schoolText.setTextColor(getResources().getColorStateList(
						R.color.choose_areas_text_color_q));
				
				selectedClass = null;
				selectedSchool = null;

				break;
			case relationResultCode:
				selectedRelation = (RelationResult) data.getExtras()
						.getSerializable("relation");
				relationText.setText(selectedRelation.getRelationName());
				relationText.setTextColor(getResources().getColorStateList(
						R.color.black_deep));
				break;
			case schoolResultCode:
				// A new school clears only the class pick.
				selectedSchool = (School) data.getExtras().getSerializable(
						"school");
				schoolText.setText(selectedSchool.getSchoolName());
				schoolText.setTextColor(getResources().getColorStateList(
						R.color.black_deep));
				classText.setText("请选择小孩所在班级");
				classText.setTextColor(getResources().getColorStateList(
						R.color.choose_areas_text_color_q));
				selectedClass = null;
				break;
			}
		}
	}

	@Override
	public void onRequstComplete(String result) {
		switch (requestType) {
		case classesListRequestCode:
			handleTeacherClassesResult(result);
			break;
		case userDetailRequestCode:
			handleLoginResult(result);
			break;
		case addStudentRequestCode:
			handleAddStudentResult(result);
			break;
		}
	}

	/**
	 * Only result code 100 continues. With roleCode "1" it either fetches user detail
	 * (registering) or returns RESULT_OK to the caller. With roleCode "2" it either switches the
	 * app role to "1" and fetches user detail, or opens teacher identification. Code -201 shows a
	 * blocking dialog, and any other code toasts the server message.
	 */
	private void handleAddStudentResult(String result) {
		BaseBean br = JsonUtil.fromJson(result, BaseBean.class);
		if (br.getResultCode() == 100) {
			String roleCode = getIntent().getExtras().getString("roleCode");
			if ("1".equals(roleCode)) {
				if (isRegister) {
					requestUserDetail();
				} else {
					Intent ii = new Intent();
					ii.putExtras(new Bundle());
					setResult(RESULT_OK, ii);
					finish();
				}

			} else if ("2".equals(roleCode)) {
				if (isTeacherToParents) {
					// 老师转家长角色
					CCApplication.getInstance().setRoleCode("1");
					requestUserDetail();
				} else {
					Bundle bd = new Bundle();
					bd.putString("roleCode", "2");
					bd.putBoolean("isRegister", isRegister);
					bd.putBoolean("parentsidentficationtoteaceridentfication",
							true);

					// Sends the login result's user name only when a current user exists, both
					// names are non-empty and they differ; for example userName "abc" with login
					// account "xyz" sends "abc", while equal names send "".
					String un = "";
					if (CCApplication.getInstance().getCurrentUser() != null) {
						un = CCApplication.getInstance().getLoginResult().getUserName();
						String loginUN = CCApplication.getInstance().getLoginAccount();
						if (ToastUtil.isEmpty(un) || ToastUtil.isEmpty(loginUN)
								|| un.equals(loginUN)) {
							un = "";
						}
					}
					bd.putString("username", un);

					// 跳转到老师认证
					openActivity(IdentificationActivity.class, bd);
				}

			}
		} else if (br.getResultCode() == -201) {
			showErrorDialog(br.getResultInfo());
		} else {
			ToastUtil.showToast(br.getResultInfo());
		}
	}

	/**
	 * The dialog cannot be cancelled, so one of its buttons must be pressed. In add-child mode its
	 * single button closes the screen; otherwise the user can dismiss it or go back to login.
	 */
	private void showErrorDialog(String re) {
		Dialog dialog = null;
		if (getIntent().getExtras().containsKey("isAddChild")) {
			dialog = new AlertDialog.Builder(this).setTitle("提示")
					.setMessage(re)
					.setPositiveButton("关闭", new AddChildCloseListener(this))
					.create();
		} else {
			dialog = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage(re)
					.setPositiveButton("关闭", new LoginCloseListener(this))
					.setNegativeButton("重新登录", new ReloginClickListener(this))
					.create();
		}
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Prefills the form from a teacher-phone lookup. A non-empty area or school name is filled in
	 * and its row locked; the synthetic Area has an empty areaId, so that is what submitForm
	 * sends. Two or more grades leave the grade open for picking. Exactly one grade is
	 * auto-selected and locked, and then its classes get the same treatment. For example, grades
	 * [G1] with classes [C1, C2] set and lock G1 and leave the class to pick. No grades resets the
	 * form.
	 */
	private void handleTeacherClassesResult(String result) {
		teacherClassesResult = JsonUtil.fromJson(result,
				TeacherClassesListResult.class);
		if (teacherClassesResult.getResultCode() == 100) {

			gradeList = (ArrayList<GradeResult>) teacherClassesResult
					.getGradeList();

			if (gradeList.size() > 0) {

				// 赋值年级 学校名称、学校所在地是否可以修改
				if (!"".equals(teacherClassesResult.getSchoolArea())) {
					selectedArea = new Area();
					selectedArea.setAreaName(teacherClassesResult
							.getSchoolArea());
					selectedArea.setAreaId("");
					areaText.setText(teacherClassesResult.getSchoolArea());
					areaText.setTextColor(getResources().getColorStateList(
							R.color.black_deep));
					areaLayout.setClickable(false);
				}

				if (!"".equals(teacherClassesResult.getSchoolName())) {
					schoolText.setText(teacherClassesResult.getSchoolName());
					selectedSchool = new School();
					selectedSchool.setSchoolName(teacherClassesResult
							.getSchoolName());
					schoolText.setTextColor(getResources().getColorStateList(
							R.color.black_deep));
					schoolLayout.setClickable(false);
				}
				// 根据年级的个数填充年级的值
				if (gradeList.size() >= 2) {
					// 设置选中年级为空
					selectedGrade = null;
					gradeText.setText("请选择小孩所在年级");
					gradeText.setTextColor(getResources().getColorStateList(
							R.color.choose_areas_text_color_q));

					gradeLayout.setClickable(true);

					classLayout.setClickable(true);

				} else if (gradeList.size() == 1) {
					selectedGrade = gradeList.get(0);
					classesList = (ArrayList<ClassesResult>) gradeList.get(0)
							.getClassesList();
					gradeLayout.setClickable(false);
					gradeText.setText(gradeList.get(0).getGradeName());
					gradeText.setTextColor(getResources().getColorStateList(
							R.color.black_deep));

					// 如果年级的个数小于2，则填充班级的值
					if (classesList.size() >= 2) {
						// 设置班级为空
						selectedClass = null;
						classText.setText("请选择小孩所在班级");
						classText.setTextColor(getResources().getColorStateList(
								R.color.choose_areas_text_color_q));
						

						classLayout.setClickable(true);

					} else if (classesList.size() == 1) {
						selectedClass = classesList.get(0);
						classText.setText(classesList.get(0).getClassesName());
						classText.setTextColor(getResources().getColorStateList(
								R.color.black_deep));
						
						classLayout.setClickable(false);
					}

				}
			} else { // 查询的该手机号没有绑定班级
				resetForm();
				ToastUtil.showToast("您输入的手机号码暂未绑定班级，您可以继续输入其它信息");
			}
			// The keyboard is hidden only after a reply with code 100; an error reply only toasts.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null && (getCurrentFocus().getWindowToken() != null)) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} else {
			ToastUtil.showToast(teacherClassesResult.getResultInfo());
		}
	}

	private void handleLoginResult(String result) {
		// On code 100 the login result is stored in the application before saveLocalUserInfo reads
		// it back from there, and the chat service is started first.
		LoginResult loginResult = JsonUtil.fromJson(result, LoginResult.class);
		if (loginResult.getResultCode() == 100) {
			CCApplication.getInstance().setLoginResult(loginResult);
			startChatService();
			saveLocalUserInfo();
		} else {
			ToastUtil.showToast(loginResult.getResultInfo());
		}
	}

	/**
	 * Acts only for roleCode "1". It saves the session with the first student's ids, class and
	 * grade when a student exists, or without a student otherwise. A failed save only toasts, and
	 * the parent main screen opens either way.
	 */
	private void saveLocalUserInfo() {

		LoginResult loginResult = CCApplication.getInstance().getLoginResult();
		String roleCode = loginResult.getRoleCode();
		if ("1".equals(roleCode)) { // 家长用户
			if (loginResult.getStudentList().size() > 0) {
				if (!SessionStore
						.getInstance(this)
						.saveParentInfo(loginResult.getUserId(),
								loginResult.getStudentList().get(0)
										.getStudentId(), "",
								loginResult.getSessionId(),
								loginResult.getPhoto())) {
					ToastUtil.showToast("本地化用户信息失败，请检查存储空间是否已满！ ");
				}

				SessionStore.getInstance(this).saveClassesId(
						loginResult.getStudentList().get(0).getClassesId());
				SessionStore.getInstance(this).saveGradeId(
						loginResult.getStudentList().get(0).getGradeId());

				gotoParentsMain();
			} else {
				if (!SessionStore.getInstance(this).saveUserInfo(loginResult.getUserId(), "",
						loginResult.getSessionId(), loginResult.getPhoto())) {
					ToastUtil.showToast("本地化用户信息失败，请检查存储空间是否已满！ ");
				}

				gotoParentsMain();
			}

		}

	}

	private void gotoParentsMain() {
		openActivity(ParentsMainActivity.class, null);
	}

	public void startChatService() {
		Intent intent = new Intent(this, ChatLoginService.class);
		startService(intent);
	}

	/**
	 * Created together with the activity and attached to the phone field in bindListeners.
	 */
	TextWatcher phoneWatcher = new PhoneTextWatcher(this);

	/**
	 * A cancelled request leaves the form and requestType as they are.
	 */
	@Override
	public void onRequstCancelled() {

	}

	/**
	 * 班主任手机号有内容时显示清除图标
	 */
	static class PhoneTextWatcher implements TextWatcher {
		private final ParentsIdentificationActivity activity;

		PhoneTextWatcher(ParentsIdentificationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The icon follows the field's length, so it shows only while there is text; resetForm
			// also hides it after clearing the field.
			activity.clearPhoneIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 添加小孩失败后关闭：关闭对话框并退出添加
	 */
	static class AddChildCloseListener implements DialogInterface.OnClickListener {
		private final ParentsIdentificationActivity activity;

		AddChildCloseListener(ParentsIdentificationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Dismissing before finish closes the dialog first, then leaves the add-child screen.
			activity.finish();
		}
	}

	/**
	 * 关闭对话框，留在认证界面
	 */
	static class LoginCloseListener extends DismissListener {
		/**
		 * All behavior comes from DismissListener; the activity argument is not stored.
		 */
		LoginCloseListener(ParentsIdentificationActivity activity) {
		}
	}

	/**
	 * 重新登录：清空登录信息，回到登录页
	 */
	static class ReloginClickListener implements DialogInterface.OnClickListener {
		private final ParentsIdentificationActivity activity;

		ReloginClickListener(ParentsIdentificationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Clears login state through the application first, then closes this screen.
			CCApplication.getInstance().exitToLogin();
			activity.finish();
		}
	}
}
