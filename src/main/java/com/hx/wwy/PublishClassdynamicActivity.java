/*
 * Lets a user post a class update made of text with emoji, up to nine pictures and a chosen class.
 * Submit validates the input, then either posts at once when there are no pictures, or uploads
 * each picture first and posts once every upload has reported its address. The class and picture
 * choices come back through onActivityResult under request codes 12 and 11. The emoji panel and
 * the keyboard take turns on screen: a shared emojiShown flag, changed by the emoji button, by
 * touches on the text box and by the back key, decides which one is showing. The static nested
 * listeners act directly on the activity's package-private fields.
 */
package com.hx.wwy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.parenting.listener.ActivityListener;
import com.hx.parenting.listener.RequestListener;
import com.hx.parenting.listener.UploadListener;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.parenting.asynctask.UploadFileTask;
import com.hx.wwy.adapter.PicGridAdapter;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.bean.ClassesResult;
import com.hx.wwy.listener.DismissListener;
import com.hx.wwy.util.ContentFilter;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.NetworkUtil;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.MeasureGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishClassdynamicActivity extends BaseActivity implements OnClickListener,RequestListener{

	private Button submitButton;

	/**
	 * The add_tool view, cast to ActivityListener when the panel opens. It receives emojiCallback.
	 */
	ActivityListener emojiListener;
	
	EditText contentEdit;
	
	ProgressDialog uploadDialog;

	/**
	 * True while the emoji panel is visible. Back, a touch on the text box and the emoji button
	 * each close the panel before doing anything else.
	 */
	boolean emojiShown;
	Button expressButton;
	/**
	 * Number of chosen pictures, compared with 9 to show or hide the add slot.
	 */
	int picCount = 0;
	int uploadedCount = 0;
	/**
	 * Starts empty and is replaced by the picker's returned list. It is also passed back to the
	 * picker so the picker opens with the current selection.
	 */
	ArrayList<String> selectedPics=new ArrayList<String>();
	/**
	 * Set by the cancel listener, after which onPicUploaded skips posting.
	 */
	boolean uploadCancelled;
	private final String dynamicUrl = "/sendDynamic";

	private MeasureGridView picGrid;

	PicGridAdapter picAdapter;
	
	private Button picButton;

	ArrayList<String> pickedPaths;
	/**
	 * Addresses in the order their uploads complete.
	 */
	ArrayList<String> uploadedUrls = new ArrayList<String>();
	RelativeLayout uploadMask;
	private TextView countText;

	private int totalPics;
	private String content;
	private TextView classNameText;
	

	/**
	 * Id of the chosen class. It stays null until a class result arrives, which is why checkInput
	 * requires the class label to be filled.
	 */
	String classesId;
	private TextView chooseClassLabel;
	View addToolView;
	/**
	 * One-shot timer for the delayed keyboard. Its own task cancels it.
	 */
	Timer keyboardTimer;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_classdynamic_activity);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		super.initView();
		picGrid = (MeasureGridView) findViewById(R.id.post_lv);
		submitButton = (Button) findViewById(R.id.identification_submit);
		submitButton.setVisibility(View.VISIBLE);
		contentEdit = (EditText) findViewById(R.id.publish_classdynamic_content);
		uploadMask = (RelativeLayout) findViewById(R.id.upload_img_mask);
		countText = (TextView) findViewById(R.id.count_file);
		contentEdit.setFocusable(true);
		// Showing the keyboard is deferred 198 ms because a showSoftInput request made during
		// onCreate, before the field is laid out and focused, generally has no effect. The task
		// stops the timer's thread when it runs.
		keyboardTimer = new Timer();
		keyboardTimer.schedule(new DynamicShowKeyboardTask(this), 198);
		
		expressButton=(Button)findViewById(R.id.express_btn); 
		picButton=(Button)findViewById(R.id.pic_btn);
		addToolView=findViewById(R.id.add_tool);
		chooseClassLabel=(TextView) findViewById(R.id.choose_class_name_tv);
		classNameText=(TextView) findViewById(R.id.show_choose_class_name); 
	}

	private void initData() {
		titleText.setText(R.string.publish_classdynamic_title);

		picAdapter = new PicGridAdapter(this, new ArrayList<String>());
		picGrid.setAdapter(picAdapter);
		// picListener is already set here because field initializers run before onCreate.
		picAdapter.setOnPicRemoveListener(picListener);

	}

	@Override
	protected void initListener() {
		super.initListener();
		submitButton.setOnClickListener(new DynamicSubmitClickListener(this));
		// expressClickListener is a field created at construction, so it already exists at this
		// point.
		expressButton.setOnClickListener(expressClickListener);
		
		contentEdit.setOnTouchListener(new DynamicContentTouchListener(this));
		
		
		// The activity's own onClick handles both the picture button and the class label,
		// switching on view id.
		picButton.setOnClickListener(this);
		chooseClassLabel.setOnClickListener(this);
	}

	final void showKeyboard() {
		// Asks for the soft keyboard on the text box. It is called from the delayed task and
		// whenever the emoji panel closes through its button.
		contentEdit.setFocusable(true);
		
		//弹软键盘
		InputMethodManager m = (InputMethodManager) contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		m.showSoftInput(contentEdit, 0);
	}

	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// With nothing focused, or no window token, there is no keyboard window to close.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public PicGridAdapter.OnPicRemoveListener picListener = new DynamicPicListener(this);


	/**
	 * Created once and handed to the panel each time it opens.
	 */
	ActivityListener.EmojiPanelCallback emojiCallback = new DynamicEmojiCallback(this);

	final void uploadPics() {
		if (NetworkUtil.isNetworkAvailable(PublishClassdynamicActivity.this)) {
			// Only reached with pictures, because DynamicSubmitClickListener posts directly when
			// the list is empty.
			if (selectedPics.size() > 0) {
				uploadMask.setVisibility(View.VISIBLE);
				countText.setText("正在上传...");
				// Shared with the cancel listener, which stops the tasks in this batch that are
				// still running.
				final ArrayList<UploadFileTask> uploadList = new ArrayList<UploadFileTask>();
				totalPics = selectedPics.size();
				uploadDialog = new ProgressDialog(PublishClassdynamicActivity.this);
				uploadDialog.setCanceledOnTouchOutside(false);
				uploadDialog.setCancelable(false);
				uploadDialog.setOnCancelListener(new DynamicUploadCancelListener(this,	uploadList));
				uploadDialog.show();
				uploadDialog.setContentView(R.layout.progress_bar);
				uploadDialog.getWindow().setGravity(Gravity.CENTER);
				uploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
				Log.i("alreadyChoosePic", selectedPics.size() + "");
				// Cleared so that an earlier batch's addresses are not joined into this one.
				this.uploadedUrls.clear();
				for (int i = 0; i < selectedPics.size(); i++) {
					HashMap<String, String> para = new HashMap<String, String>();
					para.put("userId", getUserId());
					para.put("clientId", clientId);
					para.put("sessionId", getSessionId());
					para.put("files", selectedPics.get(i));
					// Each picture gets its own task and its own parameter map, tagged with
					// busiCode "dynamic".
					para.put("busiCode", "dynamic");
					UploadFileTask uploadTask = new UploadFileTask(PublishClassdynamicActivity.this, para, new DynamicUploadCompleteListener(this));
					uploadList.add(uploadTask);
					uploadTask.execute("https://appserv.example/uploadFile");
				}

			}

		} else {
			ToastUtil.show("暂时无网络");
		}

	}

	final void onPicUploaded() {
		uploadedCount++;
		countText.setText("正在上传" + uploadedCount + "/" + totalPics + "张");
		// Posts only after the last completion. With 2 pictures the label shows "1/2" and then
		// "2/2", and the second call posts.
		if (totalPics == uploadedCount) {
			StringBuffer sb = new StringBuffer();
			// Comma join without a trailing separator: ["a","b"] gives "a,b".
			for (int i = 0; i < uploadedUrls.size(); i++) {
				if (i == uploadedUrls.size() - 1) {
					sb.append(uploadedUrls.get(i)).append("");
				} else {
					sb.append(uploadedUrls.get(i)).append(",");
				}
			}
			if (!uploadCancelled) {

				uploadDialog.dismiss();
				submitDynamic(classesId,sb.toString());

			} else {
				// After a cancel nothing is posted, and the count is reset for the next attempt.
				uploadedCount = 0;
			}
			uploadedUrls.clear();
		}
	}

	final boolean checkInput() {
		content = contentEdit.getText().toString().trim();
		// The class label is filled only from a class result, so an empty label means no class has
		// been chosen.
		if(classNameText.getText().toString().trim().equals("")){
			ToastUtil.show("请选择班级");
		}else if(content.length()>1000){
			ToastUtil.show("您输入的内容不能超过1000个字");
		} else if (!TextUtils.isEmpty(content) || selectedPics.size() > 0) {
			return true;
		} else {
			ToastUtil.show(getResources().getString(R.string.empty_post_content));
		}
		return false;
	}
	@Override
	public void onBackPressed() {
		// Back first closes an open emoji panel. Only when the panel is closed does it ask whether
		// to discard.
		if(emojiShown){
			expressButton.setBackgroundResource(R.drawable.keyboard_biaoqing_selector2);
			emojiShown=false;
			addToolView.setVisibility(View.GONE);
		}else{
			confirmDiscard();	
		}
	}

	private void confirmDiscard() {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("你确定要放弃编辑吗?").setPositiveButton("确定", new DynamicDiscardConfirmListener(this))
				.setNegativeButton("取消", new DynamicDiscardCancelListener(this)).create();
			// A button must be chosen, because back cannot dismiss this dialog.
			dialog.setCancelable(false);
			dialog.show();
	}
	
	/**
	 * urls is "" when posting without pictures, or else the joined addresses. The text is read
	 * again from the box and passed through ContentFilter, rather than taken from the trimmed copy
	 * checkInput stored.
	 */
	private void submitDynamic(String classesId,String urls){
		uploadMask.setVisibility(View.INVISIBLE);
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", getUserId());
			jo.put("sessionId", getSessionId());
			jo.put("clientId", clientId);
			jo.put("classesId",classesId);
			jo.put("Content",ContentFilter.filter(contentEdit.getText(),this));
			jo.put("pictures",urls);
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		new JsonPostTask(jo, PublishClassdynamicActivity.this,PublishClassdynamicActivity.this).execute(dynamicUrl);
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Result from PublishChooseClassActivity: stores the class id and shows the grade
				// name followed by the class name. checkInput then finds that label non-empty.
				case 12:
					ClassesResult result=(ClassesResult) data.getSerializableExtra("classesResult");
					classesId=result.getClassesId();
					classNameText.setText(result.getGradeName()+result.getClassesName());
					break;
				// Result from SelectImageActivity: the full selection replaces selectedPics, and 9
				// or more pictures hide the add slot.
				case 11:
					pickedPaths = data.getExtras().getStringArrayList("pic_paths");
					selectedPics = pickedPaths;
					picCount = selectedPics.size();
					if(picCount >= 9){
						picAdapter.setAddVisible(false);
					}
					picAdapter.setData(selectedPics);
					break;
			}
		}

	}
	@Override
	public void onRequstComplete(String jsonStr) {
		// The raw reply is logged before it is parsed.
		Log.i("PublishPost", jsonStr);
		BaseBean bean=JsonUtil.fromJson(jsonStr, BaseBean.class);
		// Result code 100 means success and gives the caller RESULT_OK. On any other code the form
		// stays open so that the user can try again.
		if(bean.getResultCode()==100){
			ToastUtil.show(getString(R.string.publish_success));
			setResult(RESULT_OK);
			finish();
		}else{
			ToastUtil.show(bean.getResultInfo());
		}
	}

	@Override
	public void onRequstCancelled() {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pic_btn:
			
			// Opens the picker with the current selection and a limit of 9. Its result returns
			// under code 11.
			Intent intent = new Intent(PublishClassdynamicActivity.this, SelectImageActivity.class);
			intent.putExtra("imageNum", 0);
			intent.putStringArrayListExtra("choosePic", selectedPics);
			intent.putExtra("maxNum", 9);
			startActivityForResult(intent, 11);
			break;
		case R.id.choose_class_name_tv:
			// Passes action "classdynamic" to the class chooser. Its result returns under code 12.
			Intent i=new Intent();
			i.putExtra("action", "classdynamic");
			openActivityForResult(PublishChooseClassActivity.class, 12, i);
			break;
		}
	}

	OnClickListener expressClickListener=new DynamicExpressClickListener(this);

	/**
	 * 以Intent中的参数打开界面并等待结果
	 */
	final void openActivityForResult(Class<?> cls, int requestCode, Intent extras) {
		// Passes the class, request code and extras straight to newActivityForResult.
		newActivityForResult(cls, requestCode, extras);
	}

	/**
	 * 进入界面稍后弹出软键盘
	 */
	static class DynamicShowKeyboardTask extends TimerTask {
		private final PublishClassdynamicActivity activity;

		DynamicShowKeyboardTask(PublishClassdynamicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The timer is cancelled inside its own task so that this single run is its last. The
			// keyboard call is posted to the UI thread because a TimerTask runs on the timer's
			// thread.
			activity.keyboardTimer.cancel();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.showKeyboard();
				}
			});
		}
	}

	/**
	 * 发布：检查输入，有图片先上传，全部上传完再发布，没有图片直接发布
	 */
	static class DynamicSubmitClickListener implements OnClickListener {
		private final PublishClassdynamicActivity activity;

		DynamicSubmitClickListener(PublishClassdynamicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The keyboard is closed before any validation toast or the upload mask appears.
			activity.hideKeyboard();
			if (activity.checkInput()) {
				// With no pictures, the upload step is skipped and the post carries an empty
				// picture list.
				if (activity.selectedPics.size() == 0) {
					activity.submitDynamic(activity.classesId, "");
				} else {
					// Both are reset so that an earlier cancelled or partial batch does not affect
					// the new count.
					activity.uploadCancelled = false;
					activity.uploadedCount = 0;
					activity.uploadPics();
				}
			}
		}
	}

	/**
	 * 点输入框：收起表情面板，回到键盘输入
	 */
	static class DynamicContentTouchListener implements View.OnTouchListener {
		private final PublishClassdynamicActivity activity;

		DynamicContentTouchListener(PublishClassdynamicActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A touch on the text box closes the panel. Returning false lets the EditText still
			// handle the touch, so the cursor moves and the keyboard can appear.
			if (activity.emojiShown) {
				activity.emojiShown = false;
				activity.addToolView.setVisibility(View.GONE);
				activity.expressButton.setBackgroundResource(R.drawable.keyboard_biaoqing_selector2);
			}
			return false;
		}
	}

	/**
	 * 表情按钮：打开或收起表情面板，打开时把面板的表情交给emojiCallback
	 */
	static class DynamicExpressClickListener implements OnClickListener {
		private final PublishClassdynamicActivity activity;

		DynamicExpressClickListener(PublishClassdynamicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.emojiShown) {
				activity.emojiShown = false;
				activity.addToolView.setVisibility(View.GONE);
				activity.expressButton.setBackgroundResource(R.drawable.keyboard_biaoqing_selector2);
				// Closing the panel brings the keyboard back. Opening the panel hides the keyboard
				// first so the two do not overlap.
				activity.showKeyboard();
			} else {
				activity.hideKeyboard();
				// The callback is attached each time the panel opens.
				activity.emojiListener = (ActivityListener) activity.addToolView;
				activity.emojiListener.setEmojiPanelCallback(activity.emojiCallback);
				activity.emojiShown = true;
				activity.addToolView.setVisibility(View.VISIBLE);
				activity.expressButton.setBackgroundResource(R.drawable.biaoqing_keyboard);
			}
		}
	}

	/**
	 * 表情面板选中表情：插入到输入框的光标处
	 */
	static class DynamicEmojiCallback implements ActivityListener.EmojiPanelCallback {
		private final PublishClassdynamicActivity activity;

		DynamicEmojiCallback(PublishClassdynamicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onEmojiSelected(String emoji) {
			Editable text = activity.contentEdit.getText();
			// The selection bounds are clamped at 0 in case either is negative, and min/max also
			// cover a backwards selection. For example, start 5 and end 2 replace characters 2 to
			// 5 with the emoji.
			int start = Math.max(activity.contentEdit.getSelectionStart(), 0);
			int end = Math.max(activity.contentEdit.getSelectionEnd(), 0);
			text.replace(Math.min(start, end), Math.max(start, end), emoji);
		}
	}

	/**
	 * 移除已选图片：少于9张时重新可以添加
	 */
	static class DynamicPicListener implements PicGridAdapter.OnPicRemoveListener {
		private final PublishClassdynamicActivity activity;

		DynamicPicListener(PublishClassdynamicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPicRemove(int position) {
			// Removes the picture by index from the list the adapter shows. Dropping one of 9
			// leaves 8 and brings the add slot back.
			activity.selectedPics.remove(position);
			activity.picCount = activity.selectedPics.size();
			if (activity.picCount < 9) {
				activity.picAdapter.setAddVisible(true);
			}
			activity.picAdapter.setData(activity.selectedPics);
		}
	}

	/**
	 * 单张图片上传完成：记下地址并计数
	 */
	static class DynamicUploadCompleteListener implements UploadListener {
		private final PublishClassdynamicActivity activity;

		DynamicUploadCompleteListener(PublishClassdynamicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onUploadComplete(String result, String url) {
			// A null address means the upload failed. cancel() runs DynamicUploadCancelListener,
			// which ends the batch.
			if (url == null) {// 上传失败：与取消一样结束这一批
				activity.uploadDialog.cancel();
				return;
			}
			// The address is recorded before onPicUploaded counts it, so the final join includes
			// it.
			activity.uploadedUrls.add(url);
			activity.onPicUploaded();
		}
	}

	/**
	 * 取消上传：停止这一批中仍在进行的任务，收起遮罩
	 */
	static class DynamicUploadCancelListener implements DialogInterface.OnCancelListener {
		private final PublishClassdynamicActivity activity;
		private final ArrayList<UploadFileTask> uploadList;

		DynamicUploadCancelListener(PublishClassdynamicActivity activity, ArrayList<UploadFileTask> uploadList) {
			this.activity = activity;
			this.uploadList = uploadList;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// The flag is set first so that later completions do not post. uploadedUrls and
			// uploadedCount are left alone here; uploadPics and the submit listener reset them
			// before the next batch.
			activity.uploadCancelled = true;
			for (UploadFileTask task : uploadList) {
				// Only tasks that are still running and not already cancelled are stopped.
				if (task.isRunning && !task.isCancelled()) {
					task.cancel(true);
				}
			}
			ToastUtil.show("已取消上传");
			activity.uploadMask.setVisibility(View.GONE);
		}
	}

	/**
	 * 放弃编辑“确定”：关闭界面
	 */
	static class DynamicDiscardConfirmListener implements DialogInterface.OnClickListener {
		private final PublishClassdynamicActivity activity;

		DynamicDiscardConfirmListener(PublishClassdynamicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closes the screen without setting a result.
			dialog.dismiss();
			activity.finish();
		}
	}

	/**
	 * 放弃编辑“取消”：留在本页继续编辑
	 */
	static class DynamicDiscardCancelListener extends DismissListener {
		DynamicDiscardCancelListener(PublishClassdynamicActivity activity) {
		}
	}
}
