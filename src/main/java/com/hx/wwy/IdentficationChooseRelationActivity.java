/*
 * Lists the possible relations to a child, fetching them on every resume. When one is tapped it
 * sends that relation code for the current student to the server. On success it updates the
 * relation name in the cached login result and returns the chosen relation to the caller.
 * requestType records which of the two requests a reply belongs to. A cancelled request closes the
 * screen.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.parenting.asynctask.MapPostTask;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.adapter.RelationListAdapter;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.bean.RelationListResult;
import com.hx.wwy.bean.RelationResult;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择与小孩关系页面
 * 
 */
public class IdentficationChooseRelationActivity extends BaseActivity implements View.OnClickListener,
        RequestListener {

	private ListView listView;
	private RelationListAdapter relationAdapter;
	private final String relationListPath = "/getRelationList";
	private final String modifyUserPath = "/modifyUser";
	private final int relationListRequestCode = 100, modifyRequestCode = 200;
	/**
	 * Set when an item is tapped, before the modify request is sent, and read when its reply
	 * arrives.
	 */
	RelationResult selectedRelation;
	private RelationListResult relationListResult;
	
	ArrayList<RelationResult> relationList = new ArrayList<RelationResult>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.identification_choose_area_activity);
		initViews();
		initContent();
		bindListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 获取关系列表
		loadRelations();
	}

	/**
	 * Runs on every onResume, so the list reloads each time the screen comes back. The form
	 * carries only the client id.
	 */
	private void loadRelations() {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("clientId", clientId);
		requestType = relationListRequestCode;
		new MapPostTask(params, sentAs(requestType), this).execute(relationListPath);
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped entry is kept so that a successful reply can return it.
				RelationResult s = relationList.get(position);
				selectedRelation = s;
				modifyRelation(getStudentId(), s.getRelationCode());
			}
		});
	}


	private void modifyRelation(String studentId, String relation) {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("clientId", clientId);
			json.put("studentId" ,studentId);
			json.put("relationType" ,relation);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set before sending so that onRequstComplete parses the reply as a plain result.
		requestType = modifyRequestCode;
		new JsonPostTask(json, sentAs(requestType), this).execute(modifyUserPath);
	}

	private void initContent() {
		titleView.setText("选择与小孩关系");
		relationAdapter = new RelationListAdapter(relationList, this);
		listView.setAdapter(relationAdapter);
	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (ListView) findViewById(R.id.identification_choose_listview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onRequstComplete(String json) {
		BaseBean base;
		switch (requestType) {
		case relationListRequestCode:
			relationListResult = JsonUtil.fromJson(json, RelationListResult.class);
			if(relationListResult.getResultCode() != 100){
				ToastUtil.show(relationListResult.getResultInfo());
			}else{
				// Replaces the field with the server's list and hands that list to the adapter
				// through setData.
				relationList = relationListResult.getRelationList();
				relationAdapter.setData(relationList);
			}
			break;
		case modifyRequestCode:
			base = JsonUtil.fromJson(json, BaseBean.class);
			System.out.println("....base.getResultCode():"+base.getResultCode());
			if(base.getResultCode() == 100){
				ToastUtil.show("修改成功！");
				// The cached login result is updated only after the server confirms the change.
				CCApplication.getInstance().getLoginResult().setRelationName(selectedRelation.getRelationName());
			}else{
				ToastUtil.show(base.getResultInfo());
				// On failure the screen stays open so the user can pick again.
				return;
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("relation", selectedRelation);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onRequstCancelled() {
		// A cancelled request closes the screen without setting a result.
		finish();
	}
}
