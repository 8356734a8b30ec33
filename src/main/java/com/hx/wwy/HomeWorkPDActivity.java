/*
 * Screen that either lets the user write and publish one day's homework for a class or shows the
 * homework already posted for a date, one subject at a time. A composed homework holds text, up to
 * six images and an optional core id picked on a web page. initData picks the mode from the
 * intent's titleType and the member's role code. Every server request reports to onRequstComplete,
 * which picks a parser from the shared action field, so action is set right before each request
 * starts. Publishing uploads each image in its own task and gathers the returned ids in
 * uploadResult. Only after the last upload finishes is the homework sent, with those ids joined by
 * commas.
 */
package com.hx.wwy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.adapter.NoticeDetailPicAdapter;
import com.hx.wwy.adapter.PublishPicAdapter;
import com.hx.wwy.asynctask.HttpForPublishAsyncTask;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.asynctask.ImageUploadAsyncTask;
import com.hx.wwy.bean.HomeWorkDetail;
import com.hx.wwy.bean.HomeWorkResult;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.ProgramCoreResult;
import com.hx.wwy.bean.ResourceForApp;
import com.hx.wwy.bean.SubjectForViewResult;
import com.hx.wwy.bean.SubjectListResult;
import com.hx.wwy.bean.SubjectResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.listener.ImageUploadAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;
import com.hx.wwy.util.PreferenceUtils;
import com.hx.wwy.widget.MeasureGridView;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业详情页面
 */
public class HomeWorkPDActivity extends BaseActivity implements  View.OnClickListener ,PublishPicAdapter.toChooseActivityListener, HttpRequestAsyncTaskListener,NoticeDetailPicAdapter.OnOptionClickListener{
	//初始化布局
	private Button options;//发布按钮
	private MeasureGridView choose_upload_image_gv;//图片展示
	private EditText publish_homework_content_edt;//文字内容展示
	/**
	 * Overlay shown while images upload; it is hidden again when the homework is submitted or an
	 * upload is cancelled.
	 */
	private RelativeLayout upload_mask;
	private TextView count_file;
	private static final int UPLOAD_SUCCESS = 1; // 上传图片成功
	/**
	 * Empty list handed to PublishPicAdapter at setup; later selections reach the adapter through
	 * setNoticeData with alreadyChoosePic.
	 */
	private ArrayList<String> selectPic = new ArrayList<String>();
	private PublishPicAdapter publicPicAdapter;//选择图片adapter	
	private NoticeDetailPicAdapter picAdapter;//查看作业adapter	
	/**
	 * Replaced by the list the image picker returns, so after a pick it is the same object as
	 * toUploadImageList; onDeleteListener removes entries from it in place.
	 */
	private ArrayList<String> alreadyChoosePic = new ArrayList<String>(); // 已经选择的图片
	private static final int PUBLISHPICREQ = 1007;//选择图片
	/**
	 * Number of uploads finished in the current batch; uploadSuccess submits once it equals
	 * picFileCount.
	 */
	private int uploadCount = 0;
	private int picFileCount; // 要传图片的数量
	/**
	 * Kept equal to the size of alreadyChoosePic; at 6 the add tile is hidden and onClickListener
	 * no longer opens the picker.
	 */
	private int imageNum = 0;
	/**
	 * Kind of the request in flight; onRequstComplete reads it to choose a parser, so the response
	 * is parsed for whichever request set it last.
	 */
	protected int action;
	/**
	 * Relative paths given to the request tasks' execute calls.
	 */
	private static final String PUBLISHHOMEWORK="/releseHomework";
	private static final String UPLOADPIC="/uploadFile";
	private static final String GETTEACHSUBJECT="/getTeachSubject";
	private static final String GETHOMEWORKDETAIL="/viewDayHomework";
	private static final String GETPROGRAMCORE="/getProgramCore";
	private static final String GETHOMEWORKCORE="/checkProgramCore";
	private LinearLayout linearLayoutMenu;
	private String subjectId;
	private TextView show_class;//班级
	private TextView homework_detail_content;//作业内容
	private TextView today_tv;
	private TextView homework_core_tv;//作业核心
	private ProgressDialog pd;
	/**
	 * Set by the progress dialog's cancel listener; while true, uploadSuccess does not submit the
	 * homework.
	 */
	private boolean isCancell;
	private ArrayList<String> toUploadImageList;
	/**
	 * Ids returned by the uploads, in the order the uploads finish rather than the order the
	 * images were chosen.
	 */
	private ArrayList<String> uploadResult=new ArrayList<String>();
	//教师发布作业
	private final int ACTION_GETSUBJECT=0;
	private final int ACTION_UPLOAD=2;
	//教师查看作业核心
	private final int ACTION_GETHOMECORECONTENT=1;
	private final int ACTION_GETHOMEWORKDETAIL=3;
	private final int ACTION_GETHOMEWORKDCORE=4;
	/**
	 * Request code for the core web page, matched in onActivityResult beside PUBLISHPICREQ.
	 */
	private final int  GETCREITIDREQ=5;//请求创建作业核心id
	/**
	 * An empty string means no core is chosen; it is sent with the homework and, when not empty,
	 * counts as content in isCheckInput.
	 */
	private String creditId="";
	private SubjectListResult subjectResult;//科目实体类
	private String todayDate;
	private String titleType;//标题
	private String roleType;//身份
	/**
	 * Text captured in isCheckInput and read later by submitNoticeWithPicText, so the check must
	 * run before a submit.
	 */
	private String homework_content="";
	private TextView tv_no_message; //无数据提示
	private RelativeLayout homework_pd_sv;//作业详情整体
	/**
	 * Compared with String.length(), so text longer than 1000 UTF-16 characters is rejected.
	 */
	private static final int CONTENTLENGTH = 1000; // 作业内容限制1000
	private String homeworkId;
	private Boolean isTodayHomeWork;
	private TextView today_homework_tv;
	private TextView modify_homework_core_tv;
	private ImageView homework_core_forward_iv;
	private LinearLayout homework_content_ll;
	private TextView home_work_core_hint;
	private LinearLayout homework_detail; //隐藏详情的数据页面
	private TextView home_work_content_hint;
	private TextView image_viewer_hint;
	private LinearLayout homework_core_ll;
	/**
	 * Subjects from the last detail response; setSubjectMenu and getHomeWorkDetailById look
	 * homework up in it in view mode.
	 */
	private List<SubjectForViewResult> subjectForViewResults;
	/**
	 * Images of the subject now shown; onClick(int) builds the viewer's URL list from it.
	 */
	private List<ResourceForApp> resources=new ArrayList<ResourceForApp>();
	public LoginResult member;	
	@Override
	public void initView() {
		super.initView();
		options=(Button) findViewById(R.id.identification_submit);
		choose_upload_image_gv=(MeasureGridView) findViewById(R.id.homework_lv);
		publish_homework_content_edt=(EditText) findViewById(R.id.homework_edt);
		upload_mask=(RelativeLayout) findViewById(R.id.upload_img_mask);
		count_file=(TextView) findViewById(R.id.count_file);
		today_tv=(TextView) findViewById(R.id.homework_create_top_time_tv);
		linearLayoutMenu=(LinearLayout) findViewById(R.id.linearLayoutMenu);
		show_class=(TextView) findViewById(R.id.show_class_tv);
		homework_detail_content= (TextView) findViewById(R.id.homework_tv);
		homework_core_tv=(TextView) findViewById(R.id.homework_core_tv);
		homework_core_ll=(LinearLayout) findViewById(R.id.homework_core_ll);
		modify_homework_core_tv=(TextView) findViewById(R.id.modify_homework_core_tv);
		homework_core_forward_iv=(ImageView) findViewById(R.id.homework_core_forward_iv);
		homework_content_ll=(LinearLayout) findViewById(R.id.homework_content_ll);
		home_work_core_hint=(TextView) findViewById(R.id.home_work_core_hint);
		home_work_content_hint=(TextView) findViewById(R.id.home_work_content_hint);
		today_homework_tv=(TextView) findViewById(R.id.today_homework_tv);
		homework_pd_sv=(RelativeLayout) findViewById(R.id.homework_pd_sv);
		image_viewer_hint=(TextView) findViewById(R.id.image_viewer_hint);
		tv_no_message=(TextView) findViewById(R.id.tv_no_message);
		homework_detail=(LinearLayout) findViewById(R.id.homework_detail);
		// The detail block starts hidden; initData reveals it in compose mode and
		// parseHomeworkDetail when a date has homework.
		homework_detail.setVisibility(View.GONE);	
	}
	
	/**
	 * 上传作业内容
	 * @param resourceIds
	 */
	protected void submitNoticeWithPicText(String resourceIds) {
		// Receives "" when no images were chosen, or the comma-joined upload ids; it posts the
		// current subjectId, class, text and creditId.
		upload_mask.setVisibility(View.INVISIBLE);
		JSONObject json = new JSONObject();
		try {
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("resourceIds", resourceIds);
			json.put("subjectId", subjectId);
			// The class comes from the class the teacher chose, as stored in preferences.
			json.put("classesId",PreferenceUtils.getInstance(HomeWorkPDActivity.this).getTeacherChooseClassId());
			json.put("cusHomeworkContent", homework_content);
			json.put("clientId", deviceId);
			json.put("creditId", creditId);
		} catch (JSONException e) {
			// If a put fails, the request is still sent with the fields added so far.
			e.printStackTrace();
		}
		// Setting action before execute makes the response go to parseHomework.
		action = ACTION_UPLOAD;
		new HttpForPublishAsyncTask(json, this, this)
				.execute(PUBLISHHOMEWORK);
	}
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_homework_activity);
		// initView must come first because initData writes to the views; initEvents comes last
		// because it reads titleType, which initData sets.
		initView();
		initData();
		initEvents();
	}
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard only when a focused view with a window token exists; otherwise
		// nothing happens.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
}
	}
	@Override
	public void initEvents() {
		findViewById(R.id.identification_submit).setOnClickListener(this);
		homework_core_ll.setOnClickListener(this);
		// The if and else have no braces, so each covers a single statement. In compose mode the
		// title arrow asks for confirmation before leaving; in other modes the base class handler
		// is used.
		if(titleType.equals("addHomeWork"))//发布作业
		title_arrow_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/**
				 * 当输入弹框时候，点击隐藏键盘，并且发布状态时候点击返回弹窗提醒				 */
				hideKeyboard();
				showDialog();	
			}
		});
		else 
		super.initEvents();
	}
	
	private void initData() {
		Bundle bundle=this.getIntent().getExtras();
		todayDate=bundle.getString("todayDate");
		titleType=bundle.getString("titleType");
		String gradeName=bundle.getString("gradeName");
		// Defaults to true when the extra is missing.
		isTodayHomeWork=bundle.getBoolean("isTodayHomework",true);//判断是否是当日作业，不传递，默认是当日作业
		 // The role code comes from the member info the application holds; it decides the layout
		 // below and which class id is sent.
		 roleType= CCApplication.getInstance().getMemberInfo().getRoleCode();
		String title;
		if(titleType.equals("addHomeWork"))
		title="发布作业";
		else title="作业详情";
		today_homework_tv.setVisibility(isTodayHomeWork?View.VISIBLE:View.GONE);
		today_tv.setTextColor(isTodayHomeWork?getResources().getColor(R.color.font_lightgray):getResources().getColor(R.color.font_gray_more));
		title_tv.setText(title);	
		today_tv.setText(todayDate);
		show_class.setVisibility(View.VISIBLE);
		show_class.setText(gradeName);
		findViewById(R.id.image_forward_right).setVisibility(View.INVISIBLE);//固定隐藏图片
		// Compose mode needs both titleType "addHomeWork" and role "0"; any other combination
		// loads that date's homework read-only.
		if(titleType.equals("addHomeWork")&&roleType.equals("0")){
			homework_detail.setVisibility(View.VISIBLE);
			teacherHoweWorkViewVisible();
			getSubjects();
		}else{
			parentHomeWorkViewVisible();
			// Role "1" sends the child class id from preferences; any other role sends the
			// teacher's chosen class id.
			getHomeWorkDetail(roleType.equals("1")?PreferenceUtils.getInstance(HomeWorkPDActivity.this).getChooseChildClassId():PreferenceUtils.getInstance(HomeWorkPDActivity.this).getTeacherChooseClassId());
		}
	}
 /**
  * 家长管理作业样式设置
  */
	 public void parentHomeWorkViewVisible(){		
		 // Read-only layout: the text and core are shown as labels, and the edit field and publish
		 // button are hidden.
		 homework_core_tv.setVisibility(View.VISIBLE);
		 homework_detail_content.setVisibility(View.VISIBLE);
		 publish_homework_content_edt.setVisibility(View.GONE);
		 homework_core_forward_iv.setVisibility(View.INVISIBLE);
		options.setVisibility(View.INVISIBLE);
		choose_upload_image_gv.setHorizontalSpacing(20);
		choose_upload_image_gv.setVerticalSpacing(20);
		// The adapter starts with the resources list; later subjects pass their images through
		// setNoticeData.
		picAdapter = new NoticeDetailPicAdapter(this, resources,this); 
		choose_upload_image_gv.setAdapter(picAdapter);
	}
		public void setBlur() {
		 // Moves focus to the outer container when a new subject is shown.
		 homework_pd_sv.setFocusable(true);
		 homework_pd_sv.setFocusableInTouchMode(true);
		 homework_pd_sv.requestFocus();
		}
	/**
	  * 老师发布作业
	  */
	  public void teacherHoweWorkViewVisible(){		  		 
		 // Editable layout: the edit field, publish button and core arrow are shown, and the
		 // read-only labels are hidden.
		 options.setText("发布");
		 home_work_core_hint.setText(getResources().getString(R.string.homework_core_hint));
		 home_work_content_hint.setText(getResources().getString(R.string.homework_content_hint));
		 options.setVisibility(View.VISIBLE);
		 homework_detail_content.setVisibility(View.GONE);
		 homework_core_forward_iv.setVisibility(View.VISIBLE);
		 homework_core_tv.setVisibility(View.GONE);
		 	publish_homework_content_edt.setVisibility(View.VISIBLE);
		 	// The add tile and delete actions of this adapter call back into onClickListener,
		 	// onItemClickListener and onDeleteListener.
		 	publicPicAdapter = new PublishPicAdapter(HomeWorkPDActivity.this,selectPic);
		 	choose_upload_image_gv.setAdapter(publicPicAdapter);
		 	publicPicAdapter.setListener(this);
}
	
		private void getHomeWorkCoreHtml(){
				// Opens the core page with grade, subject and current creditId; the chosen id
				// comes back in onActivityResult under GETCREITIDREQ.
				Intent intent = new Intent(HomeWorkPDActivity.this, BaseWebviewActivity.class);
				String url="https://app.homework-school.example/app/checkProgramCore?gradeId="+PreferenceUtils.getInstance(HomeWorkPDActivity.this).getTeacherGradeId()+
						"&subjectId="+subjectId+"&creditId="+creditId+"&mobileType=android";
				intent.putExtra("url",url);
				startActivityForResult(intent, GETCREITIDREQ);			
		}
		/**
	 * 通过日期获取一天作业详情
	 */
	private void getHomeWorkDetail(String classesId) {
		// Asks for all homework of one class on one date; gradeId and studentId are sent empty.
		JSONObject json = new JSONObject();
		try {
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("classesId", classesId);
			json.put("clientId",deviceId);
			// The shown date string is converted to the server's form before sending.
			json.put("dateStr",dateFormate(todayDate));
			json.put("gradeId","");
			json.put("studentId","");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		action = ACTION_GETHOMEWORKDETAIL;
		new HttpPostRequestAsyncTask(json, this, this)
				.execute(GETHOMEWORKDETAIL);
	}
	
	/**
	 * Parses a weekday name plus a yyyy-MM-dd date in the Chinese locale and returns only the date
	 * with a trailing space. A string with a Chinese weekday followed by a yyyy-MM-dd date becomes
	 * that date plus a space. If parsing fails, "" is returned.
	 */
	public String dateFormate(String dateStr){
		// 指定日期格式为四位年/两位月份/两位日期，注意yyyy/MM/dd区分大小写；
		SimpleDateFormat formatterS = new SimpleDateFormat("EEEE yyyy-MM-dd",Locale.ENGLISH);  
		SimpleDateFormat formatterf = new SimpleDateFormat("EEEE yyyy-MM-dd",Locale.CHINA);  
		// This formatter uses the default locale, and its pattern ends in a space, so every result
		// carries that space.
		SimpleDateFormat formatterD = new SimpleDateFormat("yyyy-MM-dd ");
		String todayDate="";
		 //注意格式需要与上面一致，不然会出现异常
		Date date;
		try {
			 date = formatterf.parse(dateStr);  
			 todayDate=formatterD.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return todayDate;
	}
	
	/**
	 * 获取科目
	 */
	private void getSubjects() {
		// Loads the subjects of the teacher's chosen class; parseGetSubject builds the subject
		// menu from the response.
		JSONObject json = new JSONObject();
		try {
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("classesId",PreferenceUtils.getInstance(HomeWorkPDActivity.this).getTeacherChooseClassId());
			json.put("clientId",deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		action = ACTION_GETSUBJECT;
		new HttpPostRequestAsyncTask(json, this, this)
				.execute(GETTEACHSUBJECT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result changes nothing; any other result code is handled by request code.
		if(resultCode != RESULT_CANCELED){
			switch(requestCode){
			// When the page returns no creditId, the earlier one is kept and null becomes "". The
			// core text is then reloaded for whatever creditId is current.
			case GETCREITIDREQ://存储创建的作业核心
				String creditIdtemp=data.getStringExtra("creditId");
				if(creditIdtemp==null){
					if(creditId==null)//防止上次请求保存的creditId存在，又没有data数据返回
					creditId="";
				}
				else{
				creditId=creditIdtemp;
				// A core was chosen, so the modify label replaces the forward arrow.
				modify_homework_core_tv.setVisibility(View.VISIBLE);
				homework_core_forward_iv.setVisibility(View.INVISIBLE);
				}
				getHomeWorkCore();
				break;	
			case PUBLISHPICREQ:// 已经选择的图片数量
				// The picker returns the whole selection, which replaces the old list rather than
				// adding to it.
				toUploadImageList = data.getExtras().getStringArrayList("pic_paths");//选择的要上传的图片路径
				alreadyChoosePic = toUploadImageList;
				imageNum=alreadyChoosePic.size();
				// At six images the add tile is hidden; onDeleteListener shows it again.
				if(imageNum>=6) publicPicAdapter.setAddImgVisibile(false);
				publicPicAdapter.setNoticeData(alreadyChoosePic);//已传递的GRID数据列表	          
			}
		}
	}
	    @Override
		public void onBackPressed() {
			// In compose mode Back asks for confirmation instead of closing at once.
			if(titleType.equals("addHomeWork"))	
	    	showDialog();
			else super.onBackPressed();
		}
		/**
		 * "确定" closes the activity and drops the draft; "取消" only closes the dialog. Because the
		 * dialog is not cancelable, Back does not dismiss it.
		 */
		private void showDialog(){
			Dialog dialog =new android.app.AlertDialog.Builder(this).setTitle("提示").setMessage("你确定要放弃编辑吗?")
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							HomeWorkPDActivity.this.finish();//关闭activity  
			                dialog.dismiss();  
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {   
			                  
				            @Override  
				            public void onClick(DialogInterface dialog, int whichButton) {   
				                // 点击"取消"按钮之后关闭对话框
				                dialog.dismiss();   
				            }  
				        }).create();
			dialog.setCancelable(false);//禁止自动返回
			dialog.show();
		}

		
	
	/**
	 * 获取核心
	 */
	private void getHomeWorkCore() {
		// Fetches the text of the core for creditId; parseHomeworkCore shows it.
		JSONObject json = new JSONObject();
		try {
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("clientId",deviceId);
			json.put("creditId",creditId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		action = ACTION_GETHOMECORECONTENT;
		new HttpPostRequestAsyncTask(json, this, this)
				.execute(GETPROGRAMCORE);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The core row opens the web page only in compose mode; in view mode the click does
		// nothing.
		case R.id.homework_core_ll:
			if(titleType.equals("addHomeWork"))
			getHomeWorkCoreHtml();
			break;
		case R.id.identification_submit:
			hideKeyboard();
			if(isCheckInput()){
				// With no images the homework is sent at once with an empty id list; otherwise the
				// upload chain sends it when the last image finishes.
				if(alreadyChoosePic.size()==0){
					submitNoticeWithPicText("");
				}else{
						uploadImage();
					// Resets the finished-upload count for this batch.
					uploadCount = 0; // 把上传计数器恢复默认值0
				}
			}
			break;
		}
	}
	/**
	 * Returns true when text, images or a core id is present and the text fits the limit. For
	 * example, empty text, no images and creditId "" gives a toast and false, and 1001 characters
	 * of text gives the length toast and false.
	 */
	private boolean isCheckInput() {
		boolean valid = false;
		homework_content=publish_homework_content_edt.getText().toString();
		if ("".equals(homework_content)	&& alreadyChoosePic.size() <= 0&&"".equals(creditId)) {
			DataUtil.getToast(getString(R.string.empty_homework_content));
		} else if (homework_content.length() > CONTENTLENGTH) {
			DataUtil.getToast(this.getResources().getString(R.string.max_homework_content));
		} else {
			valid = true;
		}
		return valid;
	}
	/**
	 * Starts one upload task per chosen image at once and shows a progress dialog. Each success
	 * goes through uploadSuccess, and any cancellation resets the batch.
	 */
	private void uploadImage() {
		// 上传图片
		if(alreadyChoosePic.size()>0){
			upload_mask.setVisibility(View.VISIBLE);
			count_file.setText("正在上传" + "...");
			final ArrayList<ImageUploadAsyncTask> list = new ArrayList<ImageUploadAsyncTask>();
			// The batch size is fixed here; uploadSuccess compares the finished count with it.
			picFileCount = alreadyChoosePic.size();
			pd = new ProgressDialog(HomeWorkPDActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			// Cancels every task still running and clears the counters and ids, so no half batch
			// is submitted.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// 取消时停止所有正在进行的上传任务
					isCancell=true;
					for(int i=0;i<list.size();i++){
							if(!list.get(i).isCancelled())
								list.get(i).cancel(true);
					}
					list.clear();
					uploadResult.clear();
					uploadCount=0;
				}
			});
			pd.show();
			// The custom layout is set after show(), replacing the dialog's default content.
			pd.setContentView(R.layout.progress_bar);
			pd.getWindow().setGravity(Gravity.CENTER);
			pd.getWindow().setBackgroundDrawableResource(R.color.transparent);
			Log.i("alreadyChoosePic", alreadyChoosePic.size()+"");
			// Clears ids left from an earlier batch before new ones arrive.
			uploadResult.clear();
			for (int i = 0; i < alreadyChoosePic.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId",getUserId());
				map.put("clientId",deviceId);
				map.put("sessionId", getSessionId());
				// Each task uploads one local file path under the "homework" business code.
				map.put("files",alreadyChoosePic.get(i));
				map.put("busiCode", "homework");
				ImageUploadAsyncTask uploadTask = new ImageUploadAsyncTask(this,map, new ImageUploadAsyncTaskListener() {
							@Override
							public void onImageUploadComplete(String result) {
								Log.i("a", result.toString());
								// Drops the first two and last two characters of the result and
								// keeps the rest as the id; a 10-character result keeps characters
								// 2 to 7. A result shorter than four characters makes substring
								// throw.
								String buffer=result.substring(2, result.length()-2);
								Log.i("buffer", buffer);
								uploadResult.add(buffer);
								uploadSuccess();
							}
							@Override
							public void onImageUploadCancelled() {
								pd.dismiss();
								upload_mask.setVisibility(View.INVISIBLE);
								uploadCount=0;
								uploadResult.clear();
							}				
						});
				list.add(uploadTask);
				uploadTask.execute("https://app.homework-school.example/uploadFile");
			}	
		}
	}
	/**
	 * Counts one finished upload and updates the progress text. After the last one it joins the
	 * ids with commas and submits: three uploads giving a, b and c produce "a,b,c".
	 */
	private void uploadSuccess() {
		uploadCount++;
		count_file.setText("正在上传" + uploadCount + "/" + picFileCount + "张");
		if (picFileCount == uploadCount) {
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < uploadResult.size(); i++) {
				if (i == uploadResult.size() - 1) {
					stringBuffer.append((uploadResult.get(i)))
							.append("");
				} else {
					stringBuffer.append((uploadResult.get(i))).append(",");
				}
			}
			//当没有点取消时候
			if(!isCancell){
			pd.dismiss();
			submitNoticeWithPicText(stringBuffer.toString());				
			}else uploadCount=0;
			uploadResult.clear();
		}
	}
	@Override
	public void onClickListener(ImageView iv) {
		// The add tile opens the picker only while fewer than six images are chosen; the current
		// selection is passed so the picker can show it.
		if(imageNum<6){
		Intent intent = new Intent(HomeWorkPDActivity.this,SelectImageActivity.class);
		intent.putExtra("imageNum",0);//用于判断选择图片所能选择的数量
		intent.putStringArrayListExtra("choosePic",alreadyChoosePic);//用于图片已选择的现实
		startActivityForResult(intent, PUBLISHPICREQ);
		}
	}
	@Override
	public void onItemClickListener(int position) {
		// Opens the image viewer at the tapped position over the chosen local paths.
		if(toUploadImageList.size()>0){//获取图片列表有，才跳转，并且跳转到对应的position
		Bundle bundle = new Bundle();
		bundle.putInt("clickPosition", position);
		bundle.putStringArrayList("url_array",alreadyChoosePic);
		newActivity(ImageViewerActivity.class, bundle);
		}
		
	}
	@Override
	public void onDeleteListener(int position) {
		// Removes the image, keeps imageNum equal to the list size, and shows the add tile again
		// once below six.
		alreadyChoosePic.remove(position);
		imageNum--;
		if(imageNum<6)
			publicPicAdapter.setAddImgVisibile(true);
		publicPicAdapter.setNoticeData(alreadyChoosePic);
	}

	@Override
	public void onRequstCancelled() {
		
	}

	@Override
	public void onRequstComplete(String result) {
		// Routes the response by the action set when the request started; other values are
		// ignored.
		switch (action) {
		case ACTION_GETSUBJECT:
			parseGetSubject(result);
			break;
		case ACTION_UPLOAD:
			parseHomework(result);
			break;
		case ACTION_GETHOMECORECONTENT:
			parseHomeworkCore(result);
			break;
		case ACTION_GETHOMEWORKDETAIL:
				parseHomeworkDetail(result);
			break;
		}
	}

	private void parseHomeworkCore(String result) {
		ProgramCoreResult programCore = JsonUtils.fromJson(result,ProgramCoreResult.class);
		// The core text is shown only for result code 100 with a core present; otherwise the view
		// stays as it was.
		if (programCore.getResultCode() == 100&&programCore.getProgramCore()!=null) {
			homework_core_tv.setVisibility(View.VISIBLE);
			homework_core_tv.setText(programCore.getProgramCore().getProgramCoreContent());
		}
	}

	private void parseHomeworkDetail(String result) {
		HomeWorkDetail homeWorkDetail = JsonUtils.fromJson(result,HomeWorkDetail.class);
		// A non-empty list reveals the details and builds the subject menu; an empty list shows
		// the no-message text; any code other than 100 gives a connection toast.
		if (homeWorkDetail.getResultCode() == 100) {
			 subjectForViewResults = homeWorkDetail.getSubjectForViewResults();
			if(subjectForViewResults!=null&&subjectForViewResults.size()>0){
				
				homework_detail.setVisibility(View.VISIBLE);
				setHomeWorkDetailData(subjectForViewResults);
			}
			else tv_no_message.setVisibility(View.VISIBLE);
		}else{
			DataUtil.getToast("连接错误,请稍后重试");
		}
	}
	
	/** 查看作业传递数据
	 * @param subjectForViewResults
	 */
	private void setHomeWorkDetailData(
			List<SubjectForViewResult> subjectForViewResults) {
		// Turns each viewed subject into a SubjectResult so that both modes build the menu through
		// setSubjectMenu.
		List<SubjectResult> subjectListResults=new ArrayList<SubjectResult>();
		for(SubjectForViewResult subjectForViewResult:subjectForViewResults){
			SubjectResult subjectListResult=new SubjectResult();
			subjectListResult.setSubjectId(subjectForViewResult.getSubjectId());
			subjectListResult.setSubjectName(subjectForViewResult.getSubjectName());
			subjectListResult.setStuHomeworkId(subjectForViewResult.getStuHomeworkId());
			subjectListResults.add(subjectListResult);
		}
		setSubjectMenu(subjectListResults);
	}

	private void parseHomework(String result) {
		Log.i("homework", result);
		HomeWorkResult homeWorkResult = JsonUtils.fromJson(result,HomeWorkResult.class);
		// Only result code 101 counts as published; the caller gets RESULT_OK and the screen
		// closes. Any other code keeps the draft, and the next press uploads the images again.
		if (homeWorkResult.getResultCode() == 101) {
			DataUtil.getToast("发布成功");
			//通知上一页面数据已修改
			setResult(RESULT_OK);
			finish();
		} else {
			DataUtil.getToast("发布失败，请稍后重试");
		}
	}

	private void parseGetSubject(String result) {
		Log.i("subject", result);
		subjectResult = JsonUtils.fromJson(result,SubjectListResult.class);
		
		// On code 100 the returned subjects fill the menu; any other code shows a toast and no
		// menu.
		if (subjectResult.getResultCode() == 100) {
			setSubjectMenu(subjectResult.getSubjectList());
		}else{
			DataUtil.getToast("连接错误，请稍后重试");
		}
	}

	/**
	 * Rebuilds the subject row from scratch each time. Each radio button's id is its index, which
	 * the click handler uses to find its subject in subjectList.
	 */
	private void setSubjectMenu(final List<SubjectResult> subjectList) {
		linearLayoutMenu.removeAllViews();
		linearLayoutMenu.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
		menuLinerLayoutParames.gravity=Gravity.CENTER_HORIZONTAL;
		final RadioGroup rg = new RadioGroup(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		rg.setLayoutParams(layoutParams);
		rg.setGravity(Gravity.CENTER);
		rg.setOrientation(LinearLayout.HORIZONTAL);
		
		// 添加RadioButton
		for (int i = 0; i < subjectList.size(); i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(this)
					.inflate(R.layout.radio_button_item, null);
			if(i==0){
				// The first subject is selected by default, and in detail mode its homework is
				// shown at once.
				subjectId=subjectList.get(0).getSubjectId();
				rb.setChecked(true);	
				if(titleType.equals("homeWorkDetail")){
				// Reads index 0 of subjectForViewResults; setHomeWorkDetailData builds subjectList
				// from that list in the same order, so both refer to the same subject.
				homeworkId=subjectForViewResults.get(0).getStuHomeworkId();
					setBlur();
					getHomeWorkDetailById(homeworkId);
				}
			}
			rb.setId(i);
			rb.setGravity(Gravity.CENTER);
			rb.setText(subjectList.get(i).getSubjectName());
			rb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// v.getId() is the index set by setId(i), so it selects the matching subject.
					subjectId=subjectList.get(v.getId()).getSubjectId();
					if(titleType.equals("homeWorkDetail")){
					homeworkId=subjectList.get(v.getId()).getStuHomeworkId();
					setBlur();
					getHomeWorkDetailById(homeworkId);
					}
				}
			});
			rg.addView(rb);
		}
		
		linearLayoutMenu.addView(rg, menuLinerLayoutParames);
	}

	/**
	 * @param homeworkId
	 */
	private void getHomeWorkDetailById(String homeworkId) {
		// Linear search by homework id; with duplicate ids the last match wins, and with no match
		// the view is left unchanged.
		SubjectForViewResult subjectResult=null;
		for(SubjectForViewResult subjectForViewResult:subjectForViewResults){
			if(subjectForViewResult.getStuHomeworkId().equals(homeworkId)){
				subjectResult=subjectForViewResult;
			}
		}
		if(subjectResult!=null)
		setHomeWorkDetailById(subjectResult);
	}

	private void setHomeWorkDetailById(
			SubjectForViewResult subjectForViewResult) {
			homework_detail_content.setText(subjectForViewResult.getCusHomeworkContent());
		// The core row is shown only when the core object exists and its text is not empty.
		if(subjectForViewResult.getProgramCore()!=null){
			if(subjectForViewResult.getProgramCore().getProgramCoreContent()!=null&&!"".equals(subjectForViewResult.getProgramCore().getProgramCoreContent())){
				homework_core_ll.setVisibility(View.VISIBLE);
				home_work_core_hint.setText(getResources().getString(R.string.homework_core_hint));
				homework_core_tv.setText(subjectForViewResult.getProgramCore().getProgramCoreContent());
			}	
			else{
				homework_core_ll.setVisibility(View.GONE);
			}
		}else	{
			homework_core_ll.setVisibility(View.GONE);
		}
		
		// The content block is shown when there is non-empty text or at least one image; the image
		// hint needs at least one image.
		if(subjectForViewResult.getCusHomeworkContent()!=null&&!"".equals(subjectForViewResult.getCusHomeworkContent())||(subjectForViewResult.getResourceForApps().size()>0)){
			homework_content_ll.setVisibility(View.VISIBLE);
			choose_upload_image_gv.setVisibility(View.VISIBLE);
			image_viewer_hint.setVisibility(subjectForViewResult.getResourceForApps().size()>0?View.VISIBLE:View.GONE);
			home_work_core_hint.setText(getResources().getString(R.string.homework_core_hint));
			home_work_content_hint.setText(getResources().getString(R.string.homework_content_hint));
			List<ResourceForApp> resourceForApps=subjectForViewResult.getResourceForApps();
			// The adapter and the resources field get the same subject's images, so taps in
			// onClick(int) open the pictures on screen.
			picAdapter.setNoticeData(resourceForApps);
			resources=subjectForViewResult.getResourceForApps();
			homework_detail_content.setText(subjectForViewResult.getCusHomeworkContent());
		}
		else {
			choose_upload_image_gv.setVisibility(View.GONE);
			homework_content_ll.setVisibility(View.GONE);
			image_viewer_hint.setVisibility(View.GONE);
			}
		}
	@Override
	public void onClick(int position) {
		Bundle bundle=new Bundle();
		ArrayList<String> picPath=new ArrayList<String>();
		// Decodes each resource URL and opens the viewer at the tapped position over the current
		// subject's images.
		if(resources==null) return;
		for(ResourceForApp resourceForApp:resources)
		{
			picPath.add(URLDecoder.decode(resourceForApp.getResourceUrl()));
		}
		bundle.putInt("clickPosition", position);
		bundle.putStringArrayList("url_array",picPath);
		newActivity(ImageViewerActivity.class, bundle);
	}

	

}
