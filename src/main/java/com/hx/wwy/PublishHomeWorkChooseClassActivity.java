/*
 * Lets the user pick among the classes that have push permission and returns the picks to the
 * caller. The class list comes from the launching intent and is filtered on isHasPush. It is shown
 * through ClassChooseAdapter, which is handed selectedClasses to fill, and the confirm button
 * sends that list back as resultList with RESULT_OK.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.hx.wwy.adapter.ClassChooseAdapter;
import com.hx.wwy.bean.UserClassesListResult;
import com.hx.wwy.bean.UserClassesResult;

import java.util.ArrayList;

public class PublishHomeWorkChooseClassActivity extends BaseActivity implements
		OnClickListener {
	private UserClassesListResult classesListResult;
	private Button submitButton;
	private ListView classListView;
	private ClassChooseAdapter classAdapter;
	private ArrayList<UserClassesResult> hasPushClasses;// 所有有发布权限的班级 
	private ArrayList<UserClassesResult> selectedClasses = new ArrayList<UserClassesResult>();// 选中的班级

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identification_choose_area_activity);
		initViews();
		// loadClasses sets the button text, so initViews must have found the button first.
		loadClasses();
		initListener();
	}

	@Override
	protected void initListener() {
		super.initListener();
		submitButton.setOnClickListener(this);
	}

	private void loadClasses() {
		submitButton.setText("确定");
		classesListResult = (UserClassesListResult) getIntent().getExtras()
				.getSerializable("mUserClassesListResult");
		// Only classes flagged hasPush are offered; the rest are left out of the list.
		hasPushClasses = new ArrayList<>();
		for (int i = 0; i < classesListResult.getClassesList().size(); i++) {
			if(classesListResult.getClassesList().get(i).isHasPush()){
				hasPushClasses.add(classesListResult.getClassesList().get(i));
			}
		}
		// The selection starts empty each time the list is built.
		selectedClasses.clear();
		classAdapter = new ClassChooseAdapter(hasPushClasses, this,
				selectedClasses);
		classListView.setAdapter(classAdapter);

	}

	@Override
	protected void initViews() {
		super.initViews();
		submitButton = (Button) findViewById(R.id.identification_submit);
		classListView = (ListView) findViewById(R.id.identification_choose_listview);
		submitButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.identification_submit:
			Intent intent=new Intent();
			Bundle data=new Bundle();    
			// Returns the same list the adapter filled, which is empty if nothing was picked.
			data.putSerializable("resultList", selectedClasses);
			intent.putExtras(data);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
