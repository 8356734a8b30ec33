/*
 * Lets a user compose a notice with a title, content, target classes and optional pictures, then
 * publishes it to the server. The starting class comes from the launching intent's "classId"
 * extra. The class picker and the image picker report back through onActivityResult, which updates
 * checkClassResults, checkClassIdList and alreadyChoosePic. On submit, isCheckInput validates the
 * fields. With no pictures the notice is posted at once. Otherwise each picture gets its own
 * ImageUploadAsyncTask, and uploadSuccess counts the completions until all have arrived, then
 * calls submitNoticeWithPicText with the joined paths. The server's reply comes back through
 * onRequstComplete.
 */
package com.hx.wwy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.adapter.PublishPicAdapter;
import com.hx.wwy.asynctask.HttpForPublishAsyncTask;
import com.hx.wwy.asynctask.ImageUploadAsyncTask;
import com.hx.wwy.bean.ClassesResult;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.Notice;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.listener.ImageUploadAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: PublishNoticeActivity
 * 
 *             发布通知
 */
public class PublishNoticeActivity extends BaseActivity implements
		View.OnClickListener, PublishPicAdapter.toChooseActivityListener, HttpRequestAsyncTaskListener{
	/**
	 * Request codes that tell onActivityResult whether the class picker or the image picker
	 * returned.
	 */
	private static final int PUBLISHCLASSREQ = 1001;
	private static final int PUBLISHPICREQ = 1007;
	/**
	 * Path handed to HttpForPublishAsyncTask.execute when the notice itself is posted.
	 */
	private static final String PUBLISHNOTICE = "/publishNoticeText";
	private static final String UPLOADPIC = "/uploadFile";
	/**
	 * Publish types; only PUBLISHWITHPIC makes submitNoticeWithPicText add the "pics" key.
	 */
	private static final int PUBLISHWITHPIC = 2;
	private static final int PUBLISHWITHTEXT = 1;
	private static final int UPLOAD_SUCCESS = 3;
	/**
	 * The add-image tile is hidden once six pictures are chosen and shown again after a delete
	 * drops the count below six.
	 */
	private static final int MAXIMAGENUM = 6;
	/**
	 * Length limits on title and content, enforced by isCheckInput before anything is sent.
	 */
	private static final int MAXNOTICETITLE = 66;
	private static final int MAXNOTICECONTENT = 1000;

	/**
	 * List returned by the image picker; alreadyChoosePic is set to this same list reference.
	 */
	private ArrayList<String> toUploadImageList;

	private TextView choose_class_name_tv;
	private TextView show_choose_class_name;
	private GridView choose_upload_image_gv;
	private EditText publish_notice_content_edt;
	private EditText publish_notice_title_edt;
	private PublishPicAdapter publicPicAdapter;
	/**
	 * Full class objects of the current selection; these, not checkClassIdList, decide which ids
	 * go into classIds.
	 */
	private List<ClassesResult> checkClassResults = new ArrayList<ClassesResult>();
	/**
	 * Ids of the selected classes, handed back to the class picker so it can show them as checked.
	 */
	private ArrayList<String> checkClassIdList = new ArrayList<String>();
	private ArrayList<String> selectPic = new ArrayList<String>();

	public LoginResult member;
	/**
	 * Kept equal to the size of alreadyChoosePic: set from the picker result and decremented on
	 * each delete.
	 */
	private int imageNum = 0;	//选择的图片数量
	private ArrayList<String> alreadyChoosePic = new ArrayList<String>();	
	/**
	 * Number of finished uploads; uploadSuccess compares it with picFileCount to decide when every
	 * picture is done.
	 */
	private int uploadCount;
	/**
	 * Trimmed upload responses, in the order their callbacks arrive; joined with commas to build
	 * the "pics" value.
	 */
	private ArrayList<String> uploadResult = new ArrayList<String>();
	private String classId;
	private String notice_content;
	private String notice_title;
	private RelativeLayout upload_mask;
	private TextView count_file;
	private ProgressDialog pd;
	/**
	 * Set by the progress dialog's cancel listener; uploadSuccess checks it to skip publishing.
	 */
	private boolean isCancell;
	/**
	 * Number of pictures at the start of an upload run, the target uploadCount must reach.
	 */
	private int picFileCount;

	public Handler uploadHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {

			default:
				break;
			}
		};
	};

	/**
	 * 从服务器返回的结果发布通知
	 */
	protected void submitNoticeWithPicText(StringBuffer pic_path, int publishType) {
		// Hides the upload mask that uploadImage shows.
		upload_mask.setVisibility(View.INVISIBLE);
		uploadCount = 0;
		// Reset so that a second submit rebuilds the id list instead of appending to the previous
		// one.
		classId = null;
		for (int i = 0; i < checkClassResults.size(); i++) {
			// Every selected class whose isTeacher is "1" goes into classIds, joined with commas,
			// e.g. "c1,c3". If none matches, no classIds are sent.
			if (checkClassResults.get(i).getIsTeacher().equals("1")) {
				classId = classId == null ? checkClassResults.get(i).getClassesId() : classId + "," + checkClassResults.get(i).getClassesId();
			}
		}
		JSONObject json = new JSONObject();
		try {
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			// A text-only publish passes a null pic_path, so the "pics" key is added only for
			// picture publishes.
			switch (publishType) {
			case PUBLISHWITHPIC:
				json.put("pics", pic_path);
				break;
			default:
				break;
			}
			json.put("classIds", classId);
			json.put("clientId", deviceId);
			json.put("content", notice_content);
			json.put("topic", notice_title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This activity is the listener, so the server reply arrives in onRequstComplete.
		new HttpForPublishAsyncTask(json, this, this).execute(PUBLISHNOTICE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_notice_activity);
		// Order matters: initData and initEvents use the views that initView looks up.
		initView();
		initData();
		initEvents();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the confirm dialog instead of closing the screen directly.
		showDialog();
	}

	private void showDialog() {
		// 自定义对话框
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")// 设置标题
				.setMessage("你确定要放弃编辑吗?")// 设置内容
				.setPositiveButton("确定",// 设置确定按钮
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								dialog.dismiss();
							}

						})
				// 设置取消按钮
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();// 关闭对话框
							}
						}).create();// 创建对话框
		// Not cancelable, so the user must pick one of the two buttons to close it.
		dialog.setCancelable(false);// 对话框不可取消
		dialog.show();
	}

	/*
	 * 初始化控件事件
	 */
	@Override
	protected void initEvents() {
		// The shared submit button in the title bar, made visible in initView.
		findViewById(R.id.identification_submit).setOnClickListener(this);
		choose_class_name_tv.setOnClickListener(this);
		title_arrow_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 回退箭头	
				hideKeyboard();
				showDialog();
			}
		});
	}

	/**
	 * 初始化控件
	 * 
	 */
	@Override
	public void initView() {
		super.initView();
		findViewById(R.id.identification_submit).setVisibility(View.VISIBLE);
		choose_class_name_tv = (TextView) findViewById(R.id.choose_class_name_tv);
		show_choose_class_name = (TextView) findViewById(R.id.show_choose_class_name);
		choose_upload_image_gv = (GridView) findViewById(R.id.choose_upload_image_gv);
		publish_notice_content_edt = (EditText) findViewById(R.id.publish_notice_content_edt);
		publish_notice_title_edt = (EditText) findViewById(R.id.publish_notice_title_edt);
		upload_mask = (RelativeLayout) findViewById(R.id.upload_img_mask);
		count_file = (TextView) findViewById(R.id.count_file);
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		title_tv.setText(getString(R.string.publish_notice_title));
		
		member = CCApplication.getInstance().getMemberInfo();
		// The launching intent must carry "classId"; it is added to checkClassIdList even if no
		// class in the member's list matches it.
		String classId = getIntent().getExtras().getString("classId");
		checkClassIdList.add(classId);
		StringBuffer class_name = new StringBuffer();
		for (int j = 0; j < member.getClassesList().size(); j++) {
			if (member.getClassesList().get(j).getClassesId().equals(classId)) {
				// Each matching class is shown as grade name, a space, then class name, and also
				// seeds checkClassResults.
				class_name.append(member.getClassesList().get(j).getGradeName()+" "+member.getClassesList().get(j).getClassesName());
				checkClassResults.add(member.getClassesList().get(j));
			}
		}
		show_choose_class_name.setText(class_name.toString());
		// The adapter starts on the empty selectPic list; picker results later replace its data
		// through setNoticeData.
		publicPicAdapter= new PublishPicAdapter(this, selectPic);
		choose_upload_image_gv.setAdapter(publicPicAdapter);
		publicPicAdapter.setListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the previous class and picture selections untouched.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			// 选择班级
			case PUBLISHCLASSREQ:
				// The picker returns the whole selection, so both lists are replaced, not merged.
				checkClassIdList.clear();
				checkClassResults.clear();
				Object[] cobjs = (Object[]) data
						.getSerializableExtra("checkClass");
				StringBuffer class_name = new StringBuffer();
				for (int i = 0; i < cobjs.length; i++) {
					ClassesResult classesResult = (ClassesResult) cobjs[i];
					// Only the last entry has no trailing comma, giving text such as "G1 A,G1 B"
					// for two classes.
					if (i == cobjs.length - 1) {
						class_name.append(classesResult.getGradeName() + " "
								+ classesResult.getClassesName());
					} else {
						class_name.append(classesResult.getGradeName() + " "
								+ classesResult.getClassesName() + ",");
					}
					checkClassIdList.add(classesResult.getClassesId());
					checkClassResults.add(classesResult);
				}
				show_choose_class_name.setText(class_name.toString());
				break;
			case PUBLISHPICREQ:
				toUploadImageList = data.getExtras().getStringArrayList(
						"pic_paths");
				alreadyChoosePic = toUploadImageList;
				imageNum = alreadyChoosePic.size();
				// At six or more pictures the add tile is hidden.
				if (imageNum >= MAXIMAGENUM) {
					publicPicAdapter.setAddImgVisibile(false);
				}
				publicPicAdapter.setNoticeData(alreadyChoosePic);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择班级
		case R.id.choose_class_name_tv:
			Intent intent = new Intent();
			intent.putStringArrayListExtra("checkClass", checkClassIdList);
			newActivityForResult(PublishChooseClassActivity.class,
					PUBLISHCLASSREQ, intent);
			break;
		case R.id.identification_submit:
			// 提交按钮
			hideKeyboard();
			if (isCheckInput()) {
				// Without pictures the notice is published at once with null pics; otherwise
				// publishing waits until uploadSuccess has seen every upload.
				if (alreadyChoosePic.size() == 0) {
					submitNoticeWithPicText(null, PUBLISHWITHTEXT);
				} else {
					uploadImage();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view has focus and that view has a window token.
        if (getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}

	/**
	 * 验证是否符合提交要求
	 * 
	 * @return
	 */
	private boolean isCheckInput() {
		boolean valid = false;
		notice_content = publish_notice_content_edt.getText().toString();
		notice_title=publish_notice_title_edt.getText().toString();
		// Checks run in this order and only the first failure shows a toast; empty content is
		// accepted when at least one picture is chosen.
		if (checkClassResults.size() < 1 && checkClassIdList.size() < 1) {
			DataUtil.getToast("请选择班级");
		} else if(notice_title.length() > MAXNOTICETITLE){
			DataUtil.getToast(getString(R.string.max_notice_title));
		} else if(notice_content.length() > MAXNOTICECONTENT){
			DataUtil.getToast(getString(R.string.max_notice_content));
		} else if(TextUtils.isEmpty(notice_title)){
			DataUtil.getToast(getString(R.string.empty_notice_title));
		} else if (TextUtils.isEmpty(notice_content) && alreadyChoosePic.size()<=0) {
			DataUtil.getToast(getString(R.string.empty_notice_content));
		}  else {
			valid = true;
		}
		return valid;
	}

	private void uploadImage() {
		if (alreadyChoosePic.size() > 0) {
			upload_mask.setVisibility(View.VISIBLE);
			count_file.setText("正在上传...");
			// Holds every task of this run so the cancel listener can stop them.
			final ArrayList<ImageUploadAsyncTask> list = new ArrayList<ImageUploadAsyncTask>();
			picFileCount = alreadyChoosePic.size();
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling flags the run, cancels unfinished tasks and resets the counters
					// so no publish follows.
					isCancell = true;
					for (int i = 0; i < list.size(); i++) {
						if(!list.get(i).isCancelled()){
							list.get(i).cancel(true);
						}
					}
					list.clear();
					uploadResult.clear();
					uploadCount = 0;
				}
			});
			pd.show();
			// Set after show so the custom progress_bar layout replaces the dialog's default
			// content.
			pd.setContentView(R.layout.progress_bar);
			Window window = pd.getWindow(); 
			window.setGravity(Gravity.CENTER);
			window.setBackgroundDrawableResource(R.color.transparent);
			picFileCount = alreadyChoosePic.size();
			Log.i("alreadyChoosePic", alreadyChoosePic.size()+"");
			// Clears results left over from an earlier run before new uploads start.
			uploadResult.clear();
			for (int i = 0; i < alreadyChoosePic.size(); i++) {
				// Each picture is uploaded by its own task with its own map, carrying a single
				// path under "files".
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", getUserId());
				map.put("clientId", deviceId);
				map.put("sessionId", getSessionId());
				map.put("files", alreadyChoosePic.get(i));
				map.put("busiCode", "notice");
				ImageUploadAsyncTask task = new ImageUploadAsyncTask(
						PublishNoticeActivity.this, map,
						new ImageUploadAsyncTaskListener() {
							@Override
							public void onImageUploadComplete(String result) {
								Log.i("a", result.toString());
								StringBuffer buffer = new StringBuffer();
								// Drops the first two and last two characters of the response,
								// e.g. "abcdefgh" becomes "cdef".
								buffer.append(result.substring(2,
										result.length() - 2));
								Log.i("buffer", buffer + "");
								uploadResult.add(buffer + "");
								uploadSuccess();
							}
							
							@Override
							public void onImageUploadCancelled() {
								// A cancelled upload closes the dialog and mask and resets the
								// counters, so no publish follows.
								pd.dismiss();
								upload_mask.setVisibility(View.INVISIBLE);
								uploadCount = 0;
								uploadResult.clear();
							}
						});
				list.add(task);
				task.execute("http://app.example/uploadFile");
			}
		}
	}

	/**
	 * 上传成功
	 */
	private void uploadSuccess() {
		// With three pictures, the third call makes uploadCount equal picFileCount and triggers
		// the publish.
		uploadCount++;
		count_file.setText("正在上传"+uploadCount+"/"+picFileCount+"张");
		if (picFileCount == uploadCount) {
			StringBuffer stringBuffer = new StringBuffer();
			// Joins the paths with commas, e.g. ["p1","p2"] becomes "p1,p2".
			for (int i = 0; i < uploadResult.size(); i++) {
				if (i == uploadResult.size() - 1) {
					stringBuffer.append(uploadResult.get(i) + "");
				} else {
					stringBuffer.append(uploadResult.get(i) + ",");
				}
			}
			// After a cancel the counter is reset and nothing is published.
			if(!isCancell){
				pd.dismiss();
				submitNoticeWithPicText(stringBuffer, PUBLISHWITHPIC);
			}else{
				uploadCount = 0;
			}
			// Cleared in both branches so the next run starts empty.
			uploadResult.clear();
		}
	}

	@Override
	public void onClickListener(ImageView iv) {
		// The picker opens only while fewer than six pictures are chosen, and it receives the
		// current selection.
		if (imageNum < MAXIMAGENUM) {
			Intent intent = new Intent(this, SelectImageActivity.class);
			intent.putExtra("imageNum", 0);
			intent.putStringArrayListExtra("choosePic", alreadyChoosePic);
			startActivityForResult(intent, PUBLISHPICREQ);
		}
	}

	@Override
	public void onItemClickListener(int position) {
		// Opens the image viewer at the tapped position with the current picture list.
		if (toUploadImageList.size() > 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("clickPosition", position);
			bundle.putStringArrayList("url_array", alreadyChoosePic);
			newActivity(ImageViewerActivity.class, bundle);
		}
	}

	@Override
	public void onDeleteListener(int position) {
		// Removes by adapter position, then keeps imageNum in step with the list and shows the add
		// tile again below six.
		alreadyChoosePic.remove(position);
		imageNum--;
		if (imageNum < MAXIMAGENUM) {
			publicPicAdapter.setAddImgVisibile(true);
		}
		publicPicAdapter.setNoticeData(alreadyChoosePic);
	}

	@Override
	public void onRequstComplete(String result) {
		Log.i("success", result);
		Notice noticeResult = JsonUtils.fromJson(result, Notice.class);
		// Result code 100 counts as success; RESULT_OK is returned to the caller before the screen
		// closes.
		if(noticeResult.getResultCode()==100){
			DataUtil.getToast("发布成功");
			setResult(Activity.RESULT_OK);
			finish();
		}else{
			DataUtil.getToast("发布失败，请稍后重试");
		}
	}

	@Override
	public void onRequstCancelled() {
		
	}
}
