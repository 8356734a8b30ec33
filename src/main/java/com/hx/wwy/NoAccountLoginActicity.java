/*
 * Runs a phone-number login that uses an SMS verification code. The user first requests a code,
 * and a success reply starts a 60-second lock on the send button. Submitting phone and code sends
 * a quick-login request. On success the user id and session id are stored, then the flow either
 * opens role selection or fetches user details. Those details are saved before starting the chat
 * service and routing by role. The three requests share one callback, and the shared requestType
 * field records which reply is expected, so it must be set before each task runs.
 */
package com.hx.wwy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.wwy.asynctask.ForumFirstPageTask;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.RegisterBean;
import com.hx.wwy.listener.RequestCallback;
import com.hx.wwy.service.ChatLoginService;
import com.hx.wwy.util.JsonParser;
import com.hx.wwy.util.LocalStore;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.TextFilter;
import com.umeng.message.UmengRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

public class NoAccountLoginActicity extends BaseActivity implements
		View.OnClickListener, RequestCallback {
	private EditText phoneEdit, codeEdit;
	private ImageView clearPhoneIcon = null;
	private Button loginButton;
	Button sendCodeButton;
	private TextView agreementText;
	/**
	 * Relative server paths and request-type tags; each request path is paired with a tag that
	 * onRequstComplete switches on.
	 */
	private final String getCodePath = "/getCode";
	private final String quickLoginPath = "/quickLogin";
	private final int sendCodeType = 10;
	private final int quickLoginType = 20;
	private final int userDetailType = 30;
	private final String userDetailPath = "/getUserDetail";
	String logTag = "http ret";
	/**
	 * Seconds left before a new code may be requested; startCountdown sets it and
	 * CountdownRunnable counts it down.
	 */
	int countdown;
	/**
	 * Kept as a single instance so removeCallbacks can cancel a pending tick of this same
	 * runnable.
	 */
	Runnable countdownRunnable = new CountdownRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.noaccountlogin_activity);
		initViews();
		initButtonText();
		initData();
	}

	private void initButtonText() {
		titleView.setText(R.string.noaccountlogin_button);
	}

	@Override
	protected void initViews() {
		super.initViews();
		phoneEdit = (EditText) findViewById(R.id.forget_pwd_phone_et);

		clearPhoneIcon = (ImageView) findViewById(R.id.fogetpassworld_delete_phoneNumber_icon);
		// TextFilter watches the phone field and is linked to the clear icon beside it.
		TextFilter filter = new TextFilter(phoneEdit);
		phoneEdit.addTextChangedListener(filter);
		filter.setEditeTextClearListener(phoneEdit, clearPhoneIcon);
		codeEdit = (EditText) findViewById(R.id.forget_pwd_verification_et);
		sendCodeButton = (Button) findViewById(R.id.forget_pwd_verification_iv);
		sendCodeButton.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.forget_pwd_button);
		loginButton.setOnClickListener(this);
		agreementText = (TextView) findViewById(R.id.wuweiyunxieyi_text);
		agreementText.setOnClickListener(this);
	}

	private void startCountdown() {
		countdown = 60;
		sendCodeButton.setClickable(false);
		sendCodeButton
				.setBackgroundResource(R.drawable.fogetpassworld_btn_send_shape_gray);
		// Dropping any pending tick stops a second call from starting a parallel chain, which
		// would take two seconds off per second.
		handler.removeCallbacks(countdownRunnable);
		// Example: countdown 60, first tick after one second shows 60s and leaves 59; the tick
		// showing 1s leaves 0 and re-enables the button, about 60 seconds after the start.
		handler.postDelayed(countdownRunnable, 1000);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.forget_pwd_button:
			submitQuickLogin();
			break;
		case R.id.fogetpassworld_delete_phoneNumber_icon:
			phoneEdit.getEditableText().clear();
			break;
		case R.id.forget_pwd_verification_iv:
			sendVerificationCode();
			break;
		case R.id.wuweiyunxieyi_text:
			intent = new Intent(this, BaseWebviewActivity.class);
			intent.putExtra("url",
					"http://appserv.example/app/13000/gotoUserProtocol");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Checks for an empty phone before its format, and only then sends the code request.
	 */
	private void sendVerificationCode() {
		String phone = phoneEdit.getText().toString();
		if (ToastUtil.isEmpty(phone)) {
			ToastUtil.showToast("请输入手机号码");
			phoneEdit.requestFocus();
			return;
		} else if (!ToastUtil.isPhoneValid(phone)) {
			ToastUtil.showToast("请输入正确的手机号码");
			return;
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("clientId", clientId);
			jo.put("phone", phone);
			jo.put("isRegisterPage", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set before execute because onRequstComplete reads requestType to decide how to parse the
		// reply.
		requestType = sendCodeType;
		new ForumFirstPageTask(jo, this, this).execute(getCodePath);
	}

	/**
	 * Checks run in order: empty phone, empty code, then phone format. A malformed phone with an
	 * empty code therefore reports the missing code first.
	 */
	private void submitQuickLogin() {
		String phone = phoneEdit.getText().toString();
		String code = codeEdit.getText().toString();
		if (ToastUtil.isEmpty(phone)) {
			ToastUtil.showToast("请输入手机号码");
			phoneEdit.requestFocus();
			return;
		} else if (ToastUtil.isEmpty(code)) {
			ToastUtil.showToast("请输入验证码");
			return;
		} else if (!ToastUtil.isPhoneValid(phone)) {
			ToastUtil.showToast("请输入正确的手机号码");
			return;
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("phone", phone);
			jo.put("code", code);
			// Sends the push registration id so this device can be tied to the account.
			jo.put("deviceTokens", UmengRegistrar.getRegistrationId(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestType = quickLoginType;
		new ForumFirstPageTask(jo, this, this).execute(quickLoginPath);
	}

	final void updateCountdownText() {
		sendCodeButton.setText("重新获取" + countdown + "s");
	}

	@Override
	public void onRequstComplete(String str) {
		String msg = "";
		Dialog alertDialog;
		// Parsed as BaseBean for the code reply; the login branches parse the same text again into
		// their own bean types.
		BaseBean base = JsonParser.fromJson(str, BaseBean.class);
		switch (requestType) {
		case sendCodeType:
			// A result code of 100 means success in every reply handled here.
			if (base.getResultCode() == 100) {
				msg = "验证码已发送至您手机";
				ToastUtil.showToast(msg);
				startCountdown();
			} else {
				phoneEdit.requestFocus();
				alertDialog = new AlertDialog.Builder(this).setTitle("提示")
						.setMessage(base.getResultInfo())
						.setPositiveButton("我知道了", new AlertOkListener(this))
						.create();
				// Not cancelable, so only the button closes it, and that button's listener moves
				// focus back to the phone field.
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
			break;
		case quickLoginType:
			handleRegisterResult(str);
			break;
		case userDetailType:
			handleLoginResult(str);
			break;
		}

	}

	/**
	 * Saves the raw reply JSON and then routes. routeAfterLogin reads the result back through
	 * getLoginResult, so saving must come first.
	 */
	private void handleLoginResult(String str) {
		LoginResult loginResult = JsonParser.fromJson(str, LoginResult.class);
		if (loginResult.getResultCode() != 100) {
			ToastUtil.showToast(loginResult.getResultInfo());
		} else {
			CCApplication.isGuest = false;
			CCApplication.getInstance().saveLoginResult(str);
			startChatService();
			routeAfterLogin();
		}
	}

	/**
	 * Parents (role code "1") with several children go to child selection unless a child is
	 * already selected. With one child, that child's ids are stored. With none, "0" is stored as
	 * the student id. Any other role stores the teacher class id and opens the teacher screen.
	 */
	private void routeAfterLogin() {
		LoginResult loginResult = CCApplication.getInstance().getLoginResult();
		boolean isOk;
		if ("1".equals(loginResult.getRoleCode())) {// role code 1: parent
			if (loginResult.getStudentList().size() > 1) {
				if (getSelectedChildId().equals("")) {
					CCApplication.isGuest = false;
					// This branch does not call finish, so this screen stays on the back stack.
					openActivity(ChooseChildActivity.class, null);
				} else {
					goToParentsMain();
				}
			} else if (loginResult.getStudentList().size() > 0) {
				isOk = (LocalStore.getInstance(this).saveUserInfo(
						loginResult.getUserId(), loginResult.getStudentList()
								.get(0).getStudentId(), "",
						loginResult.getSessionId(), loginResult.getPhoto()));
				if (!isOk)
					ToastUtil.showToast("本地化用户信息失败，请检查存储空间是否已满！ ");
				LocalStore.getInstance(this).saveClassesId(
						loginResult.getStudentList().get(0).getClassesId());
				LocalStore.getInstance(this).saveGradeId(
						loginResult.getStudentList().get(0).getGradeId());
				goToParentsMain();
			} else {
				isOk = (LocalStore.getInstance(this).saveUser(
						loginResult.getUserId(), "0",
						loginResult.getSessionId(), loginResult.getPhoto()));
				if (!isOk)
					ToastUtil.showToast("本地化用户信息失败，请检查存储空间是否已满！ ");
				goToParentsMain();
			}
		} else {
			isOk = (LocalStore.getInstance(this).saveUserInfo(
					loginResult.getUserId(), "",
					loginResult.getTeacherClassID(),
					loginResult.getSessionId(), loginResult.getPhoto()));
			if (!isOk)
				ToastUtil.showToast("本地化用户信息失败，请检查存储空间是否已满！ ");
			goToTeacherMain();
		}
	}

	/**
	 * Finishing removes the login screen so Back does not return to it.
	 */
	private void goToParentsMain() {
		openActivity(ParentsMainActivity.class, null);
		finish();
	}

	private void goToTeacherMain() {
		openActivity(TeacherMainActivity.class, null);
		finish();
	}

	public void startChatService() {
		Intent startServiceIntent = new Intent(NoAccountLoginActicity.this,
				ChatLoginService.class);
		startService(startServiceIntent);
	}

	/**
	 * On success the ids are saved before the user-detail request is built. An empty role code
	 * opens role selection with the isNoAccount flag; otherwise details are fetched for that role.
	 */
	private void handleRegisterResult(String registerString) {
		RegisterBean registerBean = JsonParser.fromJson(registerString,
				RegisterBean.class);
		if (registerBean.getResultCode() == 100) {

			LocalStore.getInstance(this).savePref("userId",
					registerBean.getUserId());
			LocalStore.getInstance(this).savePref("sessionId",
					registerBean.getSessionId());
			CCApplication.isGuest = false;
			if (ToastUtil.isRoleCodeEmpty(registerBean.getRoleCode())) {
				Bundle extras = new Bundle();
				extras.putBoolean("isNoAccount", true);
				openActivity(ChooseRoleActivity.class, extras);
			} else {
				requestUserDetail(registerBean.getRoleCode());
			}
		} else {
			ToastUtil.showToast(registerBean.getResultInfo());
		}
	}

	private void requestUserDetail(String roleCode) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", getUserId());
			jo.put("sessionId", getSessionId());
			jo.put("roleCode", roleCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Marks the pending reply so it is handled by handleLoginResult.
		requestType = userDetailType;
		new ForumFirstPageTask(jo, this, this).execute(userDetailPath);
	}

	/**
	 * A cancelled request does nothing, so no countdown starts and the send button stays enabled.
	 */
	@Override
	public void onRequstCancelled() {

	}


	/**
	 * 手机号一栏先填上次登录的账号
	 */
	private void initData() {
		// The cursor is placed at the end of the prefilled number so typing continues after it.
		String account = CCApplication.getInstance().getLoginAccount();
		if (!ToastUtil.isEmpty(account)) {
			phoneEdit.setText(account);
			phoneEdit.setSelection(account.length());
		}
	}

	/**
	 * 获取验证码按钮的倒计时，每秒一次，到0后可重新获取
	 */
	static class CountdownRunnable implements Runnable {
		private final NoAccountLoginActicity activity;

		CountdownRunnable(NoAccountLoginActicity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The shown number is the value before the decrement, so the text runs from 60s down
			// to 1s.
			activity.updateCountdownText();
			activity.countdown--;
			// Reposts itself each second until the count reaches 0, then restores the button text,
			// click handling and normal background.
			if (activity.countdown > 0) {
				activity.handler.postDelayed(this, 1000);
			} else {
				activity.sendCodeButton.setText("重新获取");
				activity.sendCodeButton.setClickable(true);
				activity.sendCodeButton.setBackgroundResource(R.drawable.verification_btn_selector);
			}
		}
	}

	/**
	 * 关闭提示对话框
	 */
	static class AlertOkListener implements DialogInterface.OnClickListener {
		private final NoAccountLoginActicity activity;

		AlertOkListener(NoAccountLoginActicity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Returns focus to the phone field so the number can be corrected after a failed code
			// request.
			activity.phoneEdit.requestFocus();
		}
	}
}
