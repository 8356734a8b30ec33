/*
 * Lets a teacher choose the classes a post is sent to. It lists only the classes in the member's
 * classesList where the user teaches, pre-checks any class names passed in as "checkClass", and on
 * confirm returns the checked ClassesResult objects to the caller. The result is RESULT_CANCELED
 * unless the user confirms with at least one class checked.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.hx.wwy.adapter.ChooseClassAdapter;
import com.hx.wwy.bean.ClassesResult;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.util.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class PublishChooseClassActivity extends BaseActivity implements View.OnClickListener{
	
	public ListView choose_class_name_lv;

	/**
	 * Result code returned on confirm for callers other than the class-dynamic flow, in place of
	 * RESULT_OK.
	 */
	private static final int CHOOSECLASSRES = 1002;

	private ChooseClassAdapter chooseClassAdapter;

	private ArrayList<String> classesResults = new ArrayList<String>();

	public LoginResult member;
	Button btn_sure;
	
	@Override
	public void initView() {
		super.initView();
		title_tv.setText("选择班级");
		btn_sure = (Button) findViewById(R.id.identification_submit);
		btn_sure.setVisibility(View.VISIBLE);
		btn_sure.setText("确定");
		btn_sure.setOnClickListener(this);
		
		choose_class_name_lv = (ListView)findViewById(R.id.choose_class_name_lv);
	}
	
	@Override
	public void initEvents() {
		// Set before anything else so that leaving without confirming reports a cancel.
		setResult(RESULT_CANCELED);
		super.initEvents();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_notice_choose_class_activity);
		initView();
		initEvents();
		// initData runs last because it sets the adapter on the list view found in initView.
		initData();
	}

	private void initData() {
		// Null or empty when the caller passes no selection, and the adapter is then built without
		// pre-checked classes.
		classesResults = getIntent().getStringArrayListExtra("checkClass");
		member = CCApplication.getInstance().getMemberInfo();
		if (member != null) {
			// 只列出当前用户任教的班级
			List<ClassesResult> data = new ArrayList<ClassesResult>();
			for (int i = 0; i < member.getClassesList().size(); i++ ){
				// Only classes whose isTeacher flag is "1" are offered.
				if (member.getClassesList().get(i).getIsTeacher().equals("1")){
					data.add(member.getClassesList().get(i));
				}
			}
			if (classesResults!=null&&classesResults.size()>=1){
				chooseClassAdapter = new ChooseClassAdapter(this,data,classesResults);
			}else{
				chooseClassAdapter = new ChooseClassAdapter(this,data);
			}
			choose_class_name_lv.setAdapter(chooseClassAdapter);
		}
		
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.identification_submit://确认选中的班级
			List<ClassesResult> checkClassesResults = chooseClassAdapter.getCheckClassesResults();
			if(checkClassesResults != null&&checkClassesResults.size()>0){
				Intent data = new Intent();
				// toArray yields an Object[], which is stored under "checkClass".
				data.putExtra("checkClass", checkClassesResults.toArray());
				// 班级动态（action为classdynamic）只发往一个班级，以RESULT_OK带回"classesResult"
				if ("classdynamic".equals(getIntent().getStringExtra("action"))) {
					// Only the first checked class is sent back under "classesResult".
					data.putExtra("classesResult", checkClassesResults.get(0));
					setResult(RESULT_OK, data);
				} else
				setResult(CHOOSECLASSRES,data);
				finish();
			}else{
				DataUtil.getToast("您还没有选择班级，请先选择班级");
			}
			break;
		}
	}
}
