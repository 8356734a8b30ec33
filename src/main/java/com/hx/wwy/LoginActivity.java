/*
 * Runs the phone-number login screen. It checks the typed number and password and posts them to
 * the login endpoint. The reply arrives in onRequstComplete, which uses the shared action field to
 * pick either the login parser or the version-check parser. A successful login stores the
 * credentials and member JSON in CCApplication, may run a version check first, and then afterLogin
 * chooses the parent or teacher home screen from the role code. onResume repeats that routing
 * without a network login whenever a stored member exists and isLogout is false. A conflict extra
 * on the intent shows a one-time dialog that clears local preferences and contact tables.
 */
package com.hx.wwy;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.asynctask.HttpGetRequestAsyncTask;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.Contact;
import com.hx.wwy.bean.ContactList;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.StudentResult;
import com.hx.wwy.bean.VersionResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.service.ChatLoginService;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;
import com.hx.wwy.util.PreferenceUtils;
import com.hx.wwy.util.UpdateVer;
import com.hx.wwy.widget.TextFilter;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import fitScreen.ScreenInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,HttpRequestAsyncTaskListener{
	static String TAG = "http ret";
		
	private final String LOGIN_URL = "/login";
	private final String UPDATE_URL = "/versionUpdate";
	/**
	 * Stored in the inherited action field so onRequstComplete knows which parser the next reply
	 * belongs to.
	 */
	private final int ACTION_LOGIN = 0;
	private final int ACTION_UPDATE = 2;
	
	private Button login_button;
	private TextView forget_tv;
	private TextView register_tv;
	private ImageView loginactivity_name_et_delete;
	private ImageView loginactivity_pwd_et_delete;
	private EditText login_name_et;
	private EditText login_pwd_et;
	private LoginResult member;
	private RelativeLayout logo_ll;
	private String phoneNum;
	private String phonePwd;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_button:
				// Only the phone number is trimmed; the password is passed on exactly as typed,
				// spaces included.
				phoneNum = login_name_et.getText().toString().trim();
				phonePwd = login_pwd_et.getText().toString();
				login(phoneNum,phonePwd);
				break;
			case R.id.register_tv:
				newActivity(ChooseRoleActivity.class, null);
				break;
			case R.id.forget_tv:
				newActivity(ForgetPasswordActicity.class, null);
				break;
			case R.id.noaccount_login_btn:
				newActivity(NoAccountLoginActicity.class, null);
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This is called before super.onCreate, so the application is asked to finish its other
		// activities before this screen builds its views.
		CCApplication.getInstance().finishAllActivity();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initView();
		fitLType();
		initEvents();
	}

	/**
	 * Pushes the logo block down on larger screen types: above 900 the top margin grows by 200,
	 * above 700 by 100, and otherwise it is left alone. For example, a type of 800 fails the first
	 * test and adds 100. setMargins also sets the left, right and bottom margins to 0.
	 */
	private void fitLType() {
		float screenTypeSize = ScreenInfo.GetScreenSizeType(this); //获取屏幕类型
        Log.d(TAG, "screen is size " + screenTypeSize);
        
        if (screenTypeSize > 900) {
        	RelativeLayout.LayoutParams mll = (RelativeLayout.LayoutParams) logo_ll.getLayoutParams();
       		mll.setMargins(0, mll.topMargin+200, 0, 0);
        }
        else if (screenTypeSize > 700) {
        	RelativeLayout.LayoutParams mll = (RelativeLayout.LayoutParams) logo_ll.getLayoutParams();
       		mll.setMargins(0, mll.topMargin+100, 0, 0);
        }
	}

	@Override
	protected void initView() {
		logo_ll = (RelativeLayout)findViewById(R.id.logo_ll);
		login_button = (Button) findViewById(R.id.login_button);

		forget_tv = (TextView) findViewById(R.id.forget_tv);
		register_tv = (TextView) findViewById(R.id.register_tv);

		login_name_et = (EditText) findViewById(R.id.login_name_et);
		login_pwd_et = (EditText) findViewById(R.id.login_pwd_et);
		loginactivity_name_et_delete = (ImageView) findViewById(R.id.loginactivity_name_et_delete);
		loginactivity_pwd_et_delete = (ImageView) findViewById(R.id.loginactivity_pwd_et_delete);
		
		
		// Each field gets its own TextFilter tied to its own delete icon, so the two clear buttons
		// work independently.
		TextFilter filter2 = new TextFilter();
		//监听EdiText添加输入文本的变化监听 
		   login_name_et.addTextChangedListener(filter2);
		//点击EditText中的删除按钮 将EditText中所有内容都清楚 
		 filter2.setEditeTextClearListener(login_name_et, loginactivity_name_et_delete); 
		
		TextFilter filter = new TextFilter();
		//监听EdiText添加输入文本的变化监听 
		    login_pwd_et.addTextChangedListener(filter);
		//点击EditText中的删除按钮 将EditText中所有内容都清楚 
		 filter.setEditeTextClearListener(login_pwd_et, loginactivity_pwd_et_delete); 
	}
	
	public void savaPhoneNumAndPwd() {
		CCApplication.getInstance().setUid(phoneNum);
		CCApplication.getInstance().setPwd(phonePwd);
	}
	
	private void httpRequestForLogin(String userID, String userPwd) {
		// The password goes into the request only in the form returned by DataUtil.getBase64; the
		// phone number is sent unchanged.
		String pwdBase64 = DataUtil.getBase64(userPwd);
		
		JSONObject json = new JSONObject();
		// A JSONException is only logged, so the request is still sent with whatever fields were
		// added before it.
		try {
			json.put("loginName", userID);
			json.put("password", pwdBase64);
			json.put("clientId", deviceId);
			json.put("mobileType", "ANDROID");
			json.put("version", String.valueOf(getVersion()));
			json.put("deviceTokens", getUmengToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Set before execute so the reply is routed to parseLoginData. One field serves both
		// requests, so a later request overwrites it for any reply still pending.
		action = ACTION_LOGIN;
		new HttpPostRequestAsyncTask(json, this, this)
		.execute(LOGIN_URL);
	}
	
	private void httpRequestForUpdate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", getUserId());
		map.put("sessionId", getSessionId());
		map.put("clientId", deviceId);
		map.put("versionType", "ANDROID");
		map.put("versionNumber", String.valueOf(getVersion()));
		
		// Routes the reply to parseUpdateData.
		action = ACTION_UPDATE;
		new HttpGetRequestAsyncTask(map, this, this)
				.execute(UPDATE_URL);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void initEvents() {
		login_button.setOnClickListener(this);

		forget_tv.setOnClickListener(this);
		register_tv.setOnClickListener(this);
		findViewById(R.id.noaccount_login_btn).setOnClickListener(this);
		
		//禁止输入框编辑里面长按有框
		login_pwd_et.setLongClickable(false);
		// Long press is disabled and every action-mode callback returns false, so no selection or
		// copy-paste menu can open on the password field.
		login_pwd_et.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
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
	
	/**
	 * 登陆方法
	 * @param userName
	 * @param pwd
	 */
	private void login(String userName,String pwd){
		// Checks run in order and stop at the first failure: empty number, then empty password,
		// then number format. Only input that passes all three reaches the network.
		if(DataUtil.isNull(userName)){
			DataUtil.getToast("请输入手机号码");
			login_name_et.requestFocus();
		}else if(DataUtil.isNull(pwd)){
			DataUtil.getToast("请输入密码");
			login_pwd_et.requestFocus();
		}else if(!DataUtil.checkPhone(userName)){
			DataUtil.getToast("请输入正确的手机号码");
		}else{
		    httpRequestForLogin(userName, pwd);
		}
	}
	
	private void parseLoginData(String data) {
		member = JsonUtils.fromJson(data,LoginResult.class);
		// 100 is the only result code treated as success. Any other code clears the password from
		// the field, from this activity and from CCApplication, then shows the server's
		// resultInfo.
		if (member.getResultCode() != 100) { //登录失败
			phonePwd = "";
			CCApplication.getInstance().setPwd("");
			login_pwd_et.setText("");
			login_pwd_et.requestFocus();
			DataUtil.getToast(member.getResultInfo());
		} else { //登录成功
			savaPhoneNumAndPwd();
			CCApplication.isLogout = false;
			// The raw reply JSON is stored as member info, which onResume later reads back to skip
			// a fresh login.
			CCApplication.getInstance().setMemberInfo(data);
			// updateFlag must be a numeric string, because Integer.valueOf throws on anything
			// else. A value of 1 runs a version check before navigating; any other number starts
			// the chat service and navigates directly.
			if(Integer.valueOf(member.getUpdateFlag()).intValue() == 1){
				httpRequestForUpdate();
			} else {
				LoginEmob();
				afterLogin();
			}
		}
	}
	
	
	private void parseUpdateData(String data) {
		Log.d(TAG, "http ret is: "+data);
		VersionResult ret =JsonUtils.fromJson(data,VersionResult.class);
		Log.d(TAG, "http ret is "+ret.getResultCode());
		// Result code 0 resets the stored member's update flag to "0", so a later onResume goes
		// straight to afterLogin; this branch navigates without starting the chat service.
		if(ret.getResultCode() == 0){
			 // This local member hides the field; afterLogin still reads the field that was set
			 // during login or onResume.
			 LoginResult member = CCApplication.getInstance().getMemberInfo();//调整更新标志位
			 member.setUpdateFlag("0");
			 CCApplication.getInstance().setMember(member);
			 afterLogin();
		} else if("1".equals(ret.getUpdateFlag())){
			UpdateVer uv = new UpdateVer(ret,this);
			uv.checkVer();
		} else {
			LoginEmob();
			afterLogin();
		}
	}
	
	/**
	 * 登录成功之后的操作
	 */
	private void afterLogin(){
		// Role code "1" takes the parent path; every other value, null included, takes the teacher
		// path.
		String userType = member.getRoleCode();
		if ("1".equals(userType)) {

			// 判断如果关联多个孩子，则跳至孩子选择界面
				if (member.getStudentList().size() > 1) {
					if (getChildId().equals("")) {
						// 如果没有选择过孩子，那么跳转到孩子选择界面
						CCApplication.isLogout = false;
						newActivity(ChooseChildActivity.class, null);
					} else {
						goParentsHome();
					}
				} else {
					// The single-student path expects a non-empty list, because get(0) throws on
					// an empty one. The parent is saved with that student's id and "0" as class
					// id. A false return only shows a toast, and navigation still goes ahead.
					if (!PreferenceUtils.getInstance(this).commitUser(
							member.getUserId(),
							member.getStudentList().get(0).getStudentId(), "0",
							member.getSessionId(), member.getPhoto())) {
						DataUtil.getToast("本地化用户信息失败，请检查存储空间是否已满！ ");
					}
					// 将班级信息保存
					PreferenceUtils.getInstance(this).setChooseChildClassId(
							member.getStudentList().get(0).getClassesId());
					// 将年级信息保存
					PreferenceUtils.getInstance(this).saveChooseGradeId(
							member.getStudentList().get(0).getGradeId());
					goParentsHome();
				}
			
		} else {
			// Teachers are saved with "0" as student id and their own class id, the reverse of the
			// parent call.
			if (!PreferenceUtils
					.getInstance(this)
					.commitUser(member.getUserId(), "0",
							member.getTeacherClassID(),
							member.getSessionId(), member.getPhoto())) {
				DataUtil.getToast("本地化用户信息失败，请检查存储空间是否已满！ ");
			}
			goTeacherHome();
		}
	}
	
	private void goParentsHome() {
		// The home screen is started and this screen finished, so Back does not return to login.
		newActivity(ParentsMainActivity.class, null);
		
		// 跳转到主界面
		finish();	
	}
	
	private void goTeacherHome() {
		newActivity(TeacherMainActivity.class, null);
		
		// 跳转到主界面
		finish();
	}
	
	public void goRegister(View view) {
	}
	
	/**
	 * 登录服务端聊天模块
	 */
	public void LoginEmob(){
		//启动登陆服务
		Intent intent = new Intent(this, ChatLoginService.class);
		startService(intent);
	}
	
	private android.app.AlertDialog.Builder conflictBuilder;
	private boolean isConflictDialogShow;
	
	private void showConflictDialog() {
		// This flag is set before the dialog is built and never cleared in this class. The dialog
		// therefore appears at most once per instance, even though both onNewIntent and onResume
		// check for it.
		isConflictDialogShow = true;

		// Exceptions while building or showing the dialog are swallowed, and the flag stays set.
		try {
			if (conflictBuilder == null) {
				conflictBuilder = new android.app.AlertDialog.Builder(this);
			}
			conflictBuilder.setTitle("下线通知");
			conflictBuilder.setMessage(R.string.connect_conflict);
			conflictBuilder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearDb();
							dialog.dismiss();
							conflictBuilder = null;
						}
					});
			// The dialog cannot be cancelled, so the only way out is the OK button, which runs
			// clearDb.
			conflictBuilder.setCancelable(false);
			conflictBuilder.create().show();
		} catch (Exception e) {
		}
	}
	
	private void clearDb() {
		// Preferences are cleared first, so they are gone even if deleting the tables fails; a
		// DbException is only logged.
		PreferenceUtils.getInstance(this).clearPreference(this);
		
		// 创建DbUtils对象  
		DbUtils dbUtils = DbUtils.create(this);  
		
		// 删除联系人和联系人消息数据
		try {
			dbUtils.deleteAll(Contact.class);  
			dbUtils.deleteAll(ContactList.class);   
		} catch (DbException e) {
			e.printStackTrace();
		}  
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the new extras visible to getIntent, which onResume reads again after
		// this call; the isConflictDialogShow check stops the dialog from being shown twice.
		setIntent(intent);
		if (getIntent().getBooleanExtra("conflict", false) && !isConflictDialogShow) {
			showConflictDialog();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		phoneNum = CCApplication.getInstance().getUid();
		phonePwd = CCApplication.getInstance().getPwd();
		// The fields are refilled only when both the stored number and the stored password are
		// non-null.
		if (phoneNum != null && phonePwd != null) {
			login_name_et.setText(phoneNum);
			login_pwd_et.setText(phonePwd);
		}
		
		member = CCApplication.getInstance().getMemberInfo();
		// A stored member with isLogout false resumes the post-login flow without a login request:
		// updateFlag "1" starts a version check, and "0" goes straight to afterLogin. This runs on
		// every resume.
		if(member!=null && CCApplication.isLogout == false){
			Log.e("LoginActivity", "member != null");
			if(Integer.valueOf(member.getUpdateFlag()).intValue() == 1){
				Log.e("LoginActivity", "updateFlag == 1");
				httpRequestForUpdate();
			} else {
				Log.e("LoginActivity", "afterLogin");
				afterLogin();
			}
		}
		
		if (getIntent().getBooleanExtra("conflict", false) && !isConflictDialogShow) {
			showConflictDialog();
		}
	}

	@Override
	public void onRequstComplete(String result) {
		switch (action) {
		case ACTION_LOGIN:
			parseLoginData(result);
			break;
		case ACTION_UPDATE:
			parseUpdateData(result);
			break;
		// An unrecognised action is parsed as a login reply.
		default:
			parseLoginData(result);
			break;
		}
	}
	@Override
	public void onRequstCancelled() {
		
	}
}
