/*
 * Shows a teacher's profile and lets the teacher replace their avatar. On create it fills the
 * views from the member info cached in CCApplication, then posts /getUserDetail and refreshes the
 * views from the reply. Tapping the avatar row opens SelectImageActivity. The first chosen path is
 * uploaded by ImageUploadAsyncTask, the address in the upload reply is posted to /modifyPhoto, and
 * on success the new photo is stored in CCApplication and shown. Both posts report to the single
 * onRequstComplete, so the inherited action field must be set before each request is executed to
 * pick the parser for the reply.
 */
package com.hx.wwy;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.asynctask.ImageUploadAsyncTask;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.ModifyPhotoResult;
import com.hx.wwy.bean.UserDetailResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.listener.ImageUploadAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;
import com.hx.wwy.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherPersonalActivity extends BaseActivity implements
		HttpRequestAsyncTaskListener, View.OnClickListener,
		ImageUploadAsyncTaskListener {
	/** 根据用户id获取用户详情 */
	private final int ACTION_GETUSERDETAIL = 100;
	/** 修改用户头像 */
	private final int ACTION_MODIFYPHOTO = 200;

	/**
	 * Paths passed to HttpPostRequestAsyncTask.execute; each is paired with the action code set
	 * just before its request.
	 */
	private final String GETUSERDETAIL = "/getUserDetail";
	private final String MODIFYPHOTO = "/modifyPhoto";

	private RelativeLayout teacher_personal_icon_rl;
	private RoundImageView teacher_personal_icon;
	private TextView teacher_personal_name_tv;
	private TextView teacher_personal_identif_tv;
	private ImageView teacher_personal_identif_corner;
	private TextView teacher_personal_phone_tv;
	private TextView teacher_personal_area_tv;
	private TextView teacher_personal_school_tv;
	private TextView teacher_personal_subject_tv;

	/**
	 * Built once in initData and reused for every avatar load, so initData must run before any
	 * display call that uses it.
	 */
	private DisplayImageOptions options;

	/**
	 * Request code for SelectImageActivity; onActivityResult acts on it only when the result is
	 * RESULT_OK.
	 */
	private final int SELECT_IMAGE_FORRESULT = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come before initData, which writes into the views. The detail request goes
		// last so its reply overwrites the cached values shown first.
		setContentView(R.layout.teacher_personal_activity);
		initView();
		initData();
		initEvents();
		requestForDetail();
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		teacher_personal_icon_rl.setOnClickListener(this);
	}

	/**
	 * A cancelled or failed pick (anything but RESULT_OK) is ignored, leaving the current avatar
	 * in place.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_IMAGE_FORRESULT:
				getPhotos(data);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Although up to 5 images may be selected, only the first path in the "pic_paths" list is
	 * uploaded. An empty list returns before any request or dialog is created.
	 */
	private void getPhotos(Intent data) {
		ArrayList<String> picPaths = data.getExtras().getStringArrayList(
				"pic_paths");
		if (picPaths.size() != 0)
			imagePath = picPaths.get(0).toString();
		else
			return;
		// userId, clientId and sessionId identify the session, files carries the local path to
		// send, and busiCode "avatar" tags the upload.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", getUserId());
		paramsMap.put("clientId", deviceId);
		paramsMap.put("sessionId", getSessionId());
		paramsMap.put("files", imagePath);
		paramsMap.put("busiCode", "avatar");
		final ImageUploadAsyncTask imagepost = new ImageUploadAsyncTask(this,
				paramsMap, this);
		imagepost.execute();
		// The dialog is created after the task starts. Touching outside does not close it, but
		// cancelling it, for example with the back key, cancels the upload with interruption.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(true);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				imagepost.cancel(true);
			}
		});
		pd.show();
		// The custom layout is set after show() so it replaces the view the dialog builds when it
		// is first shown; the transparent background leaves only the bar visible.
		pd.setContentView(R.layout.progress_bar);
		pd.getWindow().setGravity(Gravity.CENTER);
		pd.getWindow().setBackgroundDrawableResource(R.color.transparent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.teacher_personal_icon_rl:
			Intent intent = new Intent(TeacherPersonalActivity.this,
					SelectImageActivity.class);
			// Passes 5 as the selection limit, but getPhotos uses only the first path returned.
			intent.putExtra("imageNum", 5);
			startActivityForResult(intent, SELECT_IMAGE_FORRESULT);
			break;
		default:
			break;
		}
	}

	/**
	 * 请求用户信息
	 */
	private void requestForDetail() {
		JSONObject params = new JSONObject();
		// A JSONException from put is only printed, so the request is still sent with whatever
		// keys were added before it.
		try {
			params.put("userId", getUserId());
			params.put("sessionId", getSessionId());
			params.put("clientId", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set before execute so onRequstComplete routes this reply to paraseDetail.
		action = ACTION_GETUSERDETAIL;
		new HttpPostRequestAsyncTask(params,
				TeacherPersonalActivity.this, this).execute(GETUSERDETAIL);
	}

	private void initData() {
		// 标题栏设置
		title_tv.setText("个人资料");
		// Every avatar load shows the default icon while loading, for an empty URI and on failure,
		// caches in memory and on disc, and fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaulticon)
				.showImageOnFail(R.drawable.defaulticon)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.defaulticon)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();

		// Cached login info gives the screen content at once while the detail request is in
		// flight.
		LoginResult memberInfo = CCApplication.getInstance()
				.getMemberInfo();
		ImageLoader.getInstance().displayImage(memberInfo.getPhoto(),
				teacher_personal_icon, options);
		teacher_personal_name_tv.setText(memberInfo.getUserName());
		teacher_personal_phone_tv.setText(memberInfo.getPhone());
		teacher_personal_area_tv.setText(memberInfo.getArea());
		teacher_personal_school_tv.setText(memberInfo.getSchoolName());
		teacher_personal_subject_tv.setText(memberInfo.getSubjectName());
		// Register status "1" hides the label, "2" shows 认证中, and any other value, including null,
		// shows 去认证; calling equals on the literal keeps a null status from throwing.
		if ("1".equals(memberInfo.getRegisterStatus())) { // 已认证
			teacher_personal_identif_tv.setVisibility(View.INVISIBLE);
		} else if ("2".equals(memberInfo.getRegisterStatus())) { // 认证中
			teacher_personal_identif_tv.setVisibility(View.VISIBLE);
			teacher_personal_identif_tv.setText("认证中");
		} else { // 去认证
			teacher_personal_identif_tv.setVisibility(View.VISIBLE);
			teacher_personal_identif_tv.setText("去认证");
		}
	}

	@Override
	protected void initView() {
		super.initView();
		teacher_personal_icon_rl = (RelativeLayout) findViewById(R.id.teacher_personal_icon_rl);
		teacher_personal_icon = (RoundImageView) findViewById(R.id.teacher_personal_icon);
		teacher_personal_name_tv = (TextView) findViewById(R.id.teacher_personal_name_tv);
		teacher_personal_identif_tv = (TextView) findViewById(R.id.teacher_personal_identif_tv);
		teacher_personal_identif_corner = (ImageView) findViewById(R.id.teacher_personal_identif_corner);
		teacher_personal_phone_tv = (TextView) findViewById(R.id.teacher_personal_phone_tv);
		teacher_personal_area_tv = (TextView) findViewById(R.id.teacher_personal_area_tv);
		teacher_personal_school_tv = (TextView) findViewById(R.id.teacher_personal_school_tv);
		teacher_personal_subject_tv = (TextView) findViewById(R.id.teacher_personal_subject_tv);
	}

	/**
	 * Dispatches on the last action set, so a reply is parsed as whichever request was started
	 * most recently. An unknown action is ignored.
	 */
	@Override
	public void onRequstComplete(String result) {
		switch (action) {
		case ACTION_GETUSERDETAIL:
			paraseDetail(result);
			break;
		case ACTION_MODIFYPHOTO:
			paraseModifyPhoto(result);
			break;
		default:
			break;
		}
	}

	/**
	 * 解析是否修改头像成功
	 * 
	 * @param result
	 */
	private void paraseModifyPhoto(String result) {
		ModifyPhotoResult mBaseBean = JsonUtils.fromJson(result,
				ModifyPhotoResult.class);
		// Any resultCode other than 100 shows a failure toast and keeps both the old avatar and
		// the cached icon.
		if (mBaseBean.getResultCode() != 100) {
			DataUtil.getToast("修改头像失败");
			return;
		}
		String userIcon = mBaseBean.getPhoto();
		// Storing the URL in CCApplication lets other screens read the new avatar. The empty
		// listener callbacks leave loading and failure display to the options' default icon.
		CCApplication.getInstance().setUserIcon(userIcon);
		ImageLoader.getInstance().displayImage(userIcon, teacher_personal_icon,
				options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		DataUtil.getToast("修改头像成功");
	}

	/**
	 * 解析获取的用户信息
	 * 
	 * @param result
	 */
	private void paraseDetail(String result) {
		UserDetailResult mUserDetailResult = JsonUtils.fromJson(result,
				UserDetailResult.class);
		// On failure the server's resultInfo is shown and the views keep the cached values written
		// by initData.
		if (mUserDetailResult.getResultCode() != 100) {
			DataUtil.getToast(mUserDetailResult.getResultInfo());
			return;
		}
		initViewData(mUserDetailResult);
	}

	/**
	 * 初始化控件值
	 */
	private void initViewData(UserDetailResult mUserDetailResult) {
		ImageLoader.getInstance().displayImage(mUserDetailResult.getPhoto(),
				teacher_personal_icon, options);
		teacher_personal_name_tv.setText(mUserDetailResult.getName());
		// Phone and registration status still come from the cached member info, not from the
		// detail reply. Only photo, name, area, school and subject are refreshed.
		teacher_personal_phone_tv.setText(CCApplication.getInstance()
				.getMemberInfo().getPhone());
		teacher_personal_area_tv.setText(mUserDetailResult.getArea());
		teacher_personal_school_tv.setText(mUserDetailResult.getSchoolName());
		teacher_personal_subject_tv.setText(mUserDetailResult.getSubjectName());
		if ("1".equals(CCApplication.getInstance().getMemberInfo()
				.getRegisterStatus())) { // 已认证
			teacher_personal_identif_tv.setVisibility(View.INVISIBLE);
		} else if ("2".equals(CCApplication.getInstance().getMemberInfo()
				.getRegisterStatus())) { // 认证中
			teacher_personal_identif_tv.setVisibility(View.VISIBLE);
			teacher_personal_identif_tv.setText("认证中");
		} else { // 去认证
			teacher_personal_identif_tv.setVisibility(View.VISIBLE);
			teacher_personal_identif_tv.setText("去认证");
		}
	}

	/**
	 * Cancelling either request closes the whole screen.
	 */
	@Override
	public void onRequstCancelled() {
		finish();
	}

	/**
	 * imagePath holds the path being uploaded. pd is the upload dialog, assigned in getPhotos and
	 * dismissed by both upload callbacks.
	 */
	private String imagePath = "";
	private ProgressDialog pd;

	@Override
	public void onImageUploadComplete(String result) {
		// A reply without the file's ["address"] (an error) fails the change.
		if (result.indexOf("[\"") < 0 || result.indexOf("\"]") < 0) {
			pd.dismiss();
			DataUtil.getToast("修改头像失败");
			return;
		}
		// Takes the text between the first [" and the first "]. For a reply x["ab"],
		// indexOf("[\"") is 1, so the start is 3; indexOf("\"]") is 5, and substring(3, 5) gives
		// ab.
		String photoUrl = result.substring(result.indexOf("[\"") + 2,
				result.indexOf("\"]"));
		JSONObject params = new JSONObject();
		try {
			params.put("userId", getUserId());
			params.put("sessionId", getSessionId());
			params.put("clientId", deviceId);
			params.put("photo", photoUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The action is set and the dialog dismissed before the /modifyPhoto post, whose reply
		// then goes to paraseModifyPhoto.
		action = ACTION_MODIFYPHOTO;
		pd.dismiss();
		new HttpPostRequestAsyncTask(params,
				TeacherPersonalActivity.this, this).execute(MODIFYPHOTO);
	}

	/**
	 * Only dismisses the dialog; no request is sent and the avatar stays unchanged.
	 */
	@Override
	public void onImageUploadCancelled() {
		pd.dismiss();
	}
}
