/*
 * Checks a phone number by SMS code before enrollment. requestCode posts the phone to /getCode,
 * and on success a 60-second countdown disables the send button; submitCode posts the phone and
 * code to /checkCode. A passed check opens ActiveApplyActivity for a result with topicId, points
 * and the phone, and a RESULT_OK return makes this screen finish with RESULT_OK too. requestType,
 * set before each post, tells onRequstComplete which response arrived; code 8 from /getCode offers
 * the login screen.
 */
package com.hx.wwy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.TextFilter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动报名界面的验证码获取界面
 */
public class ActiveApplyVerificationActicity extends BaseActivity implements
		OnClickListener, RequestListener {

	private final String getCodePath = "/getCode";// 获取验证码
	private final int getCodeRequest = 10;
	private final int checkCodeRequest = 20;// 验证验证码
	private final String checkCodePath = "/checkCode";// 验证验证码
	
	/**
	 * Request code for the enrollment screen; only a RESULT_OK return under this code closes this
	 * screen.
	 */
	private final int activityRequest = 500;//活动报名
	
	Button codeButton;// 发送验证码按钮
	private Button submitButton;// 提交按钮

	private EditText phoneEdit, codeEdit;// 电话，手机验证码，

	private String phone;// 电话
	
	private ImageView clearPhoneIcon;//清除电话图标

	/**
	 * Both values are passed on unchanged to the enrollment screen; points stays a string here.
	 */
	String topicId, points;//活动的主题id，需要消耗的云豆

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before this call, because Android throws when a window
		// feature is requested after the content is set.
		setContentView(R.layout.active_apply_verification_activity);
		findViews();
		initData();
		setListeners();
	}
	
	/**
	 * 获取上一页面传过来的参数
	 */
	private void initData() {
		titleText.setText("活动报名");
		topicId = getIntent().getExtras().getString("topicId");
		points = getIntent().getExtras().getString("points");
	}

	@Override
	protected void findViews() {
		super.findViews();
		// 电话
		phoneEdit = (EditText) findViewById(R.id.forget_pwd_phone_et);
		//清除电话图标
		clearPhoneIcon = (ImageView) findViewById(R.id.fogetpassworld_delete_phoneNumber_icon);
		
		TextFilter phoneTF = new TextFilter(phoneEdit);
		phoneEdit.addTextChangedListener(phoneTF);
		phoneTF.setEditeTextClearListener(phoneEdit, clearPhoneIcon);
		
		// 手机验证码
		codeEdit = (EditText) findViewById(R.id.forget_pwd_verification_et);
		// 发送验证码
		codeButton = (Button) findViewById(R.id.forget_pwd_verification_iv);
		codeButton.setOnClickListener(this);
		// 提交验证码
		submitButton = (Button) findViewById(R.id.forget_pwd_button);
		submitButton.setOnClickListener(this);

	}

	int countdownSeconds;//倒计时时间

	/**
	 * 获取验证码后倒计时
	 */
	private void startCountdown() {
		// removeCallbacks drops any pending tick first, so a second start does not run two chains
		// that each count down. The label keeps its old text until the first tick, one second
		// later, shows 59s.
		countdownSeconds = 60;
		codeButton.setClickable(false);
		codeButton.setTextColor(getResources().getColor(
				R.color.forget_pwd_hint_color));
		handler.removeCallbacks(countdownTask);
		handler.postDelayed(countdownTask, 1000);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fogetpassworld_delete_phoneNumber_icon://清除手机号
			phoneEdit.getEditableText().clear();
			break;
		case R.id.forget_pwd_verification_iv:// 获取验证码
			requestCode();
			break;
		case R.id.forget_pwd_button:// 提交验证码
			submitCode();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void requestCode() {
		// The phone is not trimmed here, so a number with surrounding spaces must pass
		// isPhoneNumber as typed.
		String phone = phoneEdit.getText().toString();
		if (ToastUtil.isBlank(phone)) {
			ToastUtil.showToast("请输入手机号码");
			phoneEdit.requestFocus();
			return;
		} else if (!ToastUtil.isPhoneNumber(phone)) {
			ToastUtil.showToast("请输入正确的手机号码");
			return;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("clientId", clientId);
			params.put("phone", phone);
			// 验证码类型
			params.put("isRegisterPage", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set before execute so the reply is handled by the getCodeRequest branch.
		requestType = getCodeRequest;
		JsonPostTask task = new JsonPostTask(params, this, this);
		task.execute(getCodePath);
	}

	/**
	 * 提交验证码
	 */
	private void submitCode() {
		// Stored in the field because handleCheckResult forwards it; this is the phone typed at
		// submit time, which may differ from the one the code was sent to.
		phone = phoneEdit.getText().toString();
		String code = codeEdit.getText().toString();
		if (ToastUtil.isBlank(phone)) {
			ToastUtil.showToast("请输入手机号码");
			phoneEdit.requestFocus();
			return;
		} else if (ToastUtil.isBlank(code)) {
			ToastUtil.showToast("请输入验证码");
			return;
		} else if (!ToastUtil.isPhoneNumber(phone)) {
			ToastUtil.showToast("请输入正确的手机号码");
			return;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("userId", getUserId());
			params.put("phone", phone);
			params.put("code", code);
			params.put("sessionId", getSessionId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		requestType = checkCodeRequest;
		JsonPostTask task = new JsonPostTask(params, this, this);
		task.execute(checkCodePath);
	}

	final void updateCountdownText() {
		codeButton.setText("重新获取" + countdownSeconds + "s");
	}

	Runnable countdownTask = new Runnable() {

		public void run() {
			// Trace from 60: ticks one to fifty-nine show 59s down to 1s. On the sixtieth tick the
			// value is 1, so the button is reset to clickable with black text.
			if (countdownSeconds > 1) {
				//计时大于1
				countdownSeconds--;
				updateCountdownText();
				handler.postDelayed(countdownTask, 1000);
			} else {
				//倒计时完毕
				codeButton.setText("重新获取");
				codeButton.setClickable(true);
				codeButton
						.setTextColor(getResources().getColor(R.color.black));
				handler.removeCallbacks(countdownTask);
			}
		}
	};


	/**
	 * A cancelled request closes this screen rather than leaving it open for a retry.
	 */
	public void onRequstCancelled() {
		finish();
	}

	public void onRequstComplete(String result) {
		Dialog dialog;
		// Parsed as a BaseBean for both request types; the checkCode branch parses the same text
		// again in handleCheckResult.
		BaseBean baseBean = JsonUtil.fromJson(result,BaseBean.class);
		switch (requestType) {
		case getCodeRequest:
			// 100 starts the countdown, 8 opens the registered dialog, and any other code focuses
			// the phone field and shows the server's resultInfo.
			if (baseBean.getResultCode() == 100) {
				// 返回已发送
				ToastUtil.showToast("验证码已发送至您手机");
				startCountdown();
			} else if (baseBean.getResultCode() == 8) {
				// 已注册
				showRegisteredDialog();
			} else {
				phoneEdit.requestFocus();
				// 发送失败提示
				dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(
						baseBean.getResultInfo()).setPositiveButton("我知道了",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
				dialog.setCancelable(false);
				dialog.show();
			}
			break;
		case checkCodeRequest:
			handleCheckResult(result);
			break;
		}

	}
	
	/**
	 * 活动报名页返回回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Backing out of enrollment, or any result other than RESULT_OK, keeps this screen open
		// for another try.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case activityRequest:// 活动报名
				setResult(Activity.RESULT_OK);
				finish();
				break;
			}
		}
	}

	/**
	 * 验证码验证成功后的操作
	 * @param result
	 */
	private void handleCheckResult(String result) {
		BaseBean baseBean = JsonUtil.fromJson(result, BaseBean.class);
		if (baseBean.getResultCode() == 100) {
			// topicId, points and phone are the extras that ActiveApplyActivity.initData reads.
			Intent intent = new Intent(this,ActiveApplyActivity.class);
			intent.putExtra("topicId", topicId);
			intent.putExtra("points", points);
			intent.putExtra("phone", phone);
			startActivityForResult(intent, activityRequest);
		} else {
			ToastUtil.showToast(baseBean.getResultInfo());
		}
	}

	/**
	 * 显示已注册对话框
	 */
	private void showRegisteredDialog() {
		// Neither button finishes this screen; "去登录" starts the login screen on top of it, so
		// going back from login returns here.
		final Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您的账号已注册").setPositiveButton("关闭",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setNegativeButton("去登录",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent loginIntent = new Intent(
										ActiveApplyVerificationActicity.this,
										LoginActivity.class);
								startActivity(loginIntent);
							}
						}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
}
