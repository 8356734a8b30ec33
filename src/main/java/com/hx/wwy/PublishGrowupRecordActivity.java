/*
 * Lets the user write a growth-record entry for one student, attach picked pictures, mark it as a
 * milestone and/or honor, and post it to the server. On submit the input is checked first. With no
 * pictures the record is posted at once. Otherwise each picture goes through its own
 * UploadFileTask, and onPictureUploaded counts the callbacks until all are in, then joins the
 * returned URLs and calls submitRecord. The click handler, the upload callbacks and the progress
 * dialog's cancel listener all share the upload fields (picList, uploadedUrls, uploadedCount,
 * uploadTotal, uploadCancelled). A successful reply returns RESULT_OK with the studentId to the
 * caller.
 */
package com.hx.wwy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.adapter.PicGridAdapter;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.parenting.asynctask.UploadFileTask;
import com.hx.wwy.bean.BaseBean;
import com.hx.parenting.listener.RequestListener;
import com.hx.parenting.listener.UploadListener;
import com.hx.wwy.listener.DismissListener;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.NetworkUtil;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.MeasureGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布一个成长档案记录
 */
public class PublishGrowupRecordActivity extends BaseActivity implements View.OnClickListener,RequestListener{
	private EditText contentEdit;
	private Button submitBtn;
	private TextView countText;
	private MeasureGridView picGridView;
	PicGridAdapter gridAdapter;
	RelativeLayout uploadMask;
	
	private Button milestoneBtn, honorBtn;
	
	private String growContent;
	private String studentId;
	
	/**
	 * Number of selected pictures; at 9 or more the adapter's add slot is disabled, and below 9 it
	 * is enabled again.
	 */
	int picCount = 0;
	/**
	 * Counts upload callbacks that returned a URL in the current batch; it is compared with
	 * uploadTotal to detect the end of the batch.
	 */
	int uploadedCount = 0;
	ArrayList<String> selectedPicPaths;
	ProgressDialog progressDialog;
	private int uploadTotal;
	//是否取消了上传
	boolean uploadCancelled;
	/**
	 * Local paths of the chosen pictures; the picker result replaces this list object wholesale
	 * rather than adding to it.
	 */
	ArrayList<String> picList = new ArrayList<String>();
	/**
	 * URLs of uploaded pictures, in the order their callbacks arrive.
	 */
	ArrayList<String> uploadedUrls = new ArrayList<String>();
	
	//选中里程碑、荣誉
	private boolean milestoneSelected=false;
	private boolean honorSelected=false;
	
	/**
	 * Sent as "1" or "0" in milePost and honorRecord; always toggled together with the matching
	 * selected boolean.
	 */
	private String milestoneFlag="0";
	private String honorFlag="0";

	/** 移除已选图片的回调 */
	public PicGridAdapter.OnPicRemoveListener picListener = new PicGridAdapter.OnPicRemoveListener() {
		// The position must index picList. For example, with 9 pictures selected, removing one
		// leaves 8, so the add slot becomes available again.
		public void onPicRemove(int position) {
			picList.remove(position);
			picCount = picCount - 1;
			if (picCount >= 0 && picCount < 9) {
				gridAdapter.setAddEnabled(true);
			}
			gridAdapter.setPicPaths(picList);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_growuprecord_activity);
		initViews();
		initData();
		initListeners();
	}


	@Override
	protected void initViews() {
		super.initViews();
		contentEdit = (EditText) findViewById(R.id.publish_growuprecord_content);
		uploadMask = (RelativeLayout) findViewById(R.id.upload_img_mask);
		countText = (TextView) findViewById(R.id.count_file);
		submitBtn = (Button) findViewById(R.id.identification_submit);
		submitBtn.setVisibility(View.VISIBLE);
		picGridView = (MeasureGridView)findViewById(R.id.growuprecord_lv);
		milestoneBtn = (Button) findViewById(R.id.milestone_btn);
		honorBtn = (Button) findViewById(R.id.honor_btn);
	}

	private void initData() {
		// The launching intent must carry extras with "studentId"; the id is sent with the record
		// and echoed back in the result.
		Bundle bundle = getIntent().getExtras();
		studentId = bundle.getString("studentId");
		
		titleView.setText(R.string.growuprecord_title);
		gridAdapter = new PicGridAdapter(this, new ArrayList<String>());
		picGridView.setAdapter(gridAdapter);
		gridAdapter.setOnPicRemoveListener(picListener);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		submitBtn.setOnClickListener(this);
		milestoneBtn.setOnClickListener(this);
		honorBtn.setOnClickListener(this);
	}
	
	/**
	 * 上传选取的照片
	 */
	private void uploadPictures() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.show("\u6682\u65f6\u65e0\u7f51\u7edc");
			return;
		}
		
		// An empty list does nothing; onClick only calls this method when pictures exist.
		if(picList.size()>0){
			uploadMask.setVisibility(View.VISIBLE);
			countText.setText("\u6b63\u5728\u4e0a\u4f20...");
			// Kept so the cancel listener can stop the tasks that are still running.
			final ArrayList<UploadFileTask> uploadTasks = new ArrayList<UploadFileTask>();
			// Fixed when the batch starts; for example, with 3 pictures the batch ends when
			// uploadedCount reaches 3.
			uploadTotal = picList.size();
			uploadedCount = 0;
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			// Back and outside touches cannot cancel this dialog, so in this code it only runs
			// through progressDialog.cancel() after a failed upload. It stops running tasks and
			// clears the text and pictures, so the user starts over.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					uploadCancelled = true;
					for (UploadFileTask uploadTask : uploadTasks) {
						if (uploadTask.isRunning&&!uploadTask.isCancelled()) {
							uploadTask.cancel(true);
						}
					}
					ToastUtil.show("已取消上传");
					uploadMask.setVisibility(View.GONE);
					contentEdit.setText("");
					picList.clear();
					gridAdapter.setPicPaths(picList);
				}
			});
			progressDialog.show();
			// Called after show() so the custom layout replaces the content the ProgressDialog
			// sets up when it is first shown.
			progressDialog.setContentView(R.layout.progress_bar);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			
			Log.i("alreadyChoosePic", picList.size()+"");
			// Drops URLs left over from an earlier batch.
			uploadedUrls.clear();
			for (int i = 0; i < picList.size(); i++) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userId", getUserId());
				params.put("clientId", clientId);
				params.put("sessionId", getSessionId());
				// One local file per task, passed under "files".
				params.put("files", picList.get(i));
				params.put("busiCode", "dynamic");
				
				UploadFileTask uploadTask = new UploadFileTask(this, params, new UploadListener() {
					@Override
					public void onUploadComplete(String result, String url) {
						if (url == null) {// 上传失败：与取消一样结束这一批
							progressDialog.cancel();
							return;
						}
						// Only successful uploads reach onPictureUploaded; a failure never
						// increments uploadedCount.
						uploadedUrls.add(url);
						onPictureUploaded();
					}
				});
				uploadTasks.add(uploadTask);
				uploadTask.execute("https://appserv.growup.example/uploadFile");
			}
		}else{
			return;
		}
		
	}
	
	/**
	 * 单个文件上传完毕的回调
	 */
	final void onPictureUploaded() {
		// Runs once per successful upload. With uploadTotal 3, the third call builds "a,b,c", so
		// only the last URL gets no trailing comma.
		uploadedCount++;
		countText.setText("\u6b63\u5728\u4e0a\u4f20" + uploadedCount + "/" + uploadTotal + "\u5f20");
		if (uploadTotal == uploadedCount) {
			// 将上传的图片组成一个字符串
			StringBuffer resIds = new StringBuffer();
			for (int i = 0; i < uploadedUrls.size(); i++) {
				if (i == uploadedUrls.size() - 1) {
					resIds.append(uploadedUrls.get(i)).append("");
				} else {
					resIds.append(uploadedUrls.get(i)).append(",");
				}
			}
			// A cancelled batch is not submitted; the counter is reset instead.
			if (!uploadCancelled) {
				progressDialog.dismiss();
				submitRecord(studentId,resIds.toString());
			} else {
				uploadedCount = 0;
			}
			// Cleared in both cases so the next batch starts empty.
			uploadedUrls.clear();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 11 carries the picker's "pic_paths" list, which replaces the current
			// selection.
			case 11:
				selectedPicPaths = data.getExtras().getStringArrayList("pic_paths");
				picList = selectedPicPaths;
				picCount = picList.size();
				// Reaching 9 pictures disables adding more.
				if (picCount >= 9) {
					gridAdapter.setAddEnabled(false);
				}
				gridAdapter.setPicPaths(picList);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.identification_submit:
			hideKeyboard();
			if (!validateInput()) {
				return;
			}
			// Pictures are optional; without them the record is posted with an empty growImage.
			if (picList.size() == 0) {
				submitRecord(studentId,"");
			} else {
				// Reset before a new batch so an earlier cancellation does not block this one.
				uploadCancelled = false;
				uploadPictures();
			}
			break;
		case R.id.milestone_btn:
			// Each tap flips the state, the background and the flag together.
			if(!milestoneSelected){
				milestoneBtn.setBackgroundResource(R.drawable.milestone_clicked);
				milestoneSelected=true;
				milestoneFlag="1";
			}else{
				milestoneBtn.setBackgroundResource(R.drawable.milestone);
				milestoneSelected=false;
				milestoneFlag="0";
			}
			
			break;
		case R.id.honor_btn:
			if(!honorSelected){
				honorBtn.setBackgroundResource(R.drawable.honor_clicked);
				honorSelected=true;
				honorFlag="1";
			}else{
				honorBtn.setBackgroundResource(R.drawable.honor);
				honorSelected=false;
				honorFlag="0";
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		showDiscardDialog();
	}

	/**
	 * 弹出提示对话框，提示是否要放弃此次编辑
	 */
	private void showDiscardDialog() {
		Dialog discardDialog = new AlertDialog.Builder(this).setTitle("\u63d0\u793a")
				.setMessage("\u4f60\u786e\u5b9a\u8981\u653e\u5f03\u7f16\u8f91\u5417?")
				.setPositiveButton("\u786e\u5b9a", new DiscardEditConfirmListener(this))
				.setNegativeButton("\u53d6\u6d88", new DiscardEditCancelListener(this)).create();
		// Not cancelable, so the user must choose one of the two buttons.
		discardDialog.setCancelable(false);
		discardDialog.show();
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 检查输入的信息是否合法
	 * 
	 * @return 合法返回true, 非法返回false
	 */
	private boolean validateInput(){
		boolean isValid = false;
		// Stored in a field that submitRecord reads later, so validation must run before any
		// submit.
		growContent = contentEdit.getText().toString().trim();

		// The length is checked after trimming. Empty text is accepted only when at least one
		// picture is selected.
		if (growContent.length() > 250) {
			ToastUtil.show("\u60a8\u8f93\u5165\u7684\u5185\u5bb9\u4e0d\u80fd\u8d85\u8fc7250\u4e2a\u5b57");
		}  else if (TextUtils.isEmpty(growContent)&&picList.size()<=0) {
			ToastUtil.show(getResources().getString(R.string.empty_post_content));
		}  else {
			isValid = true;
		}
		return isValid;
	}

	private void submitRecord(String studentId, String resIds) {
		// Hides the upload mask before the post request starts.
		uploadMask.setVisibility(View.INVISIBLE);
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("userId", getUserId());
			jsObj.put("sessionId", getSessionId());
			jsObj.put("clientId", clientId);
			jsObj.put("studentId", studentId);
			jsObj.put("growContent", growContent);
			jsObj.put("growImage", resIds);
			jsObj.put("milePost", milestoneFlag);
			jsObj.put("honorRecord", honorFlag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The path is relative; JsonPostTask reports back through this activity's
		// onRequstComplete.
		new JsonPostTask(jsObj, this, this).execute("/grow/archives/saveAppChengZhangZuJi");
	}


	/*
	 * (non-Javadoc)
	 * @see com.hx.parenting.listener.RequestListener#onRequstComplete(java.lang.String)
	 */
	@Override
	public void onRequstComplete(String result) {
		Log.i("PublishPost", result);
		BaseBean base = JsonUtil.fromJson(result, BaseBean.class);
		// Result code 100 means success. Any other code shows the server's message and keeps the
		// page open for another try.
		if (base.getResultCode() == 100) {
			ToastUtil.show(getString(R.string.publish_success));
			Intent intent = new Intent();
			intent.putExtra("studentId", studentId);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			ToastUtil.show(base.getResultInfo());
		}
	}

	@Override
	public void onRequstCancelled() {
	}	
	

	/**
	 * 放弃编辑“确定”：关闭界面
	 */
	static class DiscardEditConfirmListener implements DialogInterface.OnClickListener {
		/**
		 * Held only so the positive button can finish the activity.
		 */
		private final PublishGrowupRecordActivity activity;

		DiscardEditConfirmListener(PublishGrowupRecordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismisses the dialog before finishing, so it is not left attached to a closing
			// activity.
			dialog.dismiss();
			activity.finish();
		}
	}

	/**
	 * 放弃编辑“取消”：留在本页继续编辑
	 */
	static class DiscardEditCancelListener extends DismissListener {
		DiscardEditCancelListener(PublishGrowupRecordActivity activity) {
		}
	}
}
