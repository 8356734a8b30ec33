/*
 * Walks an area hierarchy one level per activity instance, reading each level's children from
 * AreaDao by the parent area's id. Picking an item below depth 2 starts a new instance for that
 * item's children, with the depth raised by one and the item's name appended to the label. At
 * depth 2 the pick is returned instead. Each instance forwards its child's result unchanged to its
 * own caller, so the chosen Area and the full label travel back to the first caller.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hx.wwy.adapter.AreaListAdapter;
import com.hx.wwy.bean.Area;
import com.hx.wwy.dao.AreaDao;

import java.util.ArrayList;

public class IdentificationChooseAreasActivity extends BaseActivity implements
		 View.OnClickListener  {
	private ListView identification_choose_listview;
	private ArrayList<Area> areaList = new ArrayList<Area>();
	
	private AreaListAdapter mAreaListAdapter;

	/**
	 * Depth read from the intent: 0 for the first level, and 2 for the last level, where a pick is
	 * returned instead of opening another level.
	 */
	private int current;
	private String currentTitle = "";
	/**
	 * Names of the areas picked at earlier levels, concatenated without separators.
	 */
	private StringBuffer text = new StringBuffer();
	private final int AREAS_FORRESULT = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identification_choose_area_activity);
		initView();
		initData();
		initEvents();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode==RESULT_OK){
			// 根据上面发送过去的请求吗来区别			
			switch(requestCode) {
				// A deeper instance finished with a choice; copying its extras into this result
				// and finishing unwinds the whole chain. For example, picks A, B and C at depths
				// 0, 1 and 2 return the label "ABC" up through all three instances.
				case AREAS_FORRESULT:
					Area area = (Area)data.getExtras().getSerializable("area");
					String textcontent = data.getExtras().getString("text");
					Intent dataIntent = new Intent();
					Bundle dataBundle = new Bundle();
					dataBundle.putSerializable("area",area);
					dataBundle.putString("text", textcontent);
					dataIntent.putExtras(dataBundle);
					setResult(RESULT_OK, dataIntent);
					finish();
					break;
	
				default:
					break;
			}
		}
	}
	@Override
	protected void initEvents() {
		super.initEvents();
		identification_choose_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Area mArea = areaList.get(position);
						if (current < 2) {
							Intent intent = new Intent(
									IdentificationChooseAreasActivity.this,
									IdentificationChooseAreasActivity.class);
							Bundle dataBundle = new Bundle();
							dataBundle.putSerializable("area", mArea);
							dataBundle.putInt("current", current + 1);
							dataBundle.putString("currentTitle", mArea.getAreaName());
							// Builds the child's label without appending to this instance's
							// buffer, so a child that backs out leaves this level's text
							// unchanged.
							dataBundle.putString("text",  text.toString() + mArea.getAreaName());
							intent.putExtras(dataBundle);
							startActivityForResult(intent, AREAS_FORRESULT);
						}else{
							Intent dataIntent = new Intent();
							Bundle dataBundle = new Bundle();
							dataBundle.putSerializable("area",mArea);
							dataBundle.putString("text", text.append(mArea.getAreaName()).toString());
							dataIntent.putExtras(dataBundle);
							setResult(RESULT_OK, dataIntent);
							finish();
						}
					}
				});
	}

	private void initData() {
		Area mArea = null;
		AreaDao mAreaDao = new AreaDao(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			 mArea = (Area)bundle.getSerializable("area");
			 // Areas come only from the local store, so each level shows only what parseAreasData
			 // saved earlier.
			 areaList = mAreaDao.getAreaListbyParentId(mArea.getAreaId());
			 current = bundle.getInt("current");
			 currentTitle = bundle.getString("currentTitle");
			 text.append(bundle.getString("text"));
		}
		// The root level passes no currentTitle, so getString yields null and the default title is
		// used.
		if(currentTitle!=null&&!"".equals(currentTitle)){
			title_tv.setText(currentTitle);
		}else{
			title_tv.setText("选择省份");
		}
		mAreaListAdapter = new AreaListAdapter(areaList, this);
		identification_choose_listview.setAdapter(mAreaListAdapter);
		
	}

	@Override
	protected void initView() {
		super.initView();

		identification_choose_listview = (ListView) findViewById(R.id.identification_choose_listview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_arrow_iv:
			finish();
			break;

		default:
			break;
		}
	}
}
