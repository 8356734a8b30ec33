/*
 * Lets the user pick a city and then a district, and returns both to this screen's caller. On
 * start it loads all cities plus the hot cities from /getCityList. The search button replaces the
 * list with matches from /getAreaList. Each list entry gets an upper-case pinyin initial as its
 * header and is sorted by AreaSortComparator, with the sidebar bound to the list view. Tapping a
 * row or a hot city opens ChooseAreaChildActivity under selectRequestCode, whose OK result is
 * passed straight back.
 */
package com.hx.wwy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.easemob.util.HanziToPinyin;
import com.hx.wwy.adapter.AreaListAdapter;
import com.hx.wwy.adapter.HotAreaAdapter;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.wwy.bean.AllAreaResult;
import com.hx.wwy.bean.Area;
import com.hx.wwy.bean.AreaBean;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.AreaSidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAreasActivity extends BaseActivity implements View.OnClickListener,RequestListener {

	private final int cityRequestType = 3000;           //城市列表的请求
	private final int searchRequestType = 2000;         //城市搜索的请求
	/**
	 * Request code for ChooseAreaChildActivity; its OK result also ends this screen.
	 */
	private final int selectRequestCode = 1000;
	
	private ListView areaListView;
	private AreaListAdapter areaListAdapter;
	ArrayList<Area> areas = new ArrayList<Area>();
	
	private EditText searchEditText;
	private Button findButton;
	
	String actionType;
	
	private final String areaListPath = "/getAreaList";
	private final String cityListPath = "/getCityList";
	
	private AreaSidebar sidebar;
	private GridView hotAreasGrid;
	private HotAreaAdapter hotAreaAdapter;
	/**
	 * Backs the hot-city grid; only the /getCityList reply fills it.
	 */
	ArrayList<Area> hotAreas = new ArrayList<Area>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_area_activity);
		bindViews();
		setupAdapters();
		setListeners();
		loadCityList();
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			actionType = extras.getString("action");
		}
		findButton.setOnClickListener(this);
		areaListView.setOnItemClickListener(new AreaItemClickListener(this));
		//热门城市的监听事件
		hotAreasGrid.setOnItemClickListener(new HotAreaItemClickListener(this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_area_find_bt:
			searchArea(searchEditText.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the child screen's area and text unchanged. With no extras it still finishes
        // with RESULT_OK and an empty bundle.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case selectRequestCode:
            	Bundle extras = data.getExtras();
            	Intent intent = new Intent();
            	Bundle bundle = new Bundle();
            	if(extras != null){
            		Area area = (Area) extras.getSerializable("area");
            		String text = extras.getString("text");
            		bundle.putSerializable("area", area);
            		bundle.putString("text", text);
            	}
            	intent.putExtras(bundle);
        		setResult(Activity.RESULT_OK, intent);
        		this.finish();
        		break;
            default:
                break;
            }
        }
    }

	/**
	 * requestType is set before sending, so the reply is routed to handleAllAreas.
	 */
	private void loadCityList(){
		JSONObject object = new JSONObject();
		try {
			object.put("mobileType", "ANDROID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestType = cityRequestType;
		new JsonPostTask(object, sentAs(requestType), this).execute(cityListPath);
	}
	
	/**
	 * Blank input only shows a toast and sends nothing. Otherwise type and parentId go out empty,
	 * and the reply is routed to handleAreaList.
	 */
	private void searchArea(String areaName){
		if(ToastUtil.isEmpty(areaName)){
			ToastUtil.showToast("请输入城市名称");
		}else{
			JSONObject object = new JSONObject();
			try {
				object.put("areaName", areaName);
				object.put("type", "");
				object.put("parentId", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestType = searchRequestType;
			new JsonPostTask(object, sentAs(requestType), this).execute(areaListPath);
		}
	}

	private void setupAdapters(){
		titleText.setText("选择城市");
		areaListAdapter = new AreaListAdapter(areas, this);
		areaListView.setAdapter(areaListAdapter);
		// The sidebar is tied to the same list view that the sorted areas fill.
		sidebar.setListView(areaListView);
		
		hotAreaAdapter = new HotAreaAdapter(this, hotAreas);
		hotAreasGrid.setAdapter(hotAreaAdapter);
	}
	
	@Override
    protected void bindViews() {
        super.bindViews();
        areaListView = (ListView) findViewById(R.id.regist_choose_listview);
        searchEditText = (EditText) findViewById(R.id.choose_area_find_et);
        findButton = (Button) findViewById(R.id.choose_area_find_bt);
        sidebar = (AreaSidebar) findViewById(R.id.areasidebar);
        hotAreasGrid = (GridView) findViewById(R.id.hot_areas_gridview);
        hotAreasGrid.setNumColumns(3);
    }
	
	@Override
	public void onRequstComplete(String result) {
		// Each reply comes with requestType set back to the type its own request was sent under.
		switch (requestType) {
		case searchRequestType:
			handleAreaList(result);
			break;
		case cityRequestType:
			handleAllAreas(result);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Both the full list and the hot list go into areas, so hot cities also appear in the sorted
	 * list; the hot list alone fills the grid.
	 */
	private void handleAllAreas(String result){
		AllAreaResult data = JsonUtil.fromJson(result, AllAreaResult.class);
		if(data.getResultCode() == 100){
			areas.clear();
			areas.addAll(data.getAreaList());
			areas.addAll(data.getHotList());
			for(int i=0; i<areas.size(); i++){
				// Only the first character of each name is converted to make its header.
				String pinyin = getPinyinHeader(String.valueOf(areas.get(i).getAreaName().charAt(0)));
				areas.get(i).setHeader(pinyin);
			}
			Collections.sort(areas, new HotAreaSortComparator(this));
			areaListAdapter.notifyDataSetChanged();
			
			hotAreas.clear();
			hotAreas.addAll(data.getHotList());
			hotAreaAdapter.notifyDataSetChanged();
			
			// The soft keyboard is hidden only when a focused view has a window token.
			InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
			if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}else{
			ToastUtil.showToast(data.getResultInfo());
		}
	}
	
	private void handleAreaList(String result) {
		AreaBean m = JsonUtil.fromJson(result, AreaBean.class);
		if(m.getResultCode() == 100){
			areas.clear();
			areas.addAll(m.getAreaList());
			for(int i=0; i<areas.size(); i++){
				String pinyin = getPinyinHeader(String.valueOf(areas.get(i).getAreaName().charAt(0)));
				areas.get(i).setHeader(pinyin);
			}
			// Same ordering as the full city list, since HotAreaSortComparator adds nothing to
			// this comparator.
			Collections.sort(areas, new AreaSortComparator(this));
			areaListAdapter.notifyDataSetChanged();
			InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
			if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}else{
			ToastUtil.showToast(m.getResultInfo());
		}
	}
	
	public String getPinyinHeader(String text){
		// Builds one character per token. A type-2 token adds the first character of its target,
		// for example "s" from "shang". Any other token adds its first character if it is an ASCII
		// letter, else "#". The result is upper-cased, so "s" becomes "S". With no tokens the
		// input is returned unchanged and not upper-cased.
		ArrayList<HanziToPinyin.Token> mTokens = HanziToPinyin.getInstance().get(text);
		if ((mTokens == null)
				|| (mTokens.size() == 0)) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		for (HanziToPinyin.Token token : mTokens) {
			// type 2: pinyin token
			if (token.type == 2) {
				sb.append(token.target.charAt(0));
			} else {
				char c = token.target.charAt(0);
				if( (c>='a' && c<='z') || (c>='A' && c<='Z')){
					sb.append(token.target.charAt(0));
				}else{
					sb.append("#");
				}
			}
		}
		return sb.toString().toUpperCase();
	}

	@Override
	public void onRequstCancelled() {
		
	}

	/**
	 * 点选城市：打开该城市的区县列表
	 */
	static class AreaItemClickListener implements AdapterView.OnItemClickListener {
		private final ChooseAreasActivity activity;

		AreaItemClickListener(ChooseAreasActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			// The whole Area is passed, so the child screen queries by its name and parentId.
			bundle.putSerializable("area", activity.areas.get(position));
			activity.openActivityForResult(ChooseAreaChildActivity.class,
					activity.selectRequestCode, bundle);
		}
	}

	/**
	 * 点选热门城市：按城市名称打开区县列表
	 */
	static class HotAreaItemClickListener implements AdapterView.OnItemClickListener {
		private final ChooseAreasActivity activity;

		HotAreaItemClickListener(ChooseAreasActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			// Only the name is passed, so the child screen queries with type "child".
			bundle.putString("areaname", activity.hotAreas.get(position).getAreaName());
			activity.openActivityForResult(ChooseAreaChildActivity.class,
					activity.selectRequestCode, bundle);
		}
	}

	/**
	 * 按拼音首字母排序，"#"在最后；同一字母下按名称各字的拼音首字母排序
	 */
	static class AreaSortComparator implements Comparator<Area> {
		private final ChooseAreasActivity activity;

		AreaSortComparator(ChooseAreasActivity activity) {
			this.activity = activity;
		}

		@Override
		public int compare(Area lhs, Area rhs) {
			String lh = lhs.getHeader() == null ? "#" : lhs.getHeader();
			String rh = rhs.getHeader() == null ? "#" : rhs.getHeader();
			if (!lh.equals(rh)) {
				if ("#".equals(lh)) {
					return 1;
				}
				if ("#".equals(rh)) {
					return -1;
				}
				return lh.compareTo(rh);
			}
			int c = activity.getPinyinHeader(lhs.getAreaName()).compareTo(
					activity.getPinyinHeader(rhs.getAreaName()));
			return c != 0 ? c : lhs.getAreaName().compareTo(rhs.getAreaName());
		}
	}

	/**
	 * 全部城市（含热门城市）的排序，与搜索结果同一顺序
	 */
	static class HotAreaSortComparator extends AreaSortComparator {
		HotAreaSortComparator(ChooseAreasActivity activity) {
			super(activity);
		}
	}
}
