/*
 * Lists the students found for a search and lets a parent pick one. initData fills the list from
 * the studentListResult extra, or shows a not-found panel that forwards the same extras to
 * ChooseGradeandClassActivity. Picking a student who is already registered only shows a toast.
 * Otherwise normal registration opens ParentsRegisterMainActicity, while add-child mode asks for
 * confirmation, posts /parentsAddStudent and, once the server accepts, returns the student as
 * studentResult and finishes.
 */
package com.hx.wwy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hx.wwy.adapter.StudentListAdapter;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.bean.StudentListResult;
import com.hx.wwy.bean.StudentResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterChooseStudentActivity extends BaseActivity implements HttpRequestAsyncTaskListener{
	private ListView  register_choose_student_lv;
	private StudentListAdapter mStudentListAdapter;
	/**
	 * Starts empty so the size check in initData works when no extras arrive.
	 */
	private ArrayList<StudentResult> studentList=new ArrayList<StudentResult>();
	private LinearLayout notfind_student_ll;
	private RelativeLayout find_student_rl;
	
	/**
	 * Set only in add-child mode, just before the confirm dialog; requestForAddChild and the
	 * success callback both read it.
	 */
	private StudentResult selectedStudent;
	
	private final String ADDCHLID_URL="/parentsAddStudent";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_choose_student_activity);
		initView();
		initData();
		initEvents();
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		register_choose_student_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				StudentResult mStudent=studentList.get(position);
					// A student whose isRegisted is "1" cannot be chosen.
					if("1".equals(mStudent.getIsRegisted())){
						DataUtil.getToast("该学生已被注册，请联系客服。");
					}else{
						Bundle bundle=new Bundle();
						bundle.putSerializable("studentResult", mStudent);
						if(CCApplication.getInstance().isAddChild()){
							selectedStudent=mStudent;
							Dialog dialog = new android.app.AlertDialog.Builder(RegisterChooseStudentActivity.this)
							.setTitle("提示")
							.setMessage("确认添加"+mStudent.getSchoolName()+mStudent.getGradeName()+mStudent.getClassesName()+mStudent.getStudentName()+"为您的小孩？")
							.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									requestForAddChild();
									dialog.dismiss();
								}
							})
							.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).create();
							// Not cancelable, so the dialog closes only through its two buttons.
							dialog.setCancelable(false);
							dialog.show();
						}else{
							newActivity(ParentsRegisterMainActicity.class, bundle);
						}																			
					}				
			}
		});		
	}
	
	private void requestForAddChild(){
		JSONObject json=new JSONObject();
		try {
			// Sends the picked student's id along with the device, user and session values that
			// come from BaseActivity.
			json.put("clientId", deviceId);
			json.put("userId",getUserId());
			json.put("sessionId", getSessionId());
			json.put("studentId", selectedStudent.getStudentId());
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		new HttpPostRequestAsyncTask(json, this, this).execute(ADDCHLID_URL);	
	}

	private void initData() {
		title_tv.setText(R.string.title_register_select_student);
		Bundle bundle=getIntent().getExtras();
		StudentListResult studentListResult=null;
		if(bundle!=null){
			studentListResult=(StudentListResult)bundle.getSerializable("studentListResult");
		}
		
		if(studentListResult!=null){
			studentList=studentListResult.getStudentList();
		}
		
		// An empty list swaps the list area for the not-found panel; tapping the panel carries
		// this screen's own extras on to grade and class selection.
		if(studentList.size()<=0){
			notfind_student_ll.setVisibility(View.VISIBLE);
			find_student_rl.setVisibility(View.GONE);
			notfind_student_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					newActivity(ChooseGradeandClassActivity.class, getIntent().getExtras());
				}
			});
		}
		
		mStudentListAdapter=new StudentListAdapter(studentList, this);
		register_choose_student_lv.setAdapter(mStudentListAdapter);
	}

	@Override
	protected void initView() {
		super.initView();
		register_choose_student_lv=(ListView)findViewById(R.id.register_choose_student_lv);
		notfind_student_ll=(LinearLayout) findViewById(R.id.notfind_student_ll);
		find_student_rl=(RelativeLayout) findViewById(R.id.find_student_rl);
	}

	@Override
	public void onRequstComplete(String result) {
		BaseBean mBaseBean=JsonUtils.fromJson(result,BaseBean.class);
		// A resultCode other than 100 shows resultInfo and keeps the screen open, so another
		// student can be tried.
		if(mBaseBean.getResultCode()!=100){
			DataUtil.getToast(mBaseBean.getResultInfo());
		}else{
			Intent dataIntent=new Intent();
			Bundle bundle=new Bundle();
			// studentResult is the key that RegisterChooseSchoolActivity.onActivityResult reads,
			// so the student can travel back through the screens that opened this one.
			bundle.putSerializable("studentResult", selectedStudent);
			dataIntent.putExtras(bundle);
			setResult(RESULT_OK, dataIntent);
			finish();
		}
		
	}

	@Override
	public void onRequstCancelled() {
		
	}

}
