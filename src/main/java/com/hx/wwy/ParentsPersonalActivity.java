/*
 * Shows the signed-in parent's photo, name and phone along with a two-column grid of their
 * children, and lets the user replace the parent's or a child's photo. The screen is first filled
 * from the cached member info, then refreshed by a /getUserDetail request. Tapping the photo area
 * or a child opens SelectImageActivity for a result. The chosen image is uploaded, and the
 * returned server path is then posted to /modifyPhoto. The `type`, `childPosition` and `childId`
 * fields carry the chosen target across these asynchronous steps, and the inherited `action` field
 * tells onRequstComplete which reply has arrived.
 */
package com.hx.wwy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.adapter.PersonalInfoGvAdapter;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.asynctask.ImageUploadAsyncTask;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.ModifyPhotoResult;
import com.hx.wwy.bean.StudentResult;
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

public class ParentsPersonalActivity extends BaseActivity implements
		HttpRequestAsyncTaskListener, View.OnClickListener, ImageUploadAsyncTaskListener {

	private RoundImageView parents_personal_icon; 			// 头像
	private TextView parents_personal_name_tv; 				// 名字
	private TextView parents_personal_phone_tv; 			// 电话
	private RelativeLayout parents_personal_icon_rl; 		// 修改头像布局
	private PersonalInfoGvAdapter mPersonalInfoGvAdapter;	// 适配器
	private GridView personal_gv; 							// 孩子列表
	private ProgressDialog pd;

	/**
	 * Stored in the inherited `action` field just before a POST, so that onRequstComplete can tell
	 * which parser the reply belongs to.
	 */
	private final int ACTION_GETUSERDETAIL = 100; 			// 个人信息
	private final int ACTION_MODIFYPHOTO = 200; 			// 修改头像

	private final String GETUSERDETAIL = "/getUserDetail";  // 个人信息
	private final String MODIFYPHOTO = "/modifyPhoto"; 		// 修改头像

	/**
	 * Request code shared by the parent and child photo pickers; `type` is what tells the two
	 * apart once the result comes back.
	 */
	private final int SELECT_IMAGE_FORRESULT = 500; 		// 选择照片
	private final static int PARENTS_TYPE = 123; 			// 家长资料
	private final static int CHILD_TYPE = 456; 				// 孩子资料

	private DisplayImageOptions options; 					// 头像加载设置
	private String imagePath = ""; 							// 图片路径，用于上传
	/**
	 * Holds PARENTS_TYPE or CHILD_TYPE. It is set on tap and read twice later: once when building
	 * the /modifyPhoto body and again when applying the reply.
	 */
	private int type; 										// 区分是家长还是孩子
	/**
	 * Index into childList of the tapped child, used after a successful change to update that grid
	 * cell.
	 */
	private int childPosition; 								// 孩子角标
	private String childId = ""; 							// 孩子ID
	private ArrayList<StudentResult> childList; 			// 孩子列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parents_personal_activity);
		// The views must be looked up before initData and initEvents run, because both of them use
		// these fields.
		initView();
		initData();
		// 事件监听
		initEvents();
		// 根据sessionID请求个人信息
		requestForDetail();
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		parents_personal_icon_rl.setOnClickListener(this);
		personal_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ParentsPersonalActivity.this,
						SelectImageActivity.class);
				// The picker result only arrives after this handler returns, so the fields set
				// here, and the two set after startActivityForResult, are all in place before
				// onActivityResult reads them.
				childPosition = position;
				intent.putExtra("imageNum", 5);
				startActivityForResult(intent, SELECT_IMAGE_FORRESULT);
				childId = childList.get(position).getStudentId();
				type = CHILD_TYPE;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parents_personal_icon_rl:
			Intent intent = new Intent(this, SelectImageActivity.class);
			intent.putExtra("imageNum", 5);
			// Marks the upload as a parent photo change; childId keeps whatever an earlier child
			// tap left in it, but it is only sent for CHILD_TYPE.
			type = PARENTS_TYPE;
			startActivityForResult(intent, SELECT_IMAGE_FORRESULT);
			break;
		default:
			break;
		}
	}

	/**
	 * activity回调方法
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            返回码
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker returns a result code other than RESULT_OK and is ignored, so no
		// upload starts.
		if (resultCode == Activity.RESULT_OK) {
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
	 * 获取图片，提交图片
	 * 
	 * @param data
	 */
	private void getPhotos(Intent data) {
		Bundle extras = data.getExtras();
		ArrayList<String> picPaths = extras.getStringArrayList("pic_paths");
		// Only the first returned path is uploaded. An empty list leaves the screen unchanged and
		// shows no dialog.
		if (picPaths.size() != 0) {
			imagePath = picPaths.get(0).toString();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", getUserId());
			map.put("clientId", deviceId);
			map.put("sessionId", getSessionId());
			// The local file path goes under "files", and "busiCode" tags the upload as an avatar.
			map.put("files", imagePath);
			map.put("busiCode", "avatar");
			final ImageUploadAsyncTask imagepost = new ImageUploadAsyncTask(
					this, map, this);
			imagepost.execute();
			// Cancelling the dialog with the back key cancels the upload task, which then reports
			// through onImageUploadCancelled.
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
			// The custom layout is set after show() because a ProgressDialog builds its own
			// content while it is being shown, which would replace a layout set before that.
			pd.setContentView(R.layout.progress_bar);
			pd.getWindow().setGravity(Gravity.CENTER);
			pd.getWindow().setBackgroundDrawableResource(
					R.color.transparent);
		}
	}

	/**
	 * 获取个人信息
	 */
	private void requestForDetail() {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("clientId", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// `action` is set before execute so that the reply is routed to paraseDetail.
		action = ACTION_GETUSERDETAIL;
		new HttpPostRequestAsyncTask(json, this, this).execute(GETUSERDETAIL);
	}

	private void initData() {
		title_tv.setText("个人资料");
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaulticon)
				.showImageOnFail(R.drawable.defaulticon)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.defaulticon)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)) // 图片加载好后渐入的动画时间
				.build();
		// Fills the views from the cached login info so the screen has content before the
		// /getUserDetail reply arrives. The same student list feeds the grid and is indexed by
		// child taps.
		LoginResult memberInfo = CCApplication.getInstance()
				.getMemberInfo();
		childList = (ArrayList<StudentResult>) memberInfo
				.getStudentList();
		ImageLoader.getInstance().displayImage(memberInfo.getPhoto(),
				parents_personal_icon, options);
		parents_personal_name_tv.setText(memberInfo.getUserName());
		parents_personal_phone_tv.setText(memberInfo.getPhone());
		mPersonalInfoGvAdapter = new PersonalInfoGvAdapter(this, childList);
		personal_gv.setNumColumns(2);
		personal_gv.setAdapter(mPersonalInfoGvAdapter);
	}

	@Override
	protected void initView() {
		super.initView();
		parents_personal_icon_rl = (RelativeLayout) this
				.findViewById(R.id.parents_personal_icon_rl); // 图片修改区域
		parents_personal_icon = (RoundImageView) this
				.findViewById(R.id.parents_personal_icon); // 图片
		parents_personal_name_tv = (TextView) this
				.findViewById(R.id.parents_personal_name_tv); // 名字
		parents_personal_phone_tv = (TextView) this
				.findViewById(R.id.parents_personal_phone_tv); // 电话
		personal_gv = (GridView) this.findViewById(R.id.personal_gv); // 孩子列表
	}

	@Override
	public void onRequstComplete(String result) {
		// The reply is dispatched by the last value written to `action`. Each request sets it just
		// before it starts.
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
	 * 解析修改头像
	 * 
	 * @param result
	 */
	private void paraseModifyPhoto(String result) {
		ModifyPhotoResult mBaseBean = JsonUtils.fromJson(result,
				ModifyPhotoResult.class);
		// A resultCode of 100 counts as success; any other value only shows a failure toast.
		if (mBaseBean.getResultCode() != 100) {
			DataUtil.getToast("修改头像失败");
		} else {
			switch (type) {
			case PARENTS_TYPE:
				// Writes the new photo URL into the cached member info and passes that object back
				// to setMember, so that screens reading the cache see the change.
				String photo = mBaseBean.getPhoto();
				LoginResult memberInfo = CCApplication.getInstance()
						.getMemberInfo();
				memberInfo.setPhoto(photo);
				CCApplication.getInstance().setMember(
						CCApplication.getInstance().getMemberInfo());
				ImageLoader.getInstance().displayImage(photo,
						parents_personal_icon, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
				break;
			case CHILD_TYPE:
				// Updates the grid item at the recorded position for the redraw, and also updates
				// the cached member's student with the same ID.
				StudentResult child = childList.get(childPosition);
				String childPhoto = mBaseBean.getPhoto();
				child.setImageUrl(childPhoto);
				mPersonalInfoGvAdapter.notifyDataSetChanged();
				CCApplication.getInstance().getMemberInfo()
						.getStudentById(child.getStudentId())
						.setImageUrl(childPhoto);
				CCApplication.getInstance().setMember(
						CCApplication.getInstance().getMemberInfo());
				break;
			default:
				break;
			}
			DataUtil.getToast("修改头像成功");
		}
	}

	/**
	 * 解析个人信息
	 * 
	 * @param result
	 */
	private void paraseDetail(String result) {
		UserDetailResult mUserDetailResult = JsonUtils.fromJson(result,
				UserDetailResult.class);
		// When the request fails, the server's resultInfo text is shown and the cache-filled views
		// are left as they are.
		if (mUserDetailResult.getResultCode() != 100) {
			DataUtil.getToast(mUserDetailResult.getResultInfo());
		} else {
			initViewData(mUserDetailResult);
		}
	}

	/**
	 * 赋值
	 */
	private void initViewData(UserDetailResult mUserDetailResult) {
		ImageLoader.getInstance().displayImage(mUserDetailResult.getPhoto(),
				parents_personal_icon, options);
		parents_personal_name_tv.setText(mUserDetailResult.getName());
		// The phone number comes from the cached member info, not from the detail reply.
		parents_personal_phone_tv.setText(CCApplication.getInstance()
				.getMemberInfo().getPhone());
	}

	@Override
	public void onRequstCancelled() {
		// A cancelled request closes the screen.
		finish();
	}

	@Override
	public void onImageUploadComplete(String result) {
		// Takes the text between the first `["` and the first `"]`. For example,
		// `{"files":["a/b.jpg"]}` gives `a/b.jpg`. A reply without them (an error) fails the change.
		if (result.indexOf("[\"") < 0 || result.indexOf("\"]") < 0) {
			pd.dismiss();
			DataUtil.getToast("修改头像失败");
			return;
		}
		String photo = result.substring(result.indexOf("[\"") + 2,
				result.indexOf("\"]"));
		JSONObject json = new JSONObject();
		// Both bodies carry the user, session, client and photo path. The child body also carries
		// childId, so the server knows which student to change.
		switch (type) {
		case PARENTS_TYPE:
			try {
				json.put("userId", getUserId());
				json.put("sessionId", getSessionId());
				json.put("clientId", deviceId);
				json.put("photo", photo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case CHILD_TYPE:
			try {
				json.put("userId", getUserId());
				json.put("sessionId", getSessionId());
				json.put("clientId", deviceId);
				json.put("studentId", childId);
				json.put("photo", photo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		action = ACTION_MODIFYPHOTO;
		// The progress dialog is dismissed before the /modifyPhoto request, so no dialog shows
		// while it runs.
		pd.dismiss();
		new HttpPostRequestAsyncTask(json, this, this).execute(MODIFYPHOTO);
	}

	@Override
	public void onImageUploadCancelled() {
		// A cancelled upload only closes the dialog; `type` and the child fields keep their values
		// until the next tap sets them.
		pd.dismiss();
	}

}
