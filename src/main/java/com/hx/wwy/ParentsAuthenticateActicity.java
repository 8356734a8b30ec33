/*
 * Collects a parent's name and relationship to a student and posts them to the add-student
 * endpoint. The student arrives as a serializable extra under studentResult and fills the name and
 * class labels. The relationship is picked in a separate screen that is started for result and
 * returns a RelationResult. Submitting checks the name and relationship first, and when the reply
 * has code 100 the screen sets RESULT_OK and closes.
 */
package com.hx.wwy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.bean.RelationResult;
import com.hx.wwy.bean.StudentResult;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>类描述：家长认证，提交家长姓名及与小孩的关系</p>
 */
public class ParentsAuthenticateActicity extends BaseActivity implements View.OnClickListener, RequestListener {

	/** 家长添加学生 */
	private final String addStudentPath = "/parentsAddStudent";
	/** 提交认证 */
	private Button submitButton;
	private TextView studentNameText;
	private TextView classText;
	private EditText nameEdit;
	private LinearLayout relationLayout;
	private TextView relationText;
	
	/**
	 * Set only in onActivityResult; it stays null until a relationship screen returns data.
	 */
	private RelationResult relationResult;
	/**
	 * Stays null when the launching intent carries no studentResult extra, and the labels then
	 * keep their layout text.
	 */
	private StudentResult student = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_parents_activity);
		initViews();
		initData();
		bindListeners();
	}
	
	@Override
	protected void bindListeners() {
		super.bindListeners();
		submitButton.setOnClickListener(this);
		relationLayout.setOnClickListener(this);
	}
	
	private void initData() {
		titleView.setText("认证");
		Bundle student_bundle = getIntent().getExtras();
		if (student_bundle != null) {
			student = (StudentResult) student_bundle.getSerializable("studentResult");
		}
		if (student != null) {
			studentNameText.setText(student.getStudentName());
			// The grade and class names are joined with no separator.
			classText.setText(student.getGradeName() + student.getClassesName());
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		submitButton = (Button) findViewById(R.id.forget_pwd_button);
		nameEdit = (EditText) findViewById(R.id.forget_pwd_name_et);
		studentNameText = (TextView) findViewById(R.id.register_parents_activity_studentname);
		classText = (TextView) findViewById(R.id.register_parents_activity_class);
		relationLayout = (LinearLayout) findViewById(R.id.choose_relationType_linear);
		relationText = (TextView) findViewById(R.id.choose_relationType_txt);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_arrow_iv:
			finish();
			break;
		case R.id.forget_pwd_button:// 提交
			submitAuthenticate();
			break;
		case R.id.choose_relationType_linear:
			Bundle bundle = new Bundle();
			// Request code 1 with an empty bundle; the reply is handled in onActivityResult.
			startPage(IdentficationChooseRelationActivity.class, 1, bundle);
			break;
		default:
			break;
		}
	}
	
	private void submitAuthenticate() {
		if (ToastUtil.isEmpty(nameEdit.getText().toString().trim())) {
			ToastUtil.show("请输入家长姓名");
			nameEdit.requestFocus();
			return ;
		}
		// If the label still shows its placeholder text, no relationship has been returned yet.
		if (relationText.getText().toString().trim().equals("与小孩的关系")) {
			ToastUtil.show("请选择您与小孩的关系");
			return ;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("clientId", clientId);
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			// The student is read without a null check here, so submission expects the launching
			// intent to have supplied a studentResult.
			json.put("classesId", student.getClassesId());
			json.put("studentName", student.getStudentName());
			// studentId and relationType are sent only when present, so the server receives the
			// keys it has values for.
			if (student.getStudentId() != null) {
				json.put("studentId", student.getStudentId());
			}
			if (relationResult != null) {
				json.put("relationType", relationResult.getRelationType());
			}
			if (!nameEdit.getText().toString().trim().equals("")) {
				json.put("name", nameEdit.getText().toString().trim());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new JsonPostTask(json, this, this)
		.execute(addStudentPath);
	}
	
	@Override
	public void onRequstComplete(String result) {
		// No requestId is checked, so any completed request is treated as the add-student reply.
		BaseBean base = JsonUtil.fromJson(result, BaseBean.class);
		if (base.getResultCode() != 100) {
			ToastUtil.show(base.getResultInfo());
		}else {
			ToastUtil.show("认证成功！");
			Intent data = new Intent();
			// The returned intent is empty; RESULT_OK alone tells the caller that verification
			// succeeded.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onRequstCancelled() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned data is read as a relation under the key relation, whatever the request
		// code or result code.
		if (data != null) {
			relationResult = (RelationResult) data.getExtras().getSerializable("relation");
			relationText.setText(relationResult.getRelationName());
			// Black text replaces the placeholder colour to show that a real choice has been made.
			relationText.setTextColor(Color.BLACK);
		}
	}

	/**
	 * 打开界面并等待其结果
	 */
	public void startPage(Class<?> cls, int requestCode, Bundle bundle) {
		// Delegates to openActivityForResult, so the result comes back through onActivityResult
		// with this requestCode.
		openActivityForResult(cls, requestCode, bundle);
	}
}
