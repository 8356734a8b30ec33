/*
 * Registers a teacher account from a phone number, an SMS code and a password entered twice. The
 * send button posts /getCode. A 100 reply starts a 60-second countdown that disables the button,
 * and any other reply shows the server message in a dialog. The confirm button validates every
 * field, then posts /teacherRegister with the password Base64-encoded, and a 100 reply opens
 * RegisterInviteeActivity with the new userId. Both posts share onRequstComplete, which relies on
 * the inherited action field being set just before each request.
 */
package com.hx.wwy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.bean.RegisterBean;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;
import com.hx.wwy.widget.TextFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherRegisterActicity extends BaseActivity implements
		View.OnClickListener,HttpRequestAsyncTaskListener {
	private EditText fogetpassworld_phoneNumber;
	private ImageView fogetpassworld_delete_phoneNumber_icon;
	private EditText fogetpassworld_et_verify;
	private EditText fogetpassworld_newpaswworld;
	private ImageView newPassDele;
	private EditText fogetpassworld_renewpaswworld;
	private ImageView repassDelete;
	private Button fogetpassworld_btn_send;
	private Button fogetpassworld_btn_sure;
	
	/**
	 * Endpoint paths, each paired with the action code set before its request so onRequstComplete
	 * can tell the replies apart.
	 */
	private final String GETCODE_URL="/getCode";
	private final String REGISTER_URL="/teacherRegister";
	private final int GETCODE_ACTION=11;
	private final int REGISTER_ACTION=12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.teacher_register_activity);
		initView();
		initData();
		initEvents();
	}

	@SuppressLint("NewApi")
	private void initData() {
		// 标题栏设置
		title_tv.setText(R.string.title_register);
		// Long click is turned off and the selection action mode is refused, because
		// onCreateActionMode returns false, so no cut, copy or paste menu opens on this field.
		fogetpassworld_newpaswworld.setLongClickable(false);
		fogetpassworld_newpaswworld.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					 return false;
					}
					@Override
					public boolean onPrepareActionMode(ActionMode mode,Menu menu) {
					 return false;
					}
					@Override
					public boolean onActionItemClicked(ActionMode mode,MenuItem item) {
					 return false;
					}
					@Override
					public void onDestroyActionMode(ActionMode mode) {
					}
				});
		// The repeat-password field gets the same blocking, so a password cannot be copied from
		// one field into the other.
		fogetpassworld_renewpaswworld.setLongClickable(false);
		fogetpassworld_renewpaswworld.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					 return false;
					}
					@Override
					public boolean onPrepareActionMode(ActionMode mode,Menu menu) {
					 return false;
					}
					@Override
					public boolean onActionItemClicked(ActionMode mode,MenuItem item) {
					 return false;
					}
					@Override
					public void onDestroyActionMode(ActionMode mode) {
					}
				});
	}

	@Override
	protected void initView() {
		super.initView();
		fogetpassworld_phoneNumber = (EditText) findViewById(R.id.forget_pwd_phone_et);
		fogetpassworld_delete_phoneNumber_icon = (ImageView) findViewById(R.id.fogetpassworld_delete_phoneNumber_icon);
		// Each input is paired with its delete icon through its own TextFilter instance,
		// registered as that field's text watcher.
		TextFilter textFilter=new TextFilter(fogetpassworld_phoneNumber);
		fogetpassworld_phoneNumber.addTextChangedListener(textFilter);
		textFilter.setEditeTextClearListener(fogetpassworld_phoneNumber,fogetpassworld_delete_phoneNumber_icon);
		fogetpassworld_et_verify = (EditText) findViewById(R.id.forget_pwd_verification_et);
		// 密码输入
		fogetpassworld_newpaswworld = (EditText) findViewById(R.id.forget_pwd_pwd_et);
		newPassDele = (ImageView) findViewById(R.id.updateemail_newpass_delete);
		TextFilter textFilter2=new TextFilter(fogetpassworld_newpaswworld);
		fogetpassworld_newpaswworld.addTextChangedListener(textFilter2);
		textFilter2.setEditeTextClearListener(fogetpassworld_newpaswworld,newPassDele);
		fogetpassworld_renewpaswworld = (EditText) findViewById(R.id.forget_pwd_again_et);
		repassDelete = (ImageView) findViewById(R.id.updateemail_repass_delete);
		TextFilter textFilter3=new TextFilter(fogetpassworld_renewpaswworld);
		fogetpassworld_renewpaswworld.addTextChangedListener(textFilter3);
		textFilter3.setEditeTextClearListener(fogetpassworld_renewpaswworld,repassDelete);
		fogetpassworld_btn_send = (Button) findViewById(R.id.forget_pwd_verification_iv);
		// Only the send and confirm buttons get click listeners here.
		fogetpassworld_btn_send.setOnClickListener(this);
		fogetpassworld_btn_sure = (Button) findViewById(R.id.forget_pwd_button);
		fogetpassworld_btn_sure.setOnClickListener(this);
	}

	/**
	 * Seconds left in the code countdown; runtime sets it to 60 and each run of runnable_time
	 * decrements it once.
	 */
	private int time;
	private void runtime() {
		time=60;
		fogetpassworld_btn_send
				.setClickable(false);
		fogetpassworld_btn_send
				.setBackgroundResource(R.drawable.fogetpassworld_btn_send_shape_gray);
		// Removing any pending run first keeps a single countdown chain, so a second start does
		// not make time fall twice per second.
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
			sendRegisterRequest();
			break;
		default:
			break;
		}
	}

	private void sendVerify() {
		String phone=fogetpassworld_phoneNumber.getText().toString();
		// An empty phone shows a toast and takes focus, and a badly formed phone shows a toast.
		// Only a phone that passes both checks is sent.
		if(DataUtil.isNull(phone)){
            DataUtil.getToast("请输入手机号码");
            fogetpassworld_phoneNumber.requestFocus();
        } else if (!DataUtil.checkPhone(phone)) {
            DataUtil.getToast("请输入正确的手机号码");
        }else{
			JSONObject params=new JSONObject();
			try {
				params.put("clientId", deviceId);
				params.put("phone", phone);
				// isRegisterPage 1 marks this code request as coming from registration.
				params.put("isRegisterPage", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			action=GETCODE_ACTION;
			new HttpPostRequestAsyncTask(params, TeacherRegisterActicity.this,this).execute(GETCODE_URL);
		}
	}

	private void sendRegisterRequest(){
		String phone = fogetpassworld_phoneNumber.getText().toString();
	    String pwd1= fogetpassworld_newpaswworld.getText().toString();
	    String pwd2= fogetpassworld_renewpaswworld.getText().toString();
        String captcha = fogetpassworld_et_verify.getText().toString();
        // Checks run in a fixed order, and the first failure shows a toast and stops: empty phone,
        // empty code, phone format, empty password, DataUtil.isLength with 6 and 20, empty repeat,
        // then mismatch. An empty or mismatched password clears both password fields.
        if (DataUtil.isNull(phone)) {
            DataUtil.getToast("请输入手机号码");
            fogetpassworld_phoneNumber.requestFocus();
        }else if(DataUtil.isNull(captcha)){
            DataUtil.getToast("请输入验证码");
        }else if (!DataUtil.checkPhone(phone)) {
            DataUtil.getToast("请输入正确的手机号码");
        }else	if(DataUtil.isNull(pwd1)){
            DataUtil.getToast("请输入密码");
            fogetpassworld_newpaswworld.setText("");
            fogetpassworld_renewpaswworld.setText("");
            fogetpassworld_newpaswworld.requestFocus();
        }else if(!DataUtil.isLength(pwd1, 6, 20)){
        	DataUtil.getToast("请输入6-20位数字、字母、符号");
        }else if("".contains(pwd2)){
			DataUtil.getToast("请再次输入密码");
		}else if(!pwd1.equals(pwd2)){
            fogetpassworld_newpaswworld.setText("");
            fogetpassworld_renewpaswworld.setText("");
            fogetpassworld_newpaswworld.requestFocus();
            DataUtil.getToast("密码输入不一致");
        }else{
            // Only the Base64 form of the password is put in the request.
            String pwdBase64=DataUtil.getBase64(pwd1);
        	JSONObject params=new JSONObject();
        	try {
				DataUtil.encodeMD5(pwd1);
				params.put("phone", phone);
				params.put("clientId", deviceId);
				params.put("password", pwdBase64);
				params.put("code", captcha);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	action=REGISTER_ACTION;
        	new HttpPostRequestAsyncTask(params, TeacherRegisterActicity.this,this).execute(REGISTER_URL);
		}
	}
	/**
	 * Each run shows the current value and then decrements it. Starting from 60, the button reads
	 * 60s down to 1s, one second apart. When time reaches 0 after the 1s frame, the button reads
	 * 重新获取 and is clickable again with its normal background.
	 */
	Runnable runnable_time=new Runnable() {

		@Override
		public void run() {
			setTimeView();
			 time--;
			if (time>0) {
				handler.postDelayed(this, 1000);
			}else{
				fogetpassworld_btn_send.setText("重新获取");
				fogetpassworld_btn_send.setClickable(true);
				fogetpassworld_btn_send.setBackgroundResource(R.drawable.verification_btn_selector);
			}
		}
	};
	private void setTimeView() {
		fogetpassworld_btn_send.setText("重新获取" + time + "s");
	}

	@Override
	public void onRequstComplete(String result) {
		// Every reply is first read as BaseBean. The register case parses it again as RegisterBean
		// for the userId, while its error toasts use the BaseBean's resultInfo.
		BaseBean bb = JsonUtils.fromJson(result, BaseBean.class);
		switch (action) {
		case GETCODE_ACTION:
			if(bb.getResultCode()==100){
				DataUtil.getToast("验证码已发送至您手机");
				runtime();
			}else{
				fogetpassworld_phoneNumber.requestFocus();
				// The dialog cannot be cancelled, so the server's message must be closed with its
				// button.
				Dialog dialog = new AlertDialog.Builder(TeacherRegisterActicity.this).setTitle("提示")
						.setMessage(bb.getResultInfo()).setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})

				.create();
				dialog.setCancelable(false);
				dialog.show();

			}
			break;
		case REGISTER_ACTION:
			RegisterBean re=JsonUtils.fromJson(result, RegisterBean.class);
			// Success passes the new userId and action "teacher" to RegisterInviteeActivity. Code
			// -107 moves focus to the code field, and any other code moves it to the phone field.
			if(re.getResultCode()==100){
				Bundle b = new Bundle();
				b.putString("userId", re.getUserId());
				b.putString("action", "teacher");
				newActivity(RegisterInviteeActivity.class,b);
			}else if(re.getResultCode()==-107){
				fogetpassworld_et_verify.requestFocus();
				DataUtil.getToast(bb.getResultInfo());
			}else{
				fogetpassworld_phoneNumber.requestFocus();
				DataUtil.getToast(bb.getResultInfo());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Cancelling a request leaves the form as it is.
	 */
	@Override
	public void onRequstCancelled() {
		
	}
	
}
