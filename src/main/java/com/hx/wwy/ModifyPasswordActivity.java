/*
 * Lets a logged-in user change their password. The three fields, each with a clear icon, are
 * checked in didModify. It posts the old and new passwords, each passed through
 * DataUtil.getBase64, together with the user, session and device ids. The reply comes back through
 * onRequstComplete, which acts only when the inherited action field holds GETPSW_ACTION. On
 * success it hides the keyboard and closes the screen; on failure it shows the server message.
 */
package com.hx.wwy;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener,HttpRequestAsyncTaskListener{
	/*URL定义*/		
	private final String GETPSW_URL = "/modifyPassword";
	/*接口请求action*/
	private final int GETPSW_ACTION = 11;
	
	private Button modify_pwd_button;
	private EditText modify_oldpwd_pwd_et;
	private EditText modify_pwd_pwd_et;
	private EditText modify_pwd_again_et;
	private ImageView modify_newpass_delete;
	private ImageView modify_oldpass_delete;
	private ImageView modify_repass_delete;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, which is why the title bar is
		// removed here first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.modifypassword);
		initView();
		initData();
		initEvents();
	}
	
	private void initData() {
		title_tv.setText(R.string.modify_pwd_title);
	}

	@Override
	protected void initView(){
		// The base setup runs before the local lookups; initData, called next from onCreate, then
		// writes the title into the inherited title_tv.
		super.initView();
		
		
		modify_oldpwd_pwd_et = (EditText)this.findViewById(R.id.modify_oldpwd_pwd_et);
		modify_oldpass_delete = (ImageView) findViewById(R.id.modify_oldpass_delete);
		final TextFilter textFilter=new TextFilter(modify_oldpwd_pwd_et);
		   modify_oldpwd_pwd_et.addTextChangedListener(textFilter);
		//点击EditText中的删除按钮 将EditText中所有内容都清楚 
		 textFilter.setEditeTextClearListener(modify_oldpwd_pwd_et, modify_oldpass_delete); 
		 // Focus starts on the old-password field.
		 modify_oldpwd_pwd_et.requestFocus();
		
		modify_pwd_pwd_et =(EditText)this.findViewById(R.id.modify_pwd_pwd_et);
		modify_newpass_delete = (ImageView) findViewById(R.id.modify_newpass_delete);
		final TextFilter textFiltern=new TextFilter(modify_pwd_pwd_et);
		   modify_pwd_pwd_et.addTextChangedListener(textFiltern);
		//点击EditText中的删除按钮 将EditText中所有内容都清楚 
		 textFiltern.setEditeTextClearListener(modify_pwd_pwd_et, modify_newpass_delete); 
		
		modify_pwd_again_et =(EditText)this.findViewById(R.id.modify_pwd_again_et);
		modify_repass_delete = (ImageView) findViewById(R.id.modify_repass_delete);
		 final TextFilter textFilter2=new TextFilter(modify_pwd_again_et);
		   modify_pwd_again_et.addTextChangedListener(textFilter2);
		//点击EditText中的删除按钮 将EditText中所有内容都清楚 
		 textFilter2.setEditeTextClearListener(modify_pwd_again_et, modify_repass_delete); 
		modify_pwd_button = (Button)this.findViewById(R.id.modify_pwd_button);
		modify_pwd_button.setOnClickListener(this);
	}
	
	@Override
	public void onRequstComplete(String result) {
		BaseBean bb =JsonUtils.fromJson(result,BaseBean.class);
		Log.d("testph","get   pass ret");
		// The reply is parsed before the action is checked, and any action other than
		// GETPSW_ACTION is ignored.
		switch(action){
			case GETPSW_ACTION:
		    	// Code 100 means success. The keyboard is hidden using each field's window token
		    	// before finish is called.
		    	if(bb.getResultCode() == 100){
		    		DataUtil.getToast("密码修改成功");
		    		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	                // 隐藏软键盘
	                imm.hideSoftInputFromWindow(modify_oldpwd_pwd_et.getWindowToken(), 0);
	                imm.hideSoftInputFromWindow(modify_pwd_pwd_et.getWindowToken(), 0);
	                imm.hideSoftInputFromWindow(modify_pwd_again_et.getWindowToken(), 0);
		        	this.finish();
		    	}else{
		    		// On failure the fields keep their text and focus returns to the old password.
		    		modify_oldpwd_pwd_et.requestFocus();
		    		DataUtil.getToast(bb.getResultInfo());
		    	}
				break;
			default:
				break;
		}
	}

	@Override
	public void onRequstCancelled() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_pwd_button:
			didModify();
			break;
		default:
			break;
		}
	}
	
	private void didModify(){
		String oldpwd = modify_oldpwd_pwd_et.getText().toString();
		String pwd1 = modify_pwd_pwd_et.getText().toString();
		String pwd2 = modify_pwd_again_et.getText().toString();
		
		// Checks stop at the first failure, in this order: empty old password, empty new password,
		// new password outside DataUtil.isLength's 6 to 20 bounds, empty confirmation, then
		// mismatch. The old password gets no length check.
		if(DataUtil.isNull(oldpwd)){
			DataUtil.getToast("请输入旧密码");
			modify_oldpwd_pwd_et.requestFocus();
		} else if(DataUtil.isNull(pwd1)){
			DataUtil.getToast("请输入新密码");
			modify_pwd_pwd_et.requestFocus();
		} else if(!DataUtil.isLength(pwd1,6,20)){
			DataUtil.getToast("请输入6-20位数字、字母、符号");
		} else if("".contains(pwd2)){
			DataUtil.getToast("请再次输入密码");
		} else if (!pwd1.equals(pwd2)) {
			// A mismatch clears both new-password fields, not just the confirmation, and moves
			// focus back to the first one.
			modify_pwd_again_et.setText("");
			modify_pwd_pwd_et.setText("");
			modify_pwd_pwd_et.requestFocus();
			DataUtil.getToast("新密码输入不一致");
		}else{
	    	String oldpwdBase64 = DataUtil.getBase64(oldpwd);
	    	String pwdBase64 = DataUtil.getBase64(pwd1);
	    	
	    	JSONObject json = new JSONObject();
	    	// A JSONException is only logged, and the request is still sent with the fields added
	    	// up to that point.
	    	try {
	    		DataUtil.encodeMD5(pwd1);
	    		json.put("userId", getUserId());
	    		json.put("sessionId", getSessionId());
	    		json.put("clientId", deviceId);
	    		json.put("password", oldpwdBase64);
	    		json.put("newPassword", pwdBase64);
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    	// Set before execute so onRequstComplete accepts this reply.
	    	action = GETPSW_ACTION;
	    	Log.d("testph","begin to do set pass");
	    	new HttpPostRequestAsyncTask(json, this, this).execute(GETPSW_URL);
		}
	}
	
}
