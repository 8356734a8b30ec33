/*
 * Parent registration screen. It takes a StudentResult from the launching intent, shows that
 * student's name and class, and lets the parent request an SMS verification code and then submit
 * name, phone, code and password. Both requests run through HttpPostRequestAsyncTask with this
 * activity as the listener. The inherited action field records which request was sent last, so
 * onRequstComplete knows how to read the reply. A confirmed code request starts a 60-second
 * countdown on the send button via handler and runnable_time; a successful registration opens
 * RegisterInviteeActivity with the returned userId.
 */
package com.hx.wwy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.bean.RegisterBean;
import com.hx.wwy.bean.StudentResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;
import com.hx.wwy.widget.TextFilter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长注册
 */
public class ParentsRegisterMainActicity extends BaseActivity implements
		View.OnClickListener, HttpRequestAsyncTaskListener {

	/**
	 * Form inputs and widgets, all bound in initView; they are null until it runs, so initData and
	 * initEvents must come after it.
	 */
	private EditText fogetpassworld_phoneNumber, fogetpassworld_newpaswworld,
			fogetpassworld_renewpaswworld, fogetpassworld_et_verify, forget_pwd_name_et;
	private TextView register_parents_activity_studentname;
	private ImageView fogetpassworld_delete_phoneNumber_icon, newPassDele,repassDelete;
	private Button fogetpassworld_btn_send, fogetpassworld_btn_sure;
	private TextView register_parents_activity_class;
	/**
	 * Endpoint paths passed to HttpPostRequestAsyncTask.execute.
	 */
	private final String GETCODE_URL = "/getCode";
	private final String REGISTER_URL = "/parentsRegister";
	/**
	 * One of these is stored in action just before each request and switched on in
	 * onRequstComplete; they only need to differ from each other.
	 */
	private final int GETCODE_ACTION = 11;
	private final int REGISTER_ACTION = 12;

	/**
	 * Filled from the "studentResult" intent extra; its id is sent as studentId on registration,
	 * so registering requires that extra to be present.
	 */
	private StudentResult studentResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initView looks up views, and initData and initEvents
		// use the fields initView sets.
		setContentView(R.layout.register_parents_activity);
		initView();
		initData();
		initEvents();
	}

	@Override
	@SuppressLint("NewApi")
	protected void initEvents() {
		super.initEvents();
		fogetpassworld_btn_send.setOnClickListener(this);
		fogetpassworld_btn_sure.setOnClickListener(this);
		// 禁止长按复制粘贴密码
		fogetpassworld_newpaswworld.setLongClickable(false);
		fogetpassworld_newpaswworld
				.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode,
							Menu menu) {
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
					}

					@Override
					public boolean onCreateActionMode(ActionMode mode,
							Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode,
							MenuItem item) {
						return false;
					}
				});
		// The confirm-password field gets the same treatment, so neither password can be copied or
		// pasted.
		fogetpassworld_renewpaswworld.setLongClickable(false);
		fogetpassworld_renewpaswworld
				.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode,
							Menu menu) {
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
					}

					@Override
					public boolean onCreateActionMode(ActionMode mode,
							Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode,
							MenuItem item) {
						return false;
					}
				});
	}

	private void initData() {
		title_tv.setText(R.string.title_register);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// The cast throws ClassCastException if the extra holds another Serializable type; a
			// missing extra leaves studentResult null and the labels unchanged.
			studentResult = (StudentResult) bundle.getSerializable("studentResult");
		}
		if (studentResult != null) {
			register_parents_activity_studentname.setText(studentResult
					.getStudentName());
			// Grade and class names are joined with no separator.
			register_parents_activity_class.setText(studentResult.getGradeName()
					+ studentResult.getClassesName());
		}
	}

	@Override
	protected void initView() {
		super.initView();
		fogetpassworld_phoneNumber = (EditText) findViewById(R.id.forget_pwd_phone_et);
		fogetpassworld_delete_phoneNumber_icon = (ImageView) this
				.findViewById(R.id.fogetpassworld_delete_phoneNumber_icon);
		// Each field gets its own TextFilter. The phone, new-password and confirm fields also get
		// a clear icon through setEditeTextClearListener, while the name field only gets the
		// filter.
		TextFilter textFilter = new TextFilter(fogetpassworld_phoneNumber);
		fogetpassworld_phoneNumber.addTextChangedListener(textFilter);
		textFilter.setEditeTextClearListener(fogetpassworld_phoneNumber,
				fogetpassworld_delete_phoneNumber_icon);
		forget_pwd_name_et = (EditText) this
				.findViewById(R.id.forget_pwd_name_et);
		// The local textFilter is reused, but each instance stays attached to the field it was
		// created for.
		textFilter = new TextFilter(forget_pwd_name_et);
		forget_pwd_name_et.addTextChangedListener(textFilter);
		fogetpassworld_et_verify = (EditText) this
				.findViewById(R.id.forget_pwd_verification_et);
		fogetpassworld_newpaswworld = (EditText) this
				.findViewById(R.id.forget_pwd_pwd_et);
		newPassDele = (ImageView) this
				.findViewById(R.id.updateemail_newpass_delete);
		textFilter = new TextFilter(fogetpassworld_newpaswworld);
		fogetpassworld_newpaswworld.addTextChangedListener(textFilter);
		textFilter.setEditeTextClearListener(fogetpassworld_newpaswworld,
				newPassDele);
		fogetpassworld_renewpaswworld = (EditText) this
				.findViewById(R.id.forget_pwd_again_et);
		repassDelete = (ImageView) this
				.findViewById(R.id.updateemail_repass_delete);
		textFilter = new TextFilter(fogetpassworld_renewpaswworld);
		fogetpassworld_renewpaswworld.addTextChangedListener(textFilter);
		textFilter.setEditeTextClearListener(fogetpassworld_renewpaswworld,
				repassDelete);
		fogetpassworld_btn_send = (Button) this
				.findViewById(R.id.forget_pwd_verification_iv);
		fogetpassworld_btn_sure = (Button) this
				.findViewById(R.id.forget_pwd_button);
		register_parents_activity_studentname = (TextView) this
				.findViewById(R.id.register_parents_activity_studentname);
		register_parents_activity_class = (TextView) this
				.findViewById(R.id.register_parents_activity_class);
	}

	/**
	 * Seconds left in the resend countdown; written by runtime and decremented by runnable_time,
	 * both on the handler's thread.
	 */
	private int time;

	/** 开始倒计时 */
	private void runtime() {
		// The button is disabled and greyed for the whole countdown; removeCallbacks first keeps a
		// repeated call from running two chains that would tick twice per second.
		time = 60;
		fogetpassworld_btn_send.setClickable(false);
		fogetpassworld_btn_send
				.setBackgroundResource(R.drawable.fogetpassworld_btn_send_shape_gray);
		handler.removeCallbacks(runnable_time);
		handler.postDelayed(runnable_time, 1000);
	}

	/**
	 * Each tick shows the current value and then decrements it. The first tick shows 60s and
	 * leaves 59; the tick that shows 1s leaves 0, so nothing is reposted and the button is
	 * re-enabled with the plain resend text.
	 */
	Runnable runnable_time = new Runnable() {
		@Override
		public void run() {
			setTimeView();
			time--;
			if (time > 0) {
				handler.postDelayed(this, 1000);
			} else {
				fogetpassworld_btn_send.setText("重新获取");
				fogetpassworld_btn_send.setClickable(true);
				fogetpassworld_btn_send
						.setBackgroundResource(R.drawable.verification_btn_selector);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Dispatches clicks by view id; the title arrow case just closes the screen.
		switch (v.getId()) {
		case R.id.fogetpassworld_delete_phoneNumber_icon:
			Editable editable = fogetpassworld_phoneNumber.getEditableText();
			editable.clear();
			break;
		case R.id.forget_pwd_verification_iv:
			sendVerify();
			break;
		case R.id.forget_pwd_button:
			sendRegisterRequest();
			break;
		case R.id.title_arrow_iv:
			finish();
			break;
		}
	}

	/** 发送获取验证码请求 */
	private void sendVerify() {
		String phoneNumber = fogetpassworld_phoneNumber.getText().toString();
		// The phone must be non-empty and pass DataUtil.checkPhone before a code is requested; the
		// isRegisterPage flag of 1 goes along with clientId and phone.
		if (DataUtil.isNull(phoneNumber)) {
			DataUtil.getToast("请输入手机号码");
			fogetpassworld_phoneNumber.requestFocus();
			return;
		}
		if (!DataUtil.checkPhone(phoneNumber)) {
			DataUtil.getToast("请输入正确的手机号码");
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("clientId", deviceId);
			jsonObject.put("phone", phoneNumber);
			jsonObject.put("isRegisterPage", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set before execute so the reply is routed to the code branch; only the most recently
		// sent request type is tracked.
		action = GETCODE_ACTION;
		new HttpPostRequestAsyncTask(jsonObject, this, this)
				.execute(GETCODE_URL);
	}

	/** 发送注册请求 */
	private void sendRegisterRequest() {
		// 家长姓名
		String parentsNam = forget_pwd_name_et.getText().toString();
		String phoneNumber = fogetpassworld_phoneNumber.getText().toString();
		String newPass = fogetpassworld_newpaswworld.getText().toString();
		String renewPass = fogetpassworld_renewpaswworld.getText().toString();
		String etverf = fogetpassworld_et_verify.getText().toString();
		// Checks run in a fixed order: name, phone, code, phone format, password, length,
		// confirmation, match. The first failure shows a toast and returns without sending.
		if (DataUtil.isNull(parentsNam)) {
			DataUtil.getToast("请输入家长姓名");
			forget_pwd_name_et.requestFocus();
			return;
		}
		if (DataUtil.isNull(phoneNumber)) {
			DataUtil.getToast("请输入手机号码");
			fogetpassworld_phoneNumber.requestFocus();
			return;
		}
		if (DataUtil.isNull(etverf)) {
			DataUtil.getToast("请输入验证码");
			return;
		}
		if (!DataUtil.checkPhone(phoneNumber)) {
			DataUtil.getToast("请输入正确的手机号码");
			return;
		}
		if (DataUtil.isNull(newPass)) {
			DataUtil.getToast("请输入密码");
			// An empty password clears both password fields so they are re-entered together.
			fogetpassworld_newpaswworld.setText("");
			fogetpassworld_renewpaswworld.setText("");
			fogetpassworld_newpaswworld.requestFocus();
			return;
		}
		// Length bounds passed to DataUtil.isLength are 6 and 20.
		if (!DataUtil.isLength(newPass, 6, 20)) {
			DataUtil.getToast("请输入6-20位数字、字母、符号");
			return;
		}
		// "".contains(renewPass) is true only when renewPass is empty, because the empty string
		// contains no other string.
		if ("".contains(renewPass)) {
			DataUtil.getToast("请再次输入密码");
			return;
		}
		if (!newPass.equals(renewPass)) {
			// On mismatch both fields are cleared and focus goes back to the first one.
			fogetpassworld_newpaswworld.setText("");
			fogetpassworld_renewpaswworld.setText("");
			fogetpassworld_newpaswworld.requestFocus();
			DataUtil.getToast("密码输入不一致");
			return;
		}
		// The password goes to the server Base64-encoded by DataUtil.getBase64, never as the raw
		// field text.
		String pwdBase64 = DataUtil.getBase64(newPass);
		JSONObject jsonObject = new JSONObject();
		try {
			DataUtil.encodeMD5(newPass);
			jsonObject.put("name", parentsNam);
			jsonObject.put("phone", phoneNumber);
			jsonObject.put("clientId", deviceId);
			jsonObject.put("password", pwdBase64);
			jsonObject.put("code", etverf);
			jsonObject.put("studentId", studentResult.getStudentId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set before execute so onRequstComplete reads the reply as a registration result.
		action = REGISTER_ACTION;
		new HttpPostRequestAsyncTask(jsonObject, this, this)
				.execute(REGISTER_URL);
	}

	/**
	 * Label shows the seconds remaining, for example time 45 gives the resend text followed by
	 * "45s".
	 */
	private void setTimeView() {
		fogetpassworld_btn_send.setText("重新获取" + time + "s");
	}

	@Override
	public void onRequstCancelled() {

	}

	@Override
	public void onRequstComplete(String result) {
		// Every reply is first parsed as BaseBean for resultCode and resultInfo; 100 means success
		// in both branches.
		BaseBean baseBean = JsonUtils.fromJson(result, BaseBean.class);
		switch (action) {
		case GETCODE_ACTION:
			if (baseBean.getResultCode() == 100) {
				DataUtil.getToast("验证码已发送至您手机");
				// The countdown starts only after the server confirms, so a failed request leaves
				// the send button usable.
				runtime();
			} else {
				fogetpassworld_phoneNumber.requestFocus();
				// Failure shows the server's resultInfo in a dialog that cannot be dismissed by
				// back or an outside tap, only by its button.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示").setMessage(baseBean.getResultInfo())
						.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				Dialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.show();
			}
			break;
		case REGISTER_ACTION:
			// The same JSON is parsed again as RegisterBean to get userId; its resultCode matches
			// baseBean's, since both come from the same text.
			RegisterBean registerBean = JsonUtils.fromJson(result, RegisterBean.class);
			if (baseBean.getResultCode() == 100) {
				Bundle bundle = new Bundle();
				bundle.putString("userId", registerBean.getUserId());
				// RegisterInviteeActivity receives the new userId and action "parents".
				bundle.putString("action", "parents");
				newActivity(RegisterInviteeActivity.class, bundle);
			} else {
				//验证码错误
				if (registerBean.getResultCode() == -107) {
					// Code -107 moves focus to the verification field; every other failure moves
					// it to the phone field.
					fogetpassworld_et_verify.requestFocus();
					DataUtil.getToast(baseBean.getResultInfo());
				} else {
					fogetpassworld_phoneNumber.requestFocus();
					DataUtil.getToast(baseBean.getResultInfo());
				}
			}
			break;
		}
	}
}
