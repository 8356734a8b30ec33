/*
 * Lists the child areas of one area and returns the one picked to the caller. The launching extras
 * carry either a serialized Area or only a name. An Area is queried by its name and parentId with
 * an empty type; a bare name is queried with type "child" and an empty parentId. The reply
 * replaces the list behind the adapter. A tap sets RESULT_OK with the chosen Area and the parent
 * name joined to the child name, then closes the screen.
 */
package com.hx.wwy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hx.wwy.adapter.AreaChildAdapter;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.wwy.bean.Area;
import com.hx.wwy.bean.AreaBean;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAreaChildActivity extends BaseActivity implements RequestListener {

	private ListView areaListView;
	/**
	 * Set when the extras carry an "area", in which case areaName stays null.
	 */
	Area selectedArea;
	
	private AreaChildAdapter areaAdapter;
	ArrayList<Area> areas = new ArrayList<Area>();
	
	private final String areaListPath = "/getAreaList";
	
	String areaName;                             //搜索城市的名称
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_area_child_activity);
		bindViews();
		// Must run before loading: it fills selectedArea or areaName and creates the adapter the
		// reply notifies.
		initArguments();
		setListeners();
		if(selectedArea != null){
			loadAreasByArea(selectedArea);
		}else{
			// With no extras both fields are null, so loadAreasByName sends nothing and the list
			// stays empty.
			loadAreasByName(areaName);
		}
	}

	private void loadAreasByName(String areaName){
		if(areaName != null){
			JSONObject object = new JSONObject();
			try {
				object.put("areaName", areaName);
				object.put("type", "child");
				object.put("parentId", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new JsonPostTask(object, this, this).execute(areaListPath);
		}
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		areaListView.setOnItemClickListener(new AreaChildItemClickListener(this));
	}
	
	private void loadAreasByArea(Area area){
		if(area != null){
			JSONObject object = new JSONObject();
			try {
				object.put("areaName", area.getAreaName());
				object.put("parentId", area.getParentId());
				object.put("type", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new JsonPostTask(object, this, this).execute(areaListPath);
		}
	}
	
	private void initArguments(){
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			selectedArea = (Area) extras.getSerializable("area");
			if(selectedArea != null){
				titleText.setText(selectedArea.getAreaName());
			}else{
				areaName = extras.getString("areaname");
				titleText.setText(areaName);
			}
		}
		areaAdapter = new AreaChildAdapter(areas, this);
		areaListView.setAdapter(areaAdapter);
	}
	
	@Override
	protected void bindViews() {
		super.bindViews();
		areaListView = (ListView) findViewById(R.id.choose_areachild_listview);
	}

	@Override
	public void onRequstComplete(String result) {
		handleAreaResponse(result);
	}
	
	private void handleAreaResponse(String result) {
		AreaBean m = JsonUtil.fromJson(result, AreaBean.class);
		// A non-100 code keeps the previous list and only shows resultInfo.
		if(m.getResultCode() != 100){
			ToastUtil.showToast(m.getResultInfo());
		}else{
			areas.clear();
			areas.addAll(m.getAreaList());
			areaAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onRequstCancelled() {
		
	}

	/**
	 * 点选区县：把区县与"城市区县"文字返回给选择城市的界面
	 */
	static class AreaChildItemClickListener implements AdapterView.OnItemClickListener {
		private final ChooseAreaChildActivity activity;

		AreaChildItemClickListener(ChooseAreaChildActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Area area = activity.areas.get(position);
			// The parent name comes from the passed Area if there is one, else from the name
			// extra, and null becomes "". For example, parent "A" and child "B" give text "AB".
			String city = activity.selectedArea != null ? activity.selectedArea.getAreaName()
					: activity.areaName;
			Intent intent = new Intent();
			intent.putExtra("area", area);
			intent.putExtra("text", (city == null ? "" : city) + area.getAreaName());
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}
}
