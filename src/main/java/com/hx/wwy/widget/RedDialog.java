/*
 * Shows the reward points earned and offers two choices: complete identity details or skip.
 * Completing opens the identification screen matching roleCode. Skipping dismisses the dialog and
 * posts the stored session to the user-detail endpoint, with this dialog as the listener. On
 * success it stores the login result, starts the chat login service, saves the user info and opens
 * the home screen for the role. Only the four-argument constructor sets context, rewardPoints and
 * roleCode, which onCreate and onClick rely on.
 */
package com.hx.wwy.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hx.wwy.CCApplication;
import com.hx.wwy.IdentificationActivity;
import com.hx.wwy.ParentsIdentificationActivity;
import com.hx.wwy.ParentsMainActivity;
import com.hx.wwy.R;
import com.hx.wwy.TeacherMainActivity;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.wwy.bean.LoginResult;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.service.ChatLoginService;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.SessionStore;
import com.hx.wwy.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RedDialog extends AlertDialog implements View.OnClickListener,RequestListener{

	private Context context;
	private String rewardPoints;
	private final String GETUSERDETAIL = "/getUserDetail";
	private String roleCode;

	public RedDialog(Context context) {
		super(context);
	}

	public RedDialog(Context context, int theme,String rewardPoints,String roleCode) {
		super(context, theme);
		this.rewardPoints = rewardPoints;
		this.context = context;
		this.roleCode = roleCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The buttons and text view can be found only after the layout is set.
		setContentView(R.layout.openred);
		Button completeMaterialBtn = (Button) findViewById(R.id.complete_material_btn);
		Button nocompleteBtn = (Button) findViewById(R.id.no_complete_btn);
		nocompleteBtn.setOnClickListener(this);
		completeMaterialBtn.setOnClickListener(this);
		TextView rewardPointsTV = (TextView) findViewById(R.id.rewardPoints_tv);
		rewardPointsTV.setText(rewardPoints);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_material_btn:
			// "0" opens IdentificationActivity, and "1" opens ParentsIdentificationActivity and
			// clears the application's teacher-to-parents flag. Other codes do nothing, and the
			// dialog stays open either way.
			if(roleCode.equals("0")){
				Intent intent = new Intent(context,IdentificationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("roleCode", "0");
				bundle.putBoolean("isRegister", true);
				bundle.putBoolean("isTeacherToParents", false);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}else if(roleCode.equals("1")){
				Intent intent = new Intent(context,ParentsIdentificationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("roleCode", "1");
				bundle.putBoolean("isRegister", true);
				bundle.putBoolean("isTeacherToParents", false);
				CCApplication.getInstance().setTeacherToParents(false);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
			break;
			
		case R.id.no_complete_btn:
			// The dialog closes first; the request's result arrives later through
			// onRequstComplete.
			this.dismiss();
			httpForLogin();
			break;

		default:
			break;
		}
	}
	private void httpForLogin() {
		// A JSONException stops filling the body at that point, but the request is still sent with
		// whatever was added.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", SessionStore.getInstance(context).getValue(
					"userId"));
			jsonObj.put("sessionId", SessionStore.getInstance(context).getValue(
					"sessionId"));
			jsonObj.put("clientId", CCApplication.getInstance().getClientId());
			jsonObj.put("roleCode",roleCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostTask loginTask = new JsonPostTask(jsonObj, this,context);
		loginTask.execute(GETUSERDETAIL);
	}
	
	/**
	 * A cancelled request leaves the user where they are, with no navigation.
	 */
	@Override
	public void onRequstCancelled() {
		
	}

	@Override
	public void onRequstComplete(String response) {
		paraseDetail(response);
	}
		
	private void paraseDetail(String response){
		LoginResult loginResult = JsonUtil.fromJson(response,LoginResult.class);
		// 100 means success; any other code shows the server's message and stops there.
		if (loginResult.getResultCode() != 100) {
			ToastUtil.show(loginResult.getResultInfo());
		}else{
			// Stored before afterLogin, because afterLogin reads it back from the application.
			CCApplication.getInstance().setLoginResult(loginResult);
		   LoginEmob();
		   afterLogin();
		}
			
	}
	
	/**
	 * 取回本地化信息后匹配跳转
	 */
	private void afterLogin(){
		LoginResult result = CCApplication.getInstance().getLoginResult();
//		存放登陆后的用户信息等
		if("1".equals(result.getRoleCode())){
			if (!SessionStore.getInstance(context).saveParentInfo(result.getUserId(),"",
					result.getSessionId(),result.getPhoto())) {
				ToastUtil.show("本地化用户信息失败，请检查存储空间是否已满！ ");
			}
			goParentsHome();
		}else if("0".equals(result.getRoleCode())){
			if (!SessionStore.getInstance(context).saveTeacherInfo(result.getUserId(),"",result.getTeacherClassID(),
					result.getSessionId(),result.getPhoto())) {
				ToastUtil.show("本地化用户信息失败，请检查存储空间是否已满！ ");
			}
			goTeacherHome();
		}
	}
	
	
	private void goParentsHome() {
		Intent intent = new Intent(context, ParentsMainActivity.class);
		context.startActivity(intent);
	}

	private void goTeacherHome() {
		Intent intent = new Intent(context, TeacherMainActivity.class);
		context.startActivity(intent);
	}
	
	public void LoginEmob(){
		Intent intent = new Intent(context, ChatLoginService.class);
		context.startService(intent);
	}

}
