/*
 * Runs a screen where a teacher writes homework for one class. The homework can hold text, up to
 * six picked pictures and an optional program core chosen on a web page. On start it reads the
 * class and mode from the launching intent and asks the server for the class's teaching subjects,
 * which become radio tabs whose first entry sets subjectId. Publishing uploads every picked
 * picture at once, counts completions in onUploadProgress, then posts the comma-joined URLs with
 * the text and creditId. Every JSON reply arrives in one onRequstComplete, which picks its parser
 * from requestType, the field each request sets just before it starts.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.adapter.HomeworkResourceAdapter;
import com.hx.wwy.adapter.PicGridAdapter;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.parenting.asynctask.UploadFileTask;
import com.hx.parenting.asynctask.UserDetailTask;
import com.hx.wwy.bean.FileUploadResult;
import com.hx.wwy.bean.HomeWorkDetail;
import com.hx.wwy.bean.HomeWorkResult;
import com.hx.wwy.bean.ProgramCoreResult;
import com.hx.wwy.bean.ResourceForApp;
import com.hx.wwy.bean.SubjectForViewResult;
import com.hx.wwy.bean.SubjectListResult;
import com.hx.wwy.bean.SubjectResult;
import com.hx.wwy.bean.UserClassesListResult;
import com.hx.wwy.bean.UserClassesResult;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.NetworkUtil;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.MeasureGridView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishHomeWorkActivity extends BaseActivity implements
		OnClickListener, HomeworkResourceAdapter.OnAddPicListener,
		PicGridAdapter.OnPicRemoveListener, RequestListener {
	private Button submitButton;
	private ImageView coreForwardIv;

	private PicGridAdapter picGridAdapter;
	private HomeworkResourceAdapter picResourceAdapter;
	/**
	 * Empty list handed to PicGridAdapter when the grid is built; later selections reach the
	 * adapter through setPicList instead.
	 */
	private ArrayList<String> picList = new ArrayList<String>();
	/**
	 * Last list returned by the picture chooser under request code 1007; selectedPicPaths is set
	 * to this same list.
	 */
	private ArrayList<String> pickedPics;
	/**
	 * 被选中的图片路径列表
	 */

	private ArrayList<String> selectedPicPaths = new ArrayList<String>();
	private UserClassesListResult userClassesResult;

	private String classId;
	private String todayDate;
	private TextView timeTv;
	String subjectId;
	String stuHomeworkId;
	ProgressDialog progressDialog;
	private String roleCode;
	/**
	 * Number of successful uploads in the current batch, compared with totalUploadCount in
	 * onUploadProgress.
	 */
	int uploadedCount = 0;
	/**
	 * Kept equal to the number of selected pictures; at 6 the add cell is hidden and
	 * openPicChooser does nothing.
	 */
	private int picCount = 0;
	private EditText contentEdt;
	private MeasureGridView picGridView;
	private List<ResourceForApp> resourceList = new ArrayList<ResourceForApp>();

	/**
	 * Server URLs of finished uploads in completion order, not selection order; cleared when a
	 * batch starts and after it completes.
	 */
	ArrayList<String> uploadedUrls = new ArrayList<String>();
	private TextView fileCountTv;
	/**
	 * Set when the progress dialog is cancelled, including by a failed upload, so that
	 * onUploadProgress does not submit.
	 */
	boolean uploadCancelled;
	private LinearLayout subjectTabLl;
	private TextView homeworkContentTv;
	private LinearLayout contentLl;
	private TextView homeworkCoreTv;
	private LinearLayout coreLl;
	private TextView modifyCoreTv;
	private RelativeLayout rootLayout;
	/**
	 * Holds the type constant of the most recently started request; onRequstComplete dispatches on
	 * it.
	 */
	protected int requestType;
	/**
	 * Values for requestType: 0, 1, 2 and 3 select the subject, program core, submit and detail
	 * parsers in onRequstComplete.
	 */
	private final int typeSubjects = 0;
	private final int typeSubmit = 2;
	private final int typeProgramCore = 1;
	private final int typeDetail = 3;

	private SubjectListResult subjectListResult;
	private TextView coreHintTv;
	private TextView contentHintTv;
	private TextView imageHintTv;
	private List<SubjectForViewResult> homeworkDetailList;
	private TextView noMessageTv;
	private TextView classNameTv;
	private Boolean isTodayHomework;

	private String gradeId;
	private TextView todayHomeworkTv;
	private final int typeUnused = 4;
	/**
	 * Request code for the program core web page, handled in onActivityResult.
	 */
	private final int requestCoreCheck = 5;
	RelativeLayout uploadMaskRl;
	/**
	 * Mode from the intent: addHomeWork selects publish behaviour for the title bar, back key and
	 * core row, and any other value gives viewing behaviour.
	 */
	String titleType;
	/**
	 * Program core id chosen on the web page; the empty string means none, and checkInput accepts
	 * a homework that has only this set.
	 */
	private String creditId = "";
	private LinearLayout homeworkDetailLl;
	/**
	 * Trimmed text captured by checkInput and sent as cusHomeworkContent, so the text is fixed
	 * when publish is pressed rather than when uploads end.
	 */
	private String homeworkContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_homework_activity);
		// initViews must run first because the other two use the views it finds, and initListener
		// needs the titleType that initExtras reads.
		initViews();
		initExtras();
		initListener();
	}

	@Override
	public void initViews() {
		super.initViews();
		// 标题栏右侧：发布时选择班级，查看时打开日历；提交另用identification_submit
		rightView = findViewById(R.id.homework_right_tv);
		timeTv = (TextView) findViewById(R.id.homework_create_top_time_tv);
		submitButton = (Button) findViewById(R.id.identification_submit);
		picGridView = (MeasureGridView) findViewById(R.id.homework_lv);
		contentEdt = (EditText) findViewById(R.id.homework_edt);
		uploadMaskRl = (RelativeLayout) findViewById(R.id.upload_img_mask);
		fileCountTv = (TextView) findViewById(R.id.count_file);
		subjectTabLl = (LinearLayout) findViewById(R.id.linearLayoutMenu);
		homeworkContentTv = (TextView) findViewById(R.id.homework_tv);
		homeworkCoreTv = (TextView) findViewById(R.id.homework_core_tv);
		coreLl = (LinearLayout) findViewById(R.id.homework_core_ll);
		modifyCoreTv = (TextView) findViewById(R.id.modify_homework_core_tv);
		coreForwardIv = (ImageView) findViewById(R.id.homework_core_forward_iv);
		contentLl = (LinearLayout) findViewById(R.id.homework_content_ll);
		coreHintTv = (TextView) findViewById(R.id.home_work_core_hint);
		contentHintTv = (TextView) findViewById(R.id.home_work_content_hint);
		todayHomeworkTv = (TextView) findViewById(R.id.today_homework_tv);
		rootLayout = (RelativeLayout) findViewById(R.id.homework_pd_sv);
		imageHintTv = (TextView) findViewById(R.id.image_viewer_hint);
		noMessageTv = (TextView) findViewById(R.id.tv_no_message);
		classNameTv = (TextView) findViewById(R.id.show_class_tv);
		homeworkDetailLl = (LinearLayout) findViewById(R.id.homework_detail);
		findViewById(R.id.image_forward_right).setVisibility(View.INVISIBLE);
		// The detail block starts hidden; initExtras shows it again once the extras are read.
		homeworkDetailLl.setVisibility(View.GONE);
		todayHomeworkTv.setVisibility(View.VISIBLE);
	}

	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when some view holds focus and has a window token to hide it
		// from.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	@Override
	public void initListener() {
		findViewById(R.id.identification_submit).setOnClickListener(this);
		coreLl.setOnClickListener(this);
		// Publish mode: the right title button opens the class chooser with the full class list,
		// and its answer arrives under request code 0.
		if (titleType.equals("addHomeWork")) {
			((TextView) rightView).setText("选择班级");
			rightView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent chooseClassIntent = new Intent(
							PublishHomeWorkActivity.this,
							PublishHomeWorkChooseClassActivity.class);
					Bundle arguments = new Bundle();
					arguments.putSerializable("mUserClassesListResult",
							userClassesResult);
					chooseClassIntent.putExtras(arguments);
					startActivityForResult(chooseClassIntent, 0);
				}
			});
		} else {
			// Viewing mode: back returns RESULT_OK, and the right button opens the calendar under
			// request code 1 with the current date, class and mode.
			if (backView != null) {
				backView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(RESULT_OK);
						finish();
					}
				});
			}

			if (rightView != null) {
				((TextView) rightView).setText("日历");
				rightView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								PublishHomeWorkActivity.this,
								CalenderActivity.class);
						Bundle args = new Bundle();
						args.putSerializable("todayDate", todayDate);
						args.putSerializable("mUserClassesListResult",
								userClassesResult);
						args.putBoolean("isTodayHomework", isTodayHomework);
						args.putSerializable("myclassId", classId);
						args.putSerializable("titleType", "homeWorkDetail");
						intent.putExtras(args);
						startActivityForResult(intent, 1);
					}
				});
			}
		}

	}

	private void initExtras() {
		titleTv.setText("发布作业");
		Bundle extras = getIntent().getExtras();
		// The extras bundle is read without a null check, so the launcher must supply one.
		todayDate = extras.getString("todayDate");
		titleType = extras.getString("titleType");
		classId = extras.getString("myclassId");
		gradeId = extras.getString("gradeId");
		String className = extras.getString("gradeName");
		userClassesResult = (UserClassesListResult) extras
				.getSerializable("mUserClassesListResult");
		// isTodayHomework defaults to true when the extra is absent.
		isTodayHomework = extras.getBoolean("isTodayHomework", true);
		roleCode = CCApplication.getInstance().getUserInfo().getRoleCode();
		homeworkDetailLl.setVisibility(View.VISIBLE);
		timeTv.setTextColor(getResources().getColor(R.color.font_lightgray));
		timeTv.setText(todayDate);
		classNameTv.setVisibility(View.VISIBLE);
		classNameTv.setText(className);
		// showPublishViews creates picGridAdapter, which onActivityResult, removePic and the
		// upload cancel handler rely on.
		showPublishViews();
		loadSubjects();

	}

	/**
	 * Moves focus to the root layout so the text field loses it; called whenever a subject tab is
	 * chosen.
	 */
	public void focusRoot() {
		rootLayout.setFocusable(true);
		rootLayout.setFocusableInTouchMode(true);
		rootLayout.requestFocus();
	}

	/**
	 * Switches to editing: the edit field and add-picture grid are shown and the read-only text
	 * and core views hidden, with this activity registered for picture removals.
	 */
	public void showPublishViews() {
		submitButton.setText("发布");
		coreHintTv.setText(getResources().getString(R.string.homework_core_hint));
		contentHintTv.setText(getResources().getString(R.string.homework_content_hint));
		submitButton.setVisibility(View.VISIBLE);
		homeworkContentTv.setVisibility(View.GONE);
		coreForwardIv.setVisibility(View.VISIBLE);
		homeworkCoreTv.setVisibility(View.GONE);
		contentEdt.setVisibility(View.VISIBLE);
		picGridAdapter = new PicGridAdapter(this, picList);
		picGridView.setAdapter(picGridAdapter);
		picGridAdapter.setOnPicRemoveListener(PublishHomeWorkActivity.this);
	}

	/**
	 * Opens the program core web page for the current grade, subject and creditId; the page
	 * answers with a creditId under requestCoreCheck.
	 */
	private void openCoreCheck() {
		Intent intent = new Intent(this, BaseWebviewActivity.class);
		intent.putExtra("url", "http://api.homework.example/app/14000/checkProgramCore?gradeId="
				+ gradeId + "&subjectId=" + subjectId + "&creditId=" + creditId
				+ "&mobileType=ANDROID");
		startActivityForResult(intent, requestCoreCheck);
	}

	/**
	 * Posts the user, session, class and client ids to /getTeachSubject; the reply is handled by
	 * onSubjectResult.
	 */
	private void loadSubjects() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("userId", getUserId());
			jObject.put("sessionId", getSessionId());
			jObject.put("classesId", classId);
			jObject.put("clientId", clientId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// requestType must be set before execute, or onRequstComplete would route the reply to the
		// wrong parser.
		requestType = typeSubjects;
		new JsonPostTask(jObject, this, this).execute("/getTeachSubject");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with RESULT_CANCELED are ignored, so data is only read when a child returned
		// some other result code.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// 选择班级：作业发往选中的第一个班级
			case 0:
				ArrayList<UserClassesResult> chosen = (ArrayList<UserClassesResult>) data
						.getSerializableExtra("resultList");
				// An empty or missing list leaves the class unchanged; otherwise the subject tabs
				// are reloaded for the new class.
				if (chosen != null && chosen.size() > 0) {
					classId = chosen.get(0).getClassesId();
					classNameTv.setText(chosen.get(0).getClassesName());
					loadSubjects();
				}
				break;
			case requestCoreCheck:
				// A missing creditId keeps the previous choice, with null normalised to the empty
				// string; a returned one swaps the forward arrow for the modify label. Either way
				// the core text is reloaded.
				String creditIdString = data.getStringExtra("creditId");
				if (creditIdString == null) {
					if (creditId == null) {
						creditId = "";
					}
				} else {
					creditId = creditIdString;
					modifyCoreTv.setVisibility(View.VISIBLE);
					coreForwardIv.setVisibility(View.INVISIBLE);
				}
				loadProgramCore();
				break;
			case 1007:
				// The chooser returns the whole selection rather than additions, so it replaces
				// selectedPicPaths; with six or more the add cell is hidden, and with four it
				// stays.
				pickedPics = data.getExtras().getStringArrayList("pic_paths");
				selectedPicPaths = pickedPics;
				picCount = selectedPicPaths.size();
				if (picCount >= 6) {
					picGridAdapter.setShowAddButton(false);
				}
				picGridAdapter.setPicList(selectedPicPaths);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// In publish mode back asks before discarding; otherwise it returns RESULT_OK as the title
		// back button does.
		if (titleType.equals("addHomeWork")) {
			confirmAbandon();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	final void confirmAbandon() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("你确定要放弃编辑吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		// Not cancellable, so the dialog closes only through its two buttons; the negative one
		// just dismisses it.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Asks /getProgramCore for the text of creditId; showProgramCore displays the reply.
	 */
	private void loadProgramCore() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("userId", getUserId());
			jObject.put("sessionId", getSessionId());
			jObject.put("clientId", clientId);
			jObject.put("creditId", creditId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestType = typeProgramCore;
		new JsonPostTask(jObject, this, this)
				.execute("/getProgramCore");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.identification_submit:
			hideKeyboard();
			if (checkInput()) {
				// Without pictures the homework is submitted at once with empty resourceIds;
				// otherwise the uploads start and submission follows in onUploadProgress.
				if (selectedPicPaths.size() == 0) {
					submitHomework("");
				} else {
					uploadCancelled = false;
					uploadPics();
					uploadedCount = 0;
				}
			}
			break;
		case R.id.homework_core_ll:
			// The core row opens the web page only in publish mode.
			if (titleType.equals("addHomeWork")) {
				openCoreCheck();
			}
			break;
		}
	}

	private boolean checkInput() {
		// Stores the trimmed text in homeworkContent for submitHomework.
		homeworkContent = contentEdt.getText().toString().trim();
		// Rejects a homework with no text, no pictures and no program core; any one of the three
		// is enough.
		if ("".equals(homeworkContent) && selectedPicPaths.size() <= 0
				&& "".equals(creditId)) {
			ToastUtil.show(getString(R.string.empty_homework_content));
			return false;
		}
		// Text longer than 1000 characters is rejected; exactly 1000 passes.
		if (homeworkContent.length() > 1000) {
			ToastUtil.show(getResources()
					.getString(R.string.max_homework_content));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Starts one UploadFileTask per picture, all at once. There is no retry: a failed picture
	 * cancels the batch as the progress dialog's cancel does.
	 */
	private void uploadPics() {
		// Without a network only a toast is shown and nothing is submitted.
		if (NetworkUtil.isNetworkAvailable(this)) {
			if (selectedPicPaths.size() > 0) {
				uploadMaskRl.setVisibility(View.VISIBLE);
				fileCountTv.setText("正在上传...");
				ArrayList<UploadFileTask> uploadTasks = new ArrayList<UploadFileTask>();
				// Fixes the batch size that onUploadProgress waits for.
				totalUploadCount = selectedPicPaths.size();
				progressDialog = new ProgressDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
				// The user cannot dismiss the dialog; it ends only through cancel() after a failed
				// upload or dismiss() once every picture is uploaded.
				progressDialog.setCancelable(false);
				progressDialog
						.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling stops every task in the batch and drops the whole
								// selection, so the next publish starts with no pictures.
								uploadCancelled = true;
								for (UploadFileTask t : uploadTasks) {
									t.cancel(true);
								}
								selectedPicPaths.clear();
								// The grid shows the dropped selection, with its add cell back.
								picCount = 0;
								picGridAdapter.setShowAddButton(true);
								picGridAdapter.setPicList(selectedPicPaths);
								uploadMaskRl.setVisibility(View.INVISIBLE);
							}
						});
				progressDialog.show();
				// setContentView comes after show() and replaces the default dialog content with
				// the progress_bar layout.
				progressDialog.setContentView(R.layout.progress_bar);
				progressDialog.getWindow().setGravity(Gravity.CENTER);
				progressDialog.getWindow().setBackgroundDrawableResource(
						R.color.transparent);

				Log.i("alreadyChoosePic", selectedPicPaths.size() + "");

				// Cleared so URLs from an earlier batch are not mixed into this one.
				uploadedUrls.clear();
				for (int i = 0; i < selectedPicPaths.size(); i++) {
					HashMap<String, String> requestArgs = new HashMap<String, String>();
					requestArgs.put("userId", getUserId());
					requestArgs.put("clientId", clientId);
					requestArgs.put("sessionId", getSessionId());
					requestArgs.put("files", selectedPicPaths.get(i));
					requestArgs.put("busiCode", "homework");
					UploadFileTask uploadTask = new UploadFileTask(this,
							requestArgs, new RequestListener() {

								@Override
								public void onRequstComplete(String response) {
									FileUploadResult mFileUploadResult = null;
									// A reply counts only if it starts like a JSON object and
									// carries resultCode 100; anything else shows a toast and
									// cancels the whole batch through the dialog.
									if (response != null
											&& response.startsWith("{")) {
										mFileUploadResult = JsonUtil
												.fromJson(response,
														FileUploadResult.class);
										if (mFileUploadResult
												.getResultCode() == 100) {
											uploadedUrls
													.add(mFileUploadResult
															.getFileUrl());
											onUploadProgress();
										} else {
											ToastUtil.show("上传错误,请稍后重试");
											progressDialog.cancel();
										}

									} else {
										ToastUtil.show("上传错误,请稍后重试");
										progressDialog.cancel();
									}
								}

								@Override
								public void onRequstCancelled() {
									Log.i("UploadFileTask",
											"onRequstCancelled");
								}
							});
					uploadTasks.add(uploadTask);
					uploadTask.execute("http://api.homework.example/uploadFile");
				}
			}

		} else {
			ToastUtil.show("暂时无网络");
		}

	}

	private int totalUploadCount;

	/**
	 * Called once per successful upload. When the count reaches totalUploadCount the URLs are
	 * joined and submitted unless the batch was cancelled; three uploads finishing as a, b, c give
	 * a,b,c, and a single picture gives its URL alone.
	 */
	final void onUploadProgress() {
		uploadedCount++;
		fileCountTv.setText("正在上传" + uploadedCount + "/" + totalUploadCount + "张");
		if (totalUploadCount == uploadedCount) {
			StringBuffer uploadedUrlBuffer = new StringBuffer();
			for (int i = 0; i < uploadedUrls.size(); i++) {
				// The last URL gets no trailing comma.
				if (i == uploadedUrls.size() - 1) {
					uploadedUrlBuffer.append(uploadedUrls.get(i)).append("");
				} else {
					uploadedUrlBuffer.append(uploadedUrls.get(i)).append(",");
				}
			}
			if (!uploadCancelled) {
				progressDialog.dismiss();
				submitHomework(uploadedUrlBuffer.toString());
			} else {
				// On a cancelled batch the counter is reset for the next publish instead of
				// submitting.
				uploadedCount = 0;
			}
			uploadedUrls.clear();
		}
	}

	/**
	 * 照片长传结束后开始提交作业
	 */
	protected void submitHomework(String imgUrls) {
		// Also called directly with an empty string when no pictures are picked. Posts text,
		// subject, class, creditId and the picture URLs to /releseHomework; the reply goes to
		// onPublishResult.
		uploadMaskRl.setVisibility(View.INVISIBLE);
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("userId", getUserId());
			jObject.put("sessionId", getSessionId());
			jObject.put("resourceIds", imgUrls);
			jObject.put("subjectId", subjectId);
			jObject.put("classesId", classId);
			jObject.put("cusHomeworkContent", homeworkContent);
			jObject.put("clientId", clientId);
			jObject.put("creditId", creditId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestType = typeSubmit;
		new UserDetailTask(jObject, this, this)
				.execute("/releseHomework");
	}

	@Override
	public void openPicChooser(ImageView lastImageView) {
		// Opens the chooser only while fewer than six pictures are picked, passing the current
		// selection; the answer arrives under request code 1007.
		if (picCount < 6) {
			Intent intent = new Intent(this, SelectImageActivity.class);
			intent.putExtra("imageNum", 0);
			intent.putStringArrayListExtra("choosePic", selectedPicPaths);
			startActivityForResult(intent, 1007);
		}
	}

	@Override
	public void previewPic(int position) {
		if (pickedPics.size() > 0) {
			// Shows the selected local paths in the image viewer, starting at the tapped position.
			Bundle bundle = new Bundle();
			bundle.putInt("clickPosition", position);
			bundle.putStringArrayList("url_array", selectedPicPaths);
			openActivity(ImageViewerActivity.class, bundle);
		}
	}

	@Override
	public void removePic(int position) {
		// Removing one of six pictures leaves picCount at 5 and brings the add cell back.
		selectedPicPaths.remove(position);
		picCount--;
		if (picCount < 6) {
			picGridAdapter.setShowAddButton(true);
		}
		picGridAdapter.setPicList(selectedPicPaths);
	}

	/**
	 * 选图表格中删除一张图片
	 */
	@Override
	public void onPicRemove(int position) {
		removePic(position);
	}

	@Override
	public void onRequstComplete(String response) {
		// Unknown requestType values are ignored.
		switch (requestType) {
		case typeSubjects:
			onSubjectResult(response);
			break;
		case typeProgramCore:
			showProgramCore(response);
			break;
		case typeSubmit:
			onPublishResult(response);
			break;
		case typeDetail:
			showHomeworkDetail(response);
			break;

		default:
			break;
		}
	}

	private void showProgramCore(String response) {
		ProgramCoreResult programCoreResult = JsonUtil
				.fromJson(response, ProgramCoreResult.class);
		// The view changes only on resultCode 100 with a non-null program core; otherwise the core
		// text stays as it was.
		if (programCoreResult.getResultCode() == 100) {
			if (programCoreResult.getProgramCore() != null) {
				homeworkCoreTv.setVisibility(View.VISIBLE);
				homeworkCoreTv.setText(programCoreResult.getProgramCore()
						.getProgramCoreContent());
			}
		}
	}

	private void showHomeworkDetail(String response) {
		HomeWorkDetail detail = JsonUtil.fromJson(response, HomeWorkDetail.class);
		// On resultCode 100 the per-subject results become tabs, or the no-message text shows when
		// the list is null or empty; any other code shows a connection error toast.
		if (detail.getResultCode() == 100) {
			homeworkDetailList = detail.getSubjectForViewResults();
			if (homeworkDetailList != null && homeworkDetailList.size() > 0) {
				homeworkDetailLl.setVisibility(View.VISIBLE);
				showSubjectTabs(convertToSubjectResults(homeworkDetailList));
			} else {
				noMessageTv.setVisibility(View.VISIBLE);
			}
		} else {
			ToastUtil.show("连接错误,请稍后重试");
		}
	}

	private List<SubjectResult> convertToSubjectResults(
			List<SubjectForViewResult> list) {
		// Keeps list order, so tab index i matches homeworkDetailList entry i.
		List<SubjectResult> results = new ArrayList<SubjectResult>();
		for (SubjectForViewResult item : list) {
			SubjectResult result = new SubjectResult();
			result.setSubjectId(item.getSubjectId());
			result.setSubjectName(item.getSubjectName());
			result.setStuHomeworkId(item.getStuHomeworkId());
			results.add(result);
		}
		return results;
	}

	private void onPublishResult(String response) {
		Log.i("homework", response);
		HomeWorkResult result = JsonUtil.fromJson(response, HomeWorkResult.class);
		// Publishing succeeds only on resultCode 101, unlike the other replies, which use 100; on
		// failure the form stays as it is for another try.
		if (result.getResultCode() == 101) {
			ToastUtil.show("发布成功");
			setResult(RESULT_OK);
			finish();
		} else {
			ToastUtil.show("发布失败，请稍后重试");
		}
	}

	private void onSubjectResult(String response) {
		Log.i("subject", response);
		subjectListResult = JsonUtil.fromJson(response, SubjectListResult.class);
		// resultCode 100 builds the subject tabs; anything else shows a toast and keeps the
		// previous tabs.
		if (subjectListResult.getResultCode() == 100) {
			showSubjectTabs(subjectListResult.getSubjectList());
		} else {
			ToastUtil.show("连接错误，请稍后重试");
		}
	}

	/**
	 * 点击已有的作业科目查看该科目的详情
	 */
	private void showSubjectTabs(List<SubjectResult> list) {
		// Old tabs are removed first, so reloading for another class replaces them instead of
		// appending.
		subjectTabLl.removeAllViews();
		subjectTabLl.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		RadioGroup radioGroup = new RadioGroup(this);

		radioGroup
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		radioGroup.setGravity(Gravity.CENTER);
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < list.size(); i++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			RadioButton radioButton = (RadioButton) inflater.inflate(
					R.layout.radio_button_item, null);

			// 设置第一个为默认选中的
			if (i == 0) {
				// Because the first tab sets subjectId, a publish without tapping any tab uses the
				// first subject; in homeWorkDetail mode it also shows that subject's homework.
				subjectId = list.get(0).getSubjectId();
				radioButton.setChecked(true);
				if (titleType.equals("homeWorkDetail")) {
					stuHomeworkId = homeworkDetailList.get(0).getStuHomeworkId();
					focusRoot();
					findHomeworkById(stuHomeworkId);
				}
			}

			// The view id is the list index, which the click handler uses to look the subject up
			// again.
			radioButton.setId(i);
			radioButton.setGravity(Gravity.CENTER);
			radioButton.setText(list.get(i).getSubjectName());
			radioButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					focusRoot();
					// In publish mode a tap only moves focus and leaves subjectId unchanged.
					if (titleType.equals("addHomeWork")) {
						// 老师端发布作业
					} else {
						subjectId = list.get(v.getId()).getSubjectId();
						stuHomeworkId = list.get(v.getId()).getStuHomeworkId();
						findHomeworkById(stuHomeworkId);
					}

				}
			});
			radioGroup.addView(radioButton);
		}

		subjectTabLl.addView(radioGroup, buttonLayoutParams);

	}

	final void findHomeworkById(String stuHomeworkId) {
		SubjectForViewResult detail = null;
		// The whole list is scanned with no early exit, so if several entries share the id the
		// last one wins; an unmatched id leaves the view unchanged.
		for (SubjectForViewResult item : homeworkDetailList) {
			if (item.getStuHomeworkId().equals(stuHomeworkId)) {
				detail = item;
			}
		}
		if (detail != null) {
			showHomework(detail);
		}

	}

	private void showHomework(SubjectForViewResult detail) {
		// 给作业内容赋值
		homeworkContentTv.setText(detail.getCusHomeworkContent());
		// 给作业知识点赋值
		if (detail.getProgramCore() != null) {
			// The core row shows only when the program core and its text are present and
			// non-empty.
			if (detail.getProgramCore().getProgramCoreContent() != null
					&& !"".equals(detail.getProgramCore()
							.getProgramCoreContent())) {
				coreLl.setVisibility(View.VISIBLE);
				coreHintTv.setText(getResources().getString(
						R.string.homework_core_hint));
				homeworkCoreTv.setText(detail.getProgramCore()
						.getProgramCoreContent());
			} else {
				coreLl.setVisibility(View.GONE);
			}
		} else {
			coreLl.setVisibility(View.GONE);
		}

		// The content block shows when there is text or at least one resource; the image hint
		// depends on resources alone.
		if ((detail.getCusHomeworkContent() != null && !""
				.equals(detail.getCusHomeworkContent()))
				|| detail.getResourceForApps().size() > 0) {
			contentLl.setVisibility(View.VISIBLE);
			picGridView.setVisibility(View.VISIBLE);
			imageHintTv.setVisibility(detail.getResourceForApps().size() > 0 ? View.VISIBLE
					: View.GONE);
			coreHintTv.setText(getResources().getString(
					R.string.homework_core_hint));
			contentHintTv.setText(getResources().getString(
					R.string.homework_content_hint));
			List<ResourceForApp> resources = detail.getResourceForApps();
			picResourceAdapter.setResourceList(resources);
			// Kept for onClick, which opens the viewer on these same resources.
			resourceList = detail.getResourceForApps();

			homeworkContentTv.setText(detail.getCusHomeworkContent());
		} else {
			picGridView.setVisibility(View.GONE);
			contentLl.setVisibility(View.GONE);
			imageHintTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequstCancelled() {

	}

	@Override
	public void onClick(int position) {
		Bundle bundle = new Bundle();
		ArrayList<String> imageUrls = new ArrayList<String>();
		// URL-decodes each resource URL with the platform default charset and opens the viewer at
		// the tapped position; when resourceList is null nothing opens.
		if (resourceList != null) {
			for (ResourceForApp result : resourceList) {
				imageUrls.add(URLDecoder.decode(result.getResourceUrl()));
			}
			bundle.putInt("clickPosition", position);
			bundle.putStringArrayList("url_array", imageUrls);
			openActivity(ImageViewerActivity.class, bundle);
		}

	}
}
