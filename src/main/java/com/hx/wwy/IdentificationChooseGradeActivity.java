/*
 * Requests the grade list from the server and shows it for picking. The list starts empty and is
 * filled when the request completes. The chosen GradeResult is returned to the caller under the
 * key "mGradeResult".
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hx.wwy.adapter.GradeListAdapter;
import com.hx.wwy.asynctask.HttpGetRequestAsyncTask;
import com.hx.wwy.bean.GradeListResult;
import com.hx.wwy.bean.GradeResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IdentificationChooseGradeActivity extends BaseActivity implements HttpRequestAsyncTaskListener,
		 View.OnClickListener  {
	private ListView identification_choose_listview;
	private ArrayList<GradeResult> gradeList = new ArrayList<GradeResult>();
	
	private GradeListAdapter gradeListAdapter;
	private final String GETGRADELIST = "/getGradeList";
	private GradeListResult mGradeListResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identification_choose_area_activity);
		initView();
		initData();
		initEvents();
	}

	/**
	 * The request runs on every resume, not only on first creation, so returning to this screen
	 * reloads the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		httpForGradeList();
	}
	private void httpForGradeList(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", getUserId());
		map.put("sessionId", getSessionId());
		map.put("clientId", deviceId);
		new HttpGetRequestAsyncTask(map,this, this).execute(
				GETGRADELIST);
	}
	@Override
	protected void initEvents() {
		super.initEvents();
		identification_choose_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						GradeResult grade = gradeList.get(position);
						Intent dataIntent = new Intent();
						Bundle dataBundle = new Bundle();
						dataBundle.putSerializable("mGradeResult",grade);
						dataIntent.putExtras(dataBundle);
						setResult(RESULT_OK, dataIntent);
						finish();
					}
				});
	}

	private void initData() {

		title_tv.setText("选择年级");

		gradeListAdapter = new GradeListAdapter(gradeList, this);
		identification_choose_listview.setAdapter(gradeListAdapter);
		
	}

	@Override
	protected void initView() {
		super.initView();

		identification_choose_listview = (ListView) findViewById(R.id.identification_choose_listview);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}

	@Override
	public void onRequstComplete(String result) {
		mGradeListResult = JsonUtils.fromJson(result, GradeListResult.class);
		// Any code other than 100 shows the server message and leaves the current list in place.
		if(mGradeListResult.getResultCode()!=100){
			DataUtil.getToast(mGradeListResult.getResultInfo());
		}else{
			// The item click handler indexes gradeList, so the field and the adapter must hold the
			// same list for positions to match the rows shown.
			gradeList = mGradeListResult.getGradeList();
			gradeListAdapter.myNotifyDataSetChanged(gradeList);
		}
	}

	@Override
	public void onRequstCancelled() {
		// Cancelling the request closes the picker without setting a result, so the caller
		// receives a non-OK result code.
		finish();
	}
}
