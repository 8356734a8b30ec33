/*
 * Asks for an inviter's phone number, which the user may skip. Both paths end at LoginActivity.
 * Back navigation is removed by hiding the title arrow and consuming the back key, so the two
 * buttons are the only way on. An entered number is checked, then clientId, phone and userId are
 * posted to /invitePoints.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInviteeActivity extends BaseActivity implements
		HttpRequestAsyncTaskListener, View.OnClickListener {
	private EditText invite_edt;
	private Button noinvitee_btn, ok_btn;
	private LinearLayout title_arrow_iv;
	private final String INVITEPOINTS_URL="/invitePoints";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_invitee_activity);
		initView();
		initEvents();
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		noinvitee_btn.setOnClickListener(this);
		ok_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.noinvitee_btn:
			DataUtil.getToast("注册成功");
			newActivity(LoginActivity.class, null);// 在LoginActivity中登录
			break;
		case R.id.ok_btn:
			sendInvitee();
			break;
		default:
			break;
		}
	}
	
	private void sendInvitee(){
		Intent intent=getIntent();
		// userId comes from the extras of the intent that opened this screen and is sent with the
		// phone.
		String userId=intent.getExtras().getString("userId");
		
		String phone = invite_edt.getText().toString();
		// An empty number refocuses the field, and a number failing DataUtil.checkPhone only shows
		// a toast; neither case sends a request.
		if (DataUtil.isNull(phone)) {
			DataUtil.getToast("请输入手机号码");
			invite_edt.requestFocus();// 获得光标
		} else {
			if (!DataUtil.checkPhone(phone)) {
				DataUtil.getToast("请输入正确的手机号码");
			} else {
				JSONObject json = new JSONObject();
				try {
					json.put("clientId", deviceId);
					json.put("phone", phone);
					json.put("userId", userId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new HttpPostRequestAsyncTask(json, this, this)
						.execute(INVITEPOINTS_URL);
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		invite_edt = (EditText) findViewById(R.id.invite_edt);
		noinvitee_btn = (Button) findViewById(R.id.noinvitee_btn);
		ok_btn = (Button) findViewById(R.id.ok_btn);
		title_arrow_iv = (LinearLayout) findViewById(R.id.title_arrow_iv);
		title_arrow_iv.setVisibility(View.GONE);
	}

	@Override
	public void onRequstComplete(String result) {		
		BaseBean bb=JsonUtils.fromJson(result,BaseBean.class);
		// Only resultCode 100 moves on to login; any other code refocuses the field so the number
		// can be entered again.
		if(bb.getResultCode()==100){
			DataUtil.getToast("注册成功");
			Intent intent=getIntent();
			intent.getExtras();
			newActivity(LoginActivity.class, null);
		}else{
			invite_edt.requestFocus();
			DataUtil.getToast("您输入的号码有误，请重新输入");
		}
	}

	@Override
	public void onRequstCancelled() {
		
	}

	/**
	 * 点击返回按钮处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so it never leaves this screen; all other keys
		// return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}

}
