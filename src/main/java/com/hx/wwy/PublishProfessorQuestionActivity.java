/*
 * Lets a user write a question, with pictures picked through a picker limited to six, and posts it
 * to the server as a topic of type 2. Pressing submit first checks the ban flag and the content.
 * It then either posts the text at once, or first uploads each picked picture as its own
 * UploadFileTask. Each successful upload stores its URL and calls onPicUploaded, and once the
 * count reaches the batch size the URLs are joined and posted. A failed upload cancels the
 * progress dialog, whose cancel listener marks the batch cancelled and stops the other tasks.
 */
package com.hx.wwy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.adapter.PicGridAdapter;
import com.hx.parenting.asynctask.UploadFileTask;
import com.hx.parenting.asynctask.UserDetailTask;
import com.hx.wwy.bean.FileUploadResult;
import com.hx.wwy.bean.TopicList;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.listener.DismissListener;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.NetworkUtil;
import com.hx.wwy.util.PreferencesUtil;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.MeasureGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布专家咨询问题
 */
public class PublishProfessorQuestionActivity extends BaseActivity implements
		View.OnClickListener,RequestListener{

	private MeasureGridView picGridView;//图片
	private TextView countText,protocolText;//上传文件的数量
	private EditText contentEdit;//发布内容
	private String content;
	/**
	 * Replaced by the picker's returned list in onActivityResult and shrunk in place by
	 * PublishPicListener; its size decides whether submit uploads pictures first.
	 */
	ArrayList<String> picPaths = new ArrayList<String>();//上传到服务器的选择图片
	int picCount = 0;//选择的图片个数
	PicGridAdapter picAdapter;
	/**
	 * Sent as the topicType field of every post.
	 */
	private String topicType = "2"; //评论类别
	ArrayList<String> resultPaths;
	/**
	 * Counts only successful uploads in the current batch; reset to 0 when a batch starts and when
	 * a cancelled batch reaches the total.
	 */
	int uploadedCount = 0;//已上传的图片数量
	/**
	 * Batch size captured when uploading starts, so later edits to picPaths do not change when the
	 * batch counts as finished.
	 */
	private int totalUploads;//上传任务总数
	/**
	 * Filled in the order uploads finish, not the order pictures were picked, and cleared when a
	 * batch starts or completes.
	 */
	ArrayList<String> uploadedUrls = new ArrayList<String>();//img urls
	RelativeLayout uploadMask;//上传时候的遮罩
	/**
	 * Set by UploadCancelListener and checked in onPicUploaded so a cancelled batch is never
	 * posted.
	 */
	boolean uploadCancelled;//上传是否已取消
	ProgressDialog progressDialog;//进度条
	private final int professorTopicId = 2;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 matches the picker started by AddPicClickListener; a cancelled picker
		// leaves the current selection untouched.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 11:
				Bundle extras = data.getExtras();
				resultPaths = extras.getStringArrayList("pic_paths");
				picPaths = resultPaths;
				picCount = picPaths.size();
				// With six or more pictures the grid stops offering its add cell;
				// PublishPicListener turns it back on when one is removed.
				if(picCount>=6){
					picAdapter.setCanAdd(false);
				}
				picAdapter.setPicPaths(picPaths);
				break;
			}
		}
	}

	public PicGridAdapter.OnPicRemoveListener picListener = new PublishPicListener(
			this);

	/**
	 * 初始化图片表格gridview
	 */
	public void initPicGrid() {
		// The grid starts empty; pictures only arrive through onActivityResult.
		ArrayList<String> paths = new ArrayList<String>();
		picAdapter = new PicGridAdapter(this, paths);
		picGridView.setAdapter(picAdapter);
		picAdapter.setOnPicRemoveListener(picListener);

	}

	/**
	 * requestType 11 posts text only, and sb may then be null because it is never read; 22 adds
	 * the comma-joined picture URLs as "pics". resultId is copied from the launching intent's
	 * extras.
	 */
	protected void submitTopic(StringBuffer sb, int requestType) {
		uploadMask.setVisibility(View.INVISIBLE);
		JSONObject object = new JSONObject();
		try {
			object.put("userId", getUserId());
			object.put("sessionId", getSessionId());
			switch (requestType) {
			case 11:
				break;
			case 22:
				object.put("pics", sb);//上传到服务器图片的路径
				break;
			}
			object.put("topicType", topicType);
			object.put("clientId", clientId);
			object.put("content", content);
			object.put("resultId", getIntent().getExtras().get("resultId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// onRequstComplete only handles replies while requestType is 2, so this must be set before
		// the task runs.
		this.requestType = 2;
		new UserDetailTask(object, this, this)
				.execute("/addTopicText");
	}

	@Override
	public void initViews() {
		super.initViews();
		picGridView = (MeasureGridView) findViewById(R.id.post_lv);
		((TextView) findViewById(R.id.title_tv)).setText("咨询专家");
		contentEdit = (EditText) findViewById(R.id.publish_post_content);
		countText = (TextView) findViewById(R.id.count_file);
		uploadMask = (RelativeLayout) findViewById(R.id.upload_img_mask);
		protocolText = (TextView) findViewById(R.id.wuweiyunxieyi_text);
		Button submit = (Button) findViewById(R.id.identification_submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("发布");
		submit.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_professorquestion_activity);
		initViews();// 初始化视图
		initPicGrid();
		initListeners();
	}

	/**
	 * 初始化监听器
	 */
	@Override
	protected void initListeners() {
		// Clicks on backButton open the picture picker rather than leaving the screen.
		backButton.setOnClickListener(new AddPicClickListener(this));
		protocolText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.identification_submit://发布
			// A banned user gets the dialog before the keyboard is hidden or anything is checked
			// or sent.
			if(PreferencesUtil.getInstance(this).isBanned()){
				showBannedDialog();
				return;
			}
			hideKeyboard();
			if(checkContent()){
				// With no pictures the text is posted directly; otherwise posting waits until
				// every upload has finished.
				if(picPaths.size()==0){
					submitTopic(null, 11);
				}else{
					uploadCancelled = false;
					uploadPics();
				}
			}
			break;
		case R.id.wuweiyunxieyi_text:
			Intent intent = new Intent(this, BaseWebviewActivity.class);
			intent.putExtra("url", "http://server.example/app/14000/gotoUserProtocol");
			this.startActivity(intent);
			break;
		}
	}
	
	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// getCurrentFocus can be null when no view has focus, so the token is only read when both
		// exist.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	} 
	/**
	 * 上传图片
	 */
	private void uploadPics() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			if(picPaths.size()>0){
				uploadMask.setVisibility(View.VISIBLE);
				countText.setText("正在上传...");

				final ArrayList<UploadFileTask> uploadTasks =  new ArrayList<UploadFileTask>();
				// One task is started per picture, so the batch is finished once this many
				// successes have been counted.
				totalUploads = picPaths.size();
				
				progressDialog = new ProgressDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
				// Back presses and outside touches cannot close the dialog; it only goes away
				// through dismiss on success or cancel on an upload failure.
				progressDialog.setCancelable(false);			
				// The listener shares the uploadTasks list, which is filled below after the dialog
				// exists, so a cancel can reach every task in the batch.
				progressDialog.setOnCancelListener(new UploadCancelListener(this, uploadTasks));
				progressDialog.show();
				progressDialog.setContentView(R.layout.progress_bar);
				progressDialog.getWindow().setGravity(Gravity.CENTER);
				progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			
				Log.i("alreadyChoosePic", picPaths.size()+"");
				// Both are reset here so URLs and counts from an earlier, cancelled batch do not
				// leak into this one.
				uploadedUrls.clear();
				uploadedCount = 0;
				for (int i = 0; i < picPaths.size(); i++) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userId", getUserId());
					params.put("clientId", clientId);
					params.put("sessionId", getSessionId());
					// Each task uploads exactly one file path, with busiCode "forum".
					params.put("files", picPaths.get(i));
					params.put("busiCode", "forum");
					UploadFileTask imgUploadTask = new UploadFileTask(this,
							params, new UploadCompleteListener(this));
					uploadTasks.add(imgUploadTask);
					imgUploadTask.execute("http://server.example/uploadFile");
				}
			}
		} else {
			ToastUtil.showToast("暂时无网络");
		}
	}
	
	/**
	 * 上传完成
	 */
	final void onPicUploaded() {
		uploadedCount++;
		countText.setText("正在上传"+uploadedCount+"/"+totalUploads+"张");
		// Example: with three pictures the third success gives 3 == 3, and URLs a, b, c become
		// "a,b,c"; the last URL gets no trailing comma.
		if (totalUploads == uploadedCount) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < uploadedUrls.size(); i++) {
				if (i == uploadedUrls.size() - 1) {
					sb.append(uploadedUrls.get(i)).append("");
				} else {
					sb.append(uploadedUrls.get(i)).append(",");
				}
			}
			if (!uploadCancelled) {
				progressDialog.dismiss();
				submitTopic(sb, 22);
			} else {
				// A cancelled batch is dropped; resetting the count lets a later batch start from
				// zero.
				uploadedCount = 0;
			}
			uploadedUrls.clear();
		}
	}
	
	/**
	 * 检查内容
	 */
	private boolean checkContent() {
		content = contentEdit.getText().toString();
		// Submission is refused only when both the text and the picture list are empty; text alone
		// or pictures alone are enough.
		if (ToastUtil.isEmpty(content) && (picPaths.size() <= 0)) {
			ToastUtil.showToast(getResources().getString(
					R.string.empty_post_content));
			return false;
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back always asks for confirmation instead of closing straight away.
		showDiscardDialog();
	}

	/**
	 * 显示是否放弃编辑的对话框
	 */
	final void showDiscardDialog(){
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(
						"你确定要放弃编辑吗?").setPositiveButton("确定",
						new DiscardConfirmListener(PublishProfessorQuestionActivity.this))
				.setNegativeButton("取消", new DiscardCancelListener(PublishProfessorQuestionActivity.this)).create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 被禁言提示
	 */
	public void showBannedDialog() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setMessage("由于您违规操作，已被禁言！").setPositiveButton("知道了",
						new BannedConfirmListener(this)).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onRequstComplete(String value) {
		if (requestType == 2) {
			Log.i("PublishPost", value);
			TopicList result = JsonUtil.parseObject(value, TopicList.class);
			// Result code 100 means success, and the screen closes; any other code shows the
			// server's message and keeps the draft.
			if (result.getResultCode() == 100) {
				ToastUtil.showToast("提交成功");
				finish();
			} else {
				ToastUtil.showToast(result.getResultInfo());
			}
		}
	}

	@Override
	public void onRequstCancelled() {
		
	}

	/**
	 * 选择图片：打开图片选择，带上已选的图片，最多6张，结果以请求码11返回
	 */
	static class AddPicClickListener implements View.OnClickListener {
		private final PublishProfessorQuestionActivity activity;

		AddPicClickListener(PublishProfessorQuestionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, SelectImageActivity.class);
			// The current selection is handed to the picker so it can show what is already chosen.
			intent.putExtra("imageNum", 0);
			intent.putStringArrayListExtra("choosePic", activity.picPaths);
			intent.putExtra("maxNum", 6);
			activity.startActivityForResult(intent, 11);
		}
	}

	/**
	 * 移除已选图片：少于6张时重新可以添加
	 */
	static class PublishPicListener implements PicGridAdapter.OnPicRemoveListener {
		private final PublishProfessorQuestionActivity activity;

		PublishPicListener(PublishProfessorQuestionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPicRemove(int position) {
			// The picture is removed in the shared picPaths list, so the next submit uploads only
			// the pictures that remain.
			activity.picPaths.remove(position);
			activity.picCount = activity.picPaths.size();
			if (activity.picCount < 6) {
				activity.picAdapter.setCanAdd(true);
			}
			activity.picAdapter.setPicPaths(activity.picPaths);
		}
	}

	/**
	 * 单张图片上传结束：成功时记下地址并计数，失败时取消整批上传
	 */
	static class UploadCompleteListener implements RequestListener {
		private final PublishProfessorQuestionActivity activity;

		UploadCompleteListener(PublishProfessorQuestionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRequstComplete(String result) {
			// A null reply or one not starting with "{" is treated as a failure without being
			// parsed.
			FileUploadResult upload = result != null && result.startsWith("{")
					? JsonUtil.fromJson(result, FileUploadResult.class) : null;
			if (upload != null && upload.getResultCode() == 100) {
				activity.uploadedUrls.add(upload.getFileUrl());
				activity.onPicUploaded();
			} else {
				ToastUtil.showToast("上传错误,请稍后重试");
				// cancel(), unlike dismiss(), runs UploadCancelListener.onCancel, which flags the
				// batch and stops the remaining uploads.
				activity.progressDialog.cancel();
			}
		}

		@Override
		public void onRequstCancelled() {
		}
	}

	/**
	 * 取消上传：停止这一批中仍在进行的任务，收起遮罩
	 */
	static class UploadCancelListener implements DialogInterface.OnCancelListener {
		private final PublishProfessorQuestionActivity activity;
		private final ArrayList<UploadFileTask> uploadTasks;

		UploadCancelListener(PublishProfessorQuestionActivity activity, ArrayList<UploadFileTask> uploadTasks) {
			this.activity = activity;
			this.uploadTasks = uploadTasks;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			activity.uploadCancelled = true;
			// cancel(true) also asks a task that is already running to interrupt; tasks already
			// cancelled are skipped.
			for (UploadFileTask task : uploadTasks) {
				if (!task.isCancelled()) {
					task.cancel(true);
				}
			}
			activity.uploadMask.setVisibility(View.GONE);
		}
	}

	/**
	 * 放弃编辑“确定”：关闭界面
	 */
	static class DiscardConfirmListener implements DialogInterface.OnClickListener {
		private final PublishProfessorQuestionActivity activity;

		DiscardConfirmListener(PublishProfessorQuestionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activity.finish();
		}
	}

	/**
	 * 放弃编辑“取消”：留在本页继续编辑
	 */
	static class DiscardCancelListener extends DismissListener {
		DiscardCancelListener(PublishProfessorQuestionActivity activity) {
		}
	}

	/**
	 * 禁言提示“知道了”：关闭对话框
	 */
	static class BannedConfirmListener extends DismissListener {
		BannedConfirmListener(PublishProfessorQuestionActivity activity) {
		}
	}
}
