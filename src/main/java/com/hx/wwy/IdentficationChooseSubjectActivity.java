/*
 * Lets the user pick one subject from a list supplied by the server and returns it to the calling
 * activity. Each time the screen resumes, httpForSubjectList requests the subjects, and
 * onRequstComplete swaps the reply into subjectList and the adapter. A tap sends the chosen entry
 * back under the key "subject" with RESULT_OK, then closes the screen.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hx.wwy.adapter.SubjectListAdapter;
import com.hx.wwy.asynctask.HttpGetRequestAsyncTask;
import com.hx.wwy.bean.SubjectListResult;
import com.hx.wwy.bean.SubjectResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 认证-选择学科
 */
public class IdentficationChooseSubjectActivity extends BaseActivity implements
		View.OnClickListener, HttpRequestAsyncTaskListener {

	private ListView identification_choose_listview;
	private SubjectListAdapter subjectListAdapter;
	private ArrayList<SubjectResult> subjectList = new ArrayList<SubjectResult>();
	private SubjectListResult mSubjectListResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identification_choose_area_activity);
		initView();
		initData();
		initEvents();
	}

	/**
	 * Requesting here refetches the list every time the screen returns to the foreground, not only
	 * when it is first created.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 服务器请求数据
		httpForSubjectList();
	}

	private final String GETSUBJECTLIST = "/getSubjectList";

	/**
	 * Sends the user ID, session ID and device ID as a GET request; the reply arrives in
	 * onRequstComplete because this activity is the listener.
	 */
	private void httpForSubjectList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", getUserId());
		map.put("sessionId", getSessionId());
		map.put("clientId", deviceId);
		
		new HttpGetRequestAsyncTask(map, this,this).execute(GETSUBJECTLIST);
		
	}

	@Override
	protected void initView() {
		super.initView();
		identification_choose_listview = (ListView) findViewById(R.id.identification_choose_listview);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		identification_choose_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes subjectList, which onRequstComplete replaces with the
						// server list, so it must stay the same list the adapter was given.
						SubjectResult subject = subjectList.get(position);
						Intent dataIntent = new Intent();
						Bundle dataBundle = new Bundle();
						dataBundle.putSerializable("subject", subject);
						dataIntent.putExtras(dataBundle);
						setResult(RESULT_OK, dataIntent);
						finish();
					}
				});
	}

	private void initData() {
		title_tv.setText("选择科目");

		// The adapter starts with the empty list and gets filled once the reply arrives.
		subjectListAdapter = new SubjectListAdapter(subjectList, this);
		identification_choose_listview.setAdapter(subjectListAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onRequstComplete(String result) {
		mSubjectListResult = JsonUtils.fromJson(result,
				SubjectListResult.class);
		// Any result code other than 100 shows the server's message and keeps the current list.
		if (mSubjectListResult.getResultCode() != 100) {
			DataUtil.getToast(mSubjectListResult.getResultInfo());
		} else {
			subjectList = mSubjectListResult.getSubjectList();
			subjectListAdapter.myNotifyDataSetChanged(subjectList);
		}
	}

	/**
	 * A cancelled request closes the screen without setting a result.
	 */
	@Override
	public void onRequstCancelled() {
		finish();
	}

}
