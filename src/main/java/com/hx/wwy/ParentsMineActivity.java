/*
 * Shows the signed-in parent's profile and children, and opens the related screens. Each onResume
 * rebuilds the header and the child list from the member info held by CCApplication, so changes
 * made in other screens show on return. Adding a child raises the application's add-child flag and
 * starts the register screen for a result. On RESULT_OK the flag is lowered, the returned child is
 * appended to the shared student list and the adapter is refreshed. Logging out posts a background
 * request, empties the two contact tables, clears application state and opens the login screen.
 */
package com.hx.wwy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.adapter.MineChildAdapter;
import com.hx.wwy.asynctask.HttpPostRequestBackGroundAsyncTask;
import com.hx.wwy.bean.Contact;
import com.hx.wwy.bean.ContactList;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.StudentResult;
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

/**
 * 
 * @ClassName ParentsMineActivity
 * @description 家长我的个人信息页面
 * 
 */
public class ParentsMineActivity extends BaseActivity implements
		View.OnClickListener, HttpRequestAsyncTaskListener {
	private RelativeLayout teacher_personal_icon_rl;
	private RoundImageView teacher_personal_icon;
	private TextView teacher_personal_name_tv, teacher_mine_integral_tv;
	private RelativeLayout teacher_mine_set_rl, teacher_mine_password_rl,
			teacher_mine_friend_rl, teacher_mine_integral_rl;
	private ImageView teacher_mine_addchild;
	private ListView parents_mine_childlist;
	private Button teacher_my_information_exit_btn;

	/**
	 * Request code that ties the register screen's result back to onActivityResult; results with
	 * any other request code are ignored there.
	 */
	private final int ADDCHILD_FORRESULT = 200;

	/**
	 * Last child received from the register screen; it keeps its previous value when a result
	 * carries no extras.
	 */
	private StudentResult mStudentResult;
	/**
	 * Recreated on every resume from the member's student list; onActivityResult calls
	 * notifyDataSetChanged on it after appending a child.
	 */
	private MineChildAdapter mMineChildAdapter;

	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parents_mine_activity);
		initView();
		initEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData runs on every resume rather than once in onCreate, so the photo, name, points
		// and children are read again each time this screen comes back to the front.
		initData();
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		teacher_personal_icon_rl.setOnClickListener(this);
		teacher_mine_set_rl.setOnClickListener(this);
		teacher_mine_password_rl.setOnClickListener(this);
		teacher_mine_friend_rl.setOnClickListener(this);
		teacher_mine_integral_rl.setOnClickListener(this);
		teacher_mine_addchild.setOnClickListener(this);

		// Taps on rows of the child list are accepted but do nothing.
		parents_mine_childlist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
		teacher_my_information_exit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.teacher_personal_icon_rl:
			newActivity(ParentsPersonalActivity.class, null);
			break;
		case R.id.teacher_mine_addchild:
			// The add-child flag is raised before the register screen opens and is lowered in
			// onActivityResult, but only when that screen returns RESULT_OK.
			CCApplication.getInstance().setAddChild(true);
			Intent intent = new Intent(this, ParentsRegisterActivity.class);
			startActivityForResult(intent, ADDCHILD_FORRESULT);
			break;
		case R.id.teacher_mine_integral_rl:
			newActivity(IntegralActivity.class, null);
			break;
		case R.id.teacher_mine_friend_rl:
			newActivity(InviteActivity.class, null);
			break;
		case R.id.teacher_mine_password_rl:
			newActivity(ModifyPasswordActivity.class, null);
			break;
		case R.id.teacher_mine_set_rl:
			newActivity(SettingActivity.class, null);
			break;
		case R.id.teacher_my_information_exit_btn:
			// Logout needs confirmation, and setCancelable(false) below means only one of the two
			// buttons can close the dialog, not back or a tap outside it.
			Dialog dialog = new android.app.AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("退出登录则无法接收消息，您确定要退出吗？")
					.setPositiveButton("确定退出",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The request body is filled from the user, session and device
									// ids here, before CCApplication.logout() runs further down;
									// the post itself runs in the background and its reply is not
									// read.
									httpForLogout();
									dialog.dismiss();
									DbUtils db = DbUtils
											.create(ParentsMineActivity.this);
									// Cached contact lists and contacts are deleted; a database
									// error is only printed, and the logout carries on.
									try {
										db.deleteAll(ContactList.class);
										db.deleteAll(Contact.class);
									} catch (DbException e) {
										e.printStackTrace();
									}

									// Application state is cleared and the tracked activities are
									// finished before the login screen is started.
									CCApplication.getInstance().logout();
									CCApplication.getInstance()
											.finishAllActivity();
									newActivity(LoginActivity.class, null);
								}
							})
					.setNegativeButton("暂不退出",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
			dialog.setCancelable(false);
			dialog.show();
			break;

		default:
			break;
		}
	}

	private final String LOGOUT_URL = "/logOut";

	/**
	 * Posts userId, sessionId and clientId to the logout path; a JSONException is printed, and the
	 * request is still sent with whichever fields were set.
	 */
	private void httpForLogout() {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("clientId", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpPostRequestBackGroundAsyncTask(json, this, this).execute(LOGOUT_URL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result changes nothing, so the add-child flag stays raised.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADDCHILD_FORRESULT:
				CCApplication.getInstance().setAddChild(false);
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					mStudentResult = (StudentResult) bundle
							.getSerializable("studentResult");
				}
				// The child is appended to the member's student list, and the member is stored
				// again through setMember so the application keeps the updated list.
				CCApplication.getInstance().getMemberInfo().getStudentList()
						.add(mStudentResult);
				CCApplication.getInstance().setMember(
						CCApplication.getInstance().getMemberInfo());
				mMineChildAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private void initData() {
		title_tv.setText("我的");
		// The default icon is shown while loading, for an empty URI and on failure; bitmaps are
		// cached in memory and on disc as RGB_565 and fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaulticon)
				.showImageOnFail(R.drawable.defaulticon)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.defaulticon)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		LoginResult mUserDetailResult = CCApplication.getInstance()
				.getMemberInfo();
		ImageLoader.getInstance().displayImage(mUserDetailResult.getPhoto(),
				teacher_personal_icon, options);
		teacher_personal_name_tv.setText(mUserDetailResult.getUserName());
		// Points are shown with the 分 suffix, so 120 becomes 120分.
		teacher_mine_integral_tv.setText(mUserDetailResult.getPoints() + "分");
		mMineChildAdapter = new MineChildAdapter(this, CCApplication
				.getInstance().getMemberInfo().getStudentList());
		parents_mine_childlist.setAdapter(mMineChildAdapter);
	}

	@Override
	protected void initView() {
		super.initView();
		teacher_personal_icon_rl = (RelativeLayout) findViewById(R.id.teacher_personal_icon_rl);
		teacher_personal_icon = (RoundImageView) findViewById(R.id.teacher_personal_icon);
		teacher_personal_name_tv = (TextView) findViewById(R.id.teacher_personal_name_tv);
		teacher_mine_integral_tv = (TextView) findViewById(R.id.teacher_mine_integral_tv);
		teacher_mine_set_rl = (RelativeLayout) findViewById(R.id.teacher_mine_set_rl);
		teacher_mine_password_rl = (RelativeLayout) findViewById(R.id.teacher_mine_password_rl);
		teacher_mine_friend_rl = (RelativeLayout) findViewById(R.id.teacher_mine_friend_rl);
		teacher_mine_integral_rl = (RelativeLayout) findViewById(R.id.teacher_mine_integral_rl);
		teacher_mine_addchild = (ImageView) findViewById(R.id.teacher_mine_addchild);
		parents_mine_childlist = (ListView) findViewById(R.id.parents_mine_childlist);
		teacher_my_information_exit_btn = (Button) findViewById(R.id.teacher_my_information_exit_btn);
	}

	/**
	 * Neither the logout reply nor a cancellation is handled; logout goes ahead whatever the
	 * server answers.
	 */
	@Override
	public void onRequstComplete(String result) {

	}

	@Override
	public void onRequstCancelled() {

	}

}
