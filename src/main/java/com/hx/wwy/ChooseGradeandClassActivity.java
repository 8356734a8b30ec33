/*
 * Collects a grade and a class for a child, then either adds the child to the logged-in parent or
 * passes it on to authentication or registration. The grade and class rows each open
 * ChooseGradeorClassActivity for a result, and onActivityResult stores gradeId and selectedClass.
 * The next button checks that both are set, then takes one of three routes depending on
 * add-student mode and the parent status in LoginResult. In add-student mode a confirm dialog
 * leads to submitAddStudent, whose reply arrives in onRequstComplete and finishes the screen with
 * RESULT_OK on code 100.
 */
package com.hx.wwy;

import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.bean.Contact;
import com.hx.wwy.bean.GradeResult;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.School;
import com.hx.wwy.bean.StudentResult;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.listener.DismissListener;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseGradeandClassActivity extends BaseActivity implements
		View.OnClickListener, RequestListener {

	private RelativeLayout gradeLayout;
	private RelativeLayout classLayout;
	private Button nextButton;

	/**
	 * Set only from a grade picked in onActivityResult. Until then the class row and the next
	 * button refuse to go on.
	 */
	private String gradeId;
	/**
	 * Cleared whenever a new grade is picked, so a class from an earlier grade is not kept
	 * alongside a different gradeId.
	 */
	private Contact selectedClass;

	/**
	 * 年级
	 */
	private TextView gradeTextView;
	/**
	 * 班级
	 */
	private TextView classTextView;

	private LoginResult loginResult;

	/**
	 * Request codes route results in onActivityResult. 100 marks the authentication screen, whose
	 * RESULT_OK also finishes this one.
	 */
	private final int gradeRequestCode = 1;
	private final int classRequestCode = 2;
	private final String addStudentUrl = "/parentsAddStudent";
	private final int authenticateRequestCode = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choosegradeandclass_activity);
		initViews();
		setListeners();
		setupTitle();
	}

	@Override
	protected void initViews() {
		super.initViews();

		gradeLayout = (RelativeLayout) findViewById(R.id.rel_ingrade);
		classLayout = (RelativeLayout) findViewById(R.id.rel_inclass);
		nextButton = (Button) findViewById(R.id.next);
		gradeTextView = (TextView) findViewById(R.id.txt_ingrade);
		classTextView = (TextView) findViewById(R.id.txt_inclass);
	}

	private void setupTitle() {
		// Kept for onClick, which uses the same LoginResult to choose between authentication and
		// registration.
		loginResult = CCApplication.getInstance().getLoginResult();

		if (CCApplication.getInstance().isAddStudentMode()) {
			titleText.setText("添加小孩");
			nextButton.setText("确定");
		} else {
			// "1".endsWith(status) holds for a status of "1", which shows the register title.
			// Other statuses of a logged-in parent show the authentication title.
			if (loginResult == null
					|| "1".endsWith(loginResult.getParentsStatus())) {
				titleText.setText(R.string.title_register);
			} else {
				titleText.setText("认证");
			}
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		gradeLayout.setOnClickListener(this);
		classLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The caller's extras supply "mSchool" and "studentName"; the grade row does not use them.
		Bundle bundle = getIntent().getExtras();
		Bundle newBundle;
		switch (v.getId()) {
		case R.id.rel_ingrade:
			newBundle = new Bundle();
			newBundle.putString("action", "grade");
			openActivityForResult(ChooseGradeorClassActivity.class, gradeRequestCode,newBundle);
			break;
		case R.id.rel_inclass:
			// A class list depends on the grade, so the class picker opens only once gradeId is
			// set. It receives the school and the gradeId it posts to the server.
			if (gradeId != null) {
				newBundle = new Bundle();
				newBundle.putString("action", "class");
				if (bundle != null) {
					newBundle.putSerializable("mSchool",
							(School) bundle.getSerializable("mSchool"));
				}
				newBundle.putString("gradeId", gradeId);
				openActivityForResult(ChooseGradeorClassActivity.class,
						classRequestCode, newBundle);
			} else {
				ToastUtil.show("请先选择年级！");
			}
			break;
		case R.id.next:
			if (gradeId == null) {
				ToastUtil.show("请选择年级！");
			} else if (selectedClass == null) {
				ToastUtil.show("请选择班级！");
			} else {
				if (CCApplication.getInstance().isAddStudentMode()) {
					School school = (School) bundle.getSerializable("mSchool");
					// The confirm message joins school, grade, class and the student's name. The
					// dialog is not cancelable, so the user must press confirm or cancel.
					String strMessage = "确认添加" + school.getSchoolName()
							+ selectedClass.getGradeName()
							+ selectedClass.getClassesName()
							+ bundle.get("studentName") + "为您的小孩？";
					android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(
							this).setTitle("提示").setMessage(strMessage)
							.setPositiveButton("确定",
									new ConfirmAddStudentListener(this))
							.setNegativeButton("取消",
									new CancelAddStudentListener(this))
							.create();
					dialog.setCancelable(false);
					dialog.show();
				} else {
					// A logged-in parent whose status is not "1" goes to authentication for a
					// result. Everyone else goes to registration, which this screen does not wait
					// on. Both get the same StudentResult, built from the "studentName" extra and
					// the selected class.
					if (loginResult != null
							&& !"1".endsWith(loginResult.getParentsStatus())) {
						newBundle = new Bundle();
						StudentResult studentResult = new StudentResult();
						studentResult.setStudentName(getIntent().getExtras()
								.get("studentName").toString());
						studentResult.setClassesId(selectedClass
								.getClassesId());
						studentResult.setGradeName(selectedClass
								.getGradeName());
						studentResult.setClassesName(selectedClass
								.getClassesName());
						newBundle.putSerializable("studentResult",
								studentResult);
						openActivityForResult(ParentsAuthenticateActicity.class,
								authenticateRequestCode, newBundle);
					} else {
						newBundle = new Bundle();
						StudentResult studentResult = new StudentResult();
						studentResult.setStudentName(getIntent().getExtras()
								.get("studentName").toString());
						studentResult.setClassesId(selectedClass
								.getClassesId());
						studentResult.setGradeName(selectedClass
								.getGradeName());
						studentResult.setClassesName(selectedClass
								.getClassesName());
						newBundle.putSerializable("studentResult",
								studentResult);
						openActivity(ParentsRegisterMainActicity.class,
								newBundle);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called from ConfirmAddStudentListener. Posts clientId, the session, the chosen classesId and
	 * the student name to "/parentsAddStudent", with this activity as both listener and context.
	 */
	final void submitAddStudent() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("clientId", clientId);
			jsonObject.put("userId", getUserId());
			jsonObject.put("sessionId", getSessionId());
			jsonObject.put("classesId", selectedClass.getClassesId());
			jsonObject.put("studentName", getIntent().getExtras().get("studentName"));
		} catch (JSONException e) {
			// The post below still runs after this catch, carrying whatever fields were set.
			e.printStackTrace();
		}
		new JsonPostTask(jsonObject, this, this).execute(this.addStudentUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case gradeRequestCode:
			// The two pickers' results are taken whenever data is present; resultCode is not
			// checked for them.
			if (data != null) {
				GradeResult mGradeResult = (GradeResult) data.getExtras()
						.getSerializable("mGradeResult");
				gradeId = mGradeResult.getGradeId();
				gradeTextView.setText(mGradeResult.getGradeName());
				
				selectedClass = null;
				// The class text goes back to the in_class placeholder to match the cleared
				// selection, so next asks for a class again.
				classTextView.setText(R.string.in_class);
			}
			break;
		case classRequestCode:
			if (data != null) {
				selectedClass = (Contact) data.getExtras()
						.getSerializable("classResult");
				classTextView.setText(selectedClass.getClassesName());
			}
			break;
		case authenticateRequestCode:
			// When authentication finishes with RESULT_OK, this screen also ends with RESULT_OK,
			// passing the success on to its own caller.
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequstComplete(String result) {
		// Only the add-student post reports here. Code 100 finishes with RESULT_OK; any other code
		// shows resultInfo and leaves the screen open to try again.
		BaseBean resultBean = JsonUtil.fromJson(result, BaseBean.class);

		if (resultBean.getResultCode() != 100) {
			ToastUtil.show(resultBean.getResultInfo());
		} else {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onRequstCancelled() {
	}

	/**
	 * 确认添加小孩：提交到服务器
	 */
	static class ConfirmAddStudentListener implements DialogInterface.OnClickListener {
		private final ChooseGradeandClassActivity activity;

		ConfirmAddStudentListener(ChooseGradeandClassActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is dismissed before the post starts.
			dialog.dismiss();
			activity.submitAddStudent();
		}
	}

	/**
	 * 取消添加小孩
	 */
	static class CancelAddStudentListener extends DismissListener {
		/**
		 * The activity argument is not kept; cancelling relies wholly on DismissListener.
		 */
		CancelAddStudentListener(ChooseGradeandClassActivity activity) {
		}
	}
}
