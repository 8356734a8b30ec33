/*
 * Runs a password reset screen where the user enters a phone number, asks for an SMS verification
 * code, then submits a new password twice along with that code. Both requests go through
 * HttpPostRequestAsyncTask with this activity as the callback, and the action field records which
 * request was sent so onRequstComplete can handle the reply. A successful code request starts a
 * 60-second countdown on the send button, driven by a runnable that posts itself again every
 * second. A successful reset shows a toast and closes the activity.
 */
package com.hx.wwy;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;
import com.hx.wwy.widget.TextFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActicity extends BaseActivity implements
		View.OnClickListener, HttpRequestAsyncTaskListener {
	private final String GETCODE_URL = "/getCode";
	private final String GETPSW_URL = "/forgetPassword";
	private final int GETCODE_ACTION = 11;
	private final int GETPSW_ACTION = 12;

	private EditText fogetpassworld_phoneNumber, fogetpassworld_newpaswworld;
	private EditText fogetpassworld_renewpaswworld, fogetpassworld_et_verify;
	private ImageView fogetpassworld_delete_phoneNumber_icon, newPassDele,
			repassDelete;
	private Button fogetpassworld_btn_sure, fogetpassworld_btn_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
																// 在 setContentView()之前调用
		setContentView(R.layout.fogetpassword);
		// Views are looked up first so that initData and initEvents find them already bound.
		initView();
		initData();
		initEvents();
	}

	private void initData() {
		title_tv.setText(R.string.forget_pwd_title);
	}

	protected void initView() {
		super.initView();
		fogetpassworld_phoneNumber = (EditText) findViewById(R.id.forget_pwd_phone_et);
		fogetpassworld_delete_phoneNumber_icon = (ImageView) findViewById(R.id.fogetpassworld_delete_phoneNumber_icon);
		// Each text field is paired with its delete icon through its own TextFilter, so typing in
		// one field only affects that field's icon.
		TextFilter phoneTextFilter = new TextFilter(
				fogetpassworld_phoneNumber);
		fogetpassworld_phoneNumber.addTextChangedListener(phoneTextFilter);
		phoneTextFilter.setEditeTextClearListener(
				fogetpassworld_phoneNumber,
				fogetpassworld_delete_phoneNumber_icon);

		fogetpassworld_et_verify = (EditText) findViewById(R.id.forget_pwd_verification_et);
		fogetpassworld_newpaswworld = (EditText) findViewById(R.id.forget_pwd_pwd_et);
		newPassDele = (ImageView) findViewById(R.id.updateemail_newpass_delete);
		TextFilter newPassTextFilter = new TextFilter(
				fogetpassworld_newpaswworld);
		fogetpassworld_newpaswworld.addTextChangedListener(newPassTextFilter);
		newPassTextFilter.setEditeTextClearListener(
				fogetpassworld_newpaswworld, newPassDele);
		fogetpassworld_renewpaswworld = (EditText) findViewById(R.id.forget_pwd_again_et);
		repassDelete = (ImageView) findViewById(R.id.updateemail_repass_delete);
		TextFilter repassTextFilter = new TextFilter(
				fogetpassworld_renewpaswworld);
		fogetpassworld_renewpaswworld.addTextChangedListener(repassTextFilter);
		repassTextFilter.setEditeTextClearListener(
				fogetpassworld_renewpaswworld, repassDelete);

		fogetpassworld_btn_send = (Button) findViewById(R.id.forget_pwd_verification_iv);
		fogetpassworld_btn_send.setOnClickListener(this);

		fogetpassworld_btn_sure = (Button) findViewById(R.id.forget_pwd_button);
		fogetpassworld_btn_sure.setOnClickListener(this);
	}

	private int time;
	/**
	 * Each tick shows the current count, then decrements it. Starting from 60, the label reads 60s
	 * down to 1s, and after the tick showing 1s the count reaches 0, so the button becomes
	 * clickable again with its normal background.
	 */
	Runnable runnable_time = new Runnable() {

		@Override
		public void run() {
			setTimeView();
			time--;
			if (time > 0)
				handler.postDelayed(this, 1000);
			else {
				fogetpassworld_btn_send.setText("重新获取");
				fogetpassworld_btn_send.setClickable(true);
				fogetpassworld_btn_send
						.setBackgroundResource(R.drawable.verification_btn_selector);
			}
		}
	};

	/**
	 * Disables the send button while the countdown runs so another code cannot be requested. The
	 * first tick is delayed one second.
	 */
	private void runtime() {
		time = 60;
		fogetpassworld_btn_send.setClickable(false);
		fogetpassworld_btn_send
				.setBackgroundResource(R.drawable.fogetpassworld_btn_send_shape_gray);
		// Drops any pending tick before posting a new one, so only one countdown chain is ever
		// queued.
		handler.removeCallbacks(runnable_time);
		handler.postDelayed(runnable_time, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fogetpassworld_delete_phoneNumber_icon:
			fogetpassworld_phoneNumber.getEditableText().clear();
			break;
		case R.id.forget_pwd_verification_iv:
			sendVerify();
			break;
		case R.id.forget_pwd_button:
			sendNewPwd();
			break;
		}
	}

	/**
	 * Checks for an empty phone number before checking its format, so each case gets its own
	 * toast. Only a phone number that passes both checks is sent, with isRegisterPage set to 0.
	 */
	private void sendVerify() {
		String phone = fogetpassworld_phoneNumber.getText().toString();
		if (DataUtil.isNull(phone)) {
			DataUtil.getToast("请输入手机号码");
			fogetpassworld_phoneNumber.requestFocus();
		} else if (!DataUtil.checkPhone(phone)) {
			DataUtil.getToast("请输入正确的手机号码");
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("clientId", deviceId);
				json.put("phone", phone);
				json.put("isRegisterPage", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Set before the task starts so the reply is read as a code request.
			action = GETCODE_ACTION;
			new HttpPostRequestAsyncTask(json, this, this)
					.execute(GETCODE_URL);
		}
	}

	/**
	 * Validation runs in a fixed order and stops at the first failure. For example, "abc123" with
	 * a confirmation of "abc124" passes every check up to the equality test, which then clears
	 * both password fields and puts focus back on the first one.
	 */
	private void sendNewPwd() {
		String phone = fogetpassworld_phoneNumber.getText().toString();
		String pwd1 = fogetpassworld_newpaswworld.getText().toString();
		String pwd2 = fogetpassworld_renewpaswworld.getText().toString();
		String captcha = fogetpassworld_et_verify.getText().toString();
		if (DataUtil.isNull(phone)) {
			DataUtil.getToast("请输入手机号码");
			fogetpassworld_phoneNumber.requestFocus();
		} else if (DataUtil.isNull(captcha)) {
			DataUtil.getToast("请输入验证码");
		} else if (!DataUtil.checkPhone(phone)) {
			DataUtil.getToast("请输入正确的手机号码");
		} else if (DataUtil.isNull(pwd1)) {
			DataUtil.getToast("请重新设置密码");
			fogetpassworld_newpaswworld.setText("");
			fogetpassworld_renewpaswworld.setText("");
			fogetpassworld_newpaswworld.requestFocus();
		} else if (!DataUtil.isLength(pwd1, 6, 20)) {
			DataUtil.getToast("请输入6-20位数字、字母、符号");
		} else if ("".contains(pwd2)) {
			DataUtil.getToast("请再次输入密码");
		} else if (!pwd1.equals(pwd2)) {
			fogetpassworld_newpaswworld.setText("");
			fogetpassworld_renewpaswworld.setText("");
			fogetpassworld_newpaswworld.requestFocus();
			DataUtil.getToast("密码输入不一致");
		} else {
			// The request carries the Base64 form of the new password, not the typed text.
			String pwdBase64 = DataUtil.getBase64(pwd1);
			JSONObject json = new JSONObject();
			try {
				DataUtil.encodeMD5(pwd1);
				json.put("phone", phone);
				json.put("clientId", deviceId);
				json.put("password", pwdBase64);
				json.put("code", captcha);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			action = GETPSW_ACTION;
			new HttpPostRequestAsyncTask(json, this, this)
					.execute(GETPSW_URL);
		}
	}

	/**
	 * Called before the count is decremented, so the label always shows the seconds still
	 * remaining.
	 */
	private void setTimeView() {
		fogetpassworld_btn_send.setText("重新获取" + time + "s");
	}

	@Override
	public void onRequstComplete(String result) {
		BaseBean bb = JsonUtils.fromJson(result, BaseBean.class);
		// The reply is handled according to whichever request last set action. A result code of
		// 100 counts as success in both cases.
		switch (action) {
		case GETCODE_ACTION:
			if (bb.getResultCode() == 100) {
				DataUtil.getToast("验证码已发送至您手机");
				runtime();
			} else {
				fogetpassworld_phoneNumber.requestFocus();
				DataUtil.getToast(bb.getResultInfo());
			}
			break;
		case GETPSW_ACTION:
			if (bb.getResultCode() == 100) {
				DataUtil.getToast("密码修改成功");
				finish();
			} else if (bb.getResultCode() == -107) {
				fogetpassworld_et_verify.requestFocus();
				DataUtil.getToast(bb.getResultInfo());
			} else {
				fogetpassworld_phoneNumber.requestFocus();
				DataUtil.getToast(bb.getResultInfo());
			}
			break;
		}
	}

	/**
	 * A cancelled request changes nothing on screen and leaves the action field as it was.
	 */
	@Override
	public void onRequstCancelled() {
	}

}
