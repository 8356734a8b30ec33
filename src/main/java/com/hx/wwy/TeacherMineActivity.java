/*
 * Shows the signed-in teacher's own page: photo, name, points and verification state, all read
 * from the member info held by CCApplication, plus rows that open the profile, points ranking,
 * invite, password and settings screens. onCreate binds views and then listeners, while onResume
 * reloads the shown data each time the screen comes forward, so changes made on other screens
 * appear on return. The exit button asks for confirmation. It then sends a logout request, empties
 * the local contact tables, ends the app session, closes every activity and opens the login
 * screen.
 */
package com.hx.wwy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.asynctask.HttpPostRequestBackGroundAsyncTask;
import com.hx.wwy.bean.Contact;
import com.hx.wwy.bean.ContactList;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.widget.RoundImageView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherMineActivity extends BaseActivity implements View.OnClickListener, HttpRequestAsyncTaskListener {

	private RelativeLayout teacher_personal_icon_rl;
	private RoundImageView teacher_personal_icon;
	private TextView teacher_personal_name_tv;
	private TextView teacher_personal_school_tv;
	private TextView teacher_mine_integral_tv;
	private RelativeLayout teacher_mine_set_rl;
	private RelativeLayout teacher_mine_password_rl;
	private RelativeLayout teacher_mine_friend_rl;
	private RelativeLayout teacher_mine_integral_rl;

	private Button teacher_my_information_exit_btn;
	/**
	 * Image options for the round profile photo, rebuilt on every initData call.
	 */
	private DisplayImageOptions options;

	private TextView teacher_personal_ident_tv;
	
	/**
	 * Request code for the verification screen; onActivityResult acts only on this code together
	 * with RESULT_OK.
	 */
	private final int IDENTIFICATION_FORRESULT = 15132;
	
	/**
	 * Relative path handed to HttpPostRequestBackGroundAsyncTask for the logout call.
	 */
	private final String LOGOUT_URL = "/logOut";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_my_firstpage);
		// Views must be looked up before initEvents attaches listeners to them; initData runs
		// later, in onResume.
		initView();
		initEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only at creation, so name, points and verification state
		// follow any change made on a screen opened from here.
		initData();
	}

	protected void initEvents() {
		super.initEvents();
		teacher_personal_ident_tv.setOnClickListener(this);
		teacher_personal_icon_rl.setOnClickListener(this);
		teacher_mine_set_rl.setOnClickListener(this);
		teacher_mine_password_rl.setOnClickListener(this);
		teacher_mine_friend_rl.setOnClickListener(this);
		teacher_mine_integral_rl.setOnClickListener(this);
		teacher_my_information_exit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.teacher_personal_icon_rl:// 个人资料设置
			// initData turns this row's clicks off in the unverified branch and back on in the
			// pending one.
			newActivity(TeacherPersonalActivity.class, null);
			break;
		case R.id.teacher_mine_integral_rl:// 积分排名

			newActivity(IntegralActivity.class, null);
			break;
		case R.id.teacher_mine_friend_rl:// 邀请好友

			newActivity(InviteActivity.class, null);
			break;
		case R.id.teacher_mine_password_rl:// 修改密码

			newActivity(ModifyPasswordActivity.class, null);
			break;
		case R.id.teacher_mine_set_rl:// 设置
			newActivity(SettingActivity.class, null);
			break;
		case R.id.teacher_my_information_exit_btn:// 退出
			// The dialog is made non-cancelable below, so only one of its two buttons closes it.
			Dialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("退出登录则无法接收消息，您确定要退出吗？")
					.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The request body is built here, before CCApplication's logout runs,
							// so it carries the user and session ids as they stand at this point;
							// the reply goes to onRequstComplete, which ignores it.
							httpForLogout();
							dialog.dismiss();
							// Removes every stored Contact and ContactList row; a database error
							// is only printed and logout carries on.
							clearDb();
							CCApplication.getInstance().logout();
							// All open activities are closed before the login screen starts, so
							// back navigation cannot return into the logged-out session.
							CCApplication.getInstance().finishAllActivity();
							newActivity(LoginActivity.class, null);
						}
					}).setNegativeButton("暂不退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create();
			dialog.setCancelable(false);
			dialog.show();
			break;
		case R.id.teacher_personal_ident_tv:// 去认证
			Intent intent = new Intent(this, IdentificationActivity.class);
			// The result comes back to onActivityResult under IDENTIFICATION_FORRESULT.
			startActivityForResult(intent, IDENTIFICATION_FORRESULT);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IDENTIFICATION_FORRESULT:
				String textcontent = data.getExtras().getString("result");
				
				if("1".equals(textcontent)){
					// A "1" result closes this screen; any other value keeps it, and the onResume
					// that follows redraws the verification state.
					finish();
				}
				
				break;

			default:
				break;
			}
		}
	}

	private void clearDb() {
		DbUtils dbUtils = DbUtils.create(this);
		try {
			dbUtils.deleteAll(Contact.class);
			dbUtils.deleteAll(ContactList.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		title_tv.setText("我的");
		// Empty URI, load failure and loading all show defaulticon; RGB_565 uses 2 bytes per pixel
		// against 4 for ARGB_8888, and the photo fades in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.defaulticon)
				.showImageOnFail(R.drawable.defaulticon).resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.defaulticon).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		LoginResult mUserDetailResult = CCApplication.getInstance().getMemberInfo();
		// The photo URL comes from the cached member info, and ImageLoader fills the round view
		// asynchronously.
		ImageLoader.getInstance().displayImage(mUserDetailResult.getPhoto(), teacher_personal_icon, options);
		teacher_personal_name_tv.setText(mUserDetailResult.getUserName());
		// The unit 分 is appended to the points, so 120 is shown as "120分".
		teacher_mine_integral_tv.setText(mUserDetailResult.getPoints() + "分");

		// Status "1" means verified: the prompt is hidden with INVISIBLE, which keeps its layout
		// space, and the school name is shown.
		if ("1".equals(CCApplication.getInstance().getMemberInfo().getRegisterStatus())) {// 认证成功
			teacher_personal_ident_tv.setVisibility(View.INVISIBLE);
			teacher_personal_school_tv.setText(mUserDetailResult.getSchoolName());
		} else if ("2".equals(CCApplication.getInstance().getMemberInfo().getRegisterStatus())) {
			teacher_personal_ident_tv.setVisibility(View.VISIBLE);
			teacher_personal_ident_tv.setText("认证中");
			teacher_personal_ident_tv.setClickable(false);
			teacher_personal_icon_rl.setClickable(true);
			teacher_personal_school_tv.setText("");

		} else {
			// Any other status, null included, shows the tappable verify prompt and blocks the
			// profile row; the school text is blanked in both non-verified cases.
			teacher_personal_ident_tv.setVisibility(View.VISIBLE);
			teacher_personal_ident_tv.setText("去认证");
			teacher_personal_ident_tv.setClickable(true);
			teacher_personal_icon_rl.setClickable(false);
			teacher_personal_school_tv.setText("");
		}

	}

	@Override
	protected void initView() {
		super.initView();
		teacher_personal_icon_rl = (RelativeLayout) findViewById(R.id.teacher_personal_icon_rl);
		teacher_personal_icon = (RoundImageView) findViewById(R.id.teacher_personal_icon);
		teacher_personal_name_tv = (TextView) findViewById(R.id.teacher_personal_name_tv);
		teacher_mine_integral_tv = (TextView) findViewById(R.id.teacher_mine_integral_tv);
		teacher_personal_school_tv = (TextView) findViewById(R.id.teacher_personal_school_tv);
		teacher_mine_set_rl = (RelativeLayout) findViewById(R.id.teacher_mine_set_rl);
		teacher_mine_password_rl = (RelativeLayout) findViewById(R.id.teacher_mine_password_rl);
		teacher_mine_friend_rl = (RelativeLayout) findViewById(R.id.teacher_mine_friend_rl);
		teacher_mine_integral_rl = (RelativeLayout) findViewById(R.id.teacher_mine_integral_rl);
		teacher_my_information_exit_btn = (Button) findViewById(R.id.teacher_my_information_exit_btn);
		teacher_personal_ident_tv = (TextView) findViewById(R.id.teacher_personal_ident_tv);
	}

	@Override
	public void onRequstComplete(String result) {
		
	}

	@Override
	public void onRequstCancelled() {
	}

	private void httpForLogout() {
		JSONObject json = new JSONObject();
		try {
			// A JSONException only prints its trace; the request is still sent with whatever
			// fields were already put.
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("clientId", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Uses the background variant of the POST task; its reply and cancellation arrive at this
		// activity's listener callbacks.
		new HttpPostRequestBackGroundAsyncTask(json, this, this).execute(LOGOUT_URL);
	}
}
