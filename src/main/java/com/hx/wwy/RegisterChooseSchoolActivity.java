/*
 * Lets a user pick a school within an area chosen earlier, or narrow the list by searching by
 * name. onCreate looks up the views, then initData reads the area, school list and level index
 * from the intent extras, and initEvents attaches the listeners. A search, started from the icon
 * or an autocomplete pick, posts the area key and the name to /getSchoolList, and a good response
 * reopens this same screen with the narrowed list. Picking a school opens InputStudentActivity. In
 * add-child mode each screen is started for result, so the chosen student is handed back one
 * screen at a time.
 */
package com.hx.wwy;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.adapter.AutoCompleteAdater;
import com.hx.wwy.adapter.SchoolListAdapter;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.Area;
import com.hx.wwy.bean.School;
import com.hx.wwy.bean.SchoolResult;
import com.hx.wwy.bean.StudentResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterChooseSchoolActivity extends BaseActivity implements HttpRequestAsyncTaskListener,View.OnClickListener{
	/**
	 * Area level index from the extras; initAreakey maps it to the JSON key that carries the area
	 * id.
	 */
	private int current;
	private ListView regist_choose_listview;
	private ArrayList<School> schoolList;
	private AutoCompleteTextView student_school_act;
	private ImageView student_school_iv;
	private Area overArea;
	private TextView register_choose_textview;
	
	private LinearLayout notfind_school_ll;
	private RelativeLayout find_school_rl;
	
	private AutoCompleteAdater mAutoCompleteAdater;
	private SchoolListAdapter mSchoolListAdapter;
	private String areakey;
	
	/**
	 * Stored in action before a request so onRequstComplete knows to parse a school search
	 * response.
	 */
	private final int ACTION_GETSCHOOL_BYSCHOOLNAME=2;
	private final String GETSCHOOL="/getSchoolList";
	
	/**
	 * Request code used by both startActivityForResult calls here; onActivityResult only forwards
	 * results carrying it.
	 */
	private final int ADDCHILD_FORRESULT=100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_choose_activity);
		// initView must run first, because initData and initEvents both use the views it looks up.
		initView();
		initData();
		initEvents();
	}
	
	@Override
	protected void initEvents() {
		super.initEvents();
		student_school_iv.setOnClickListener(this);
		regist_choose_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes schoolList, the same list given to the adapter, so the two
				// must stay the same list.
				School mSchool=schoolList.get(position);
				Bundle bundle=new Bundle();
				bundle.putSerializable("mSchool", mSchool);
				if(CCApplication.getInstance().isAddChild()){
					Intent intent=new Intent(RegisterChooseSchoolActivity.this,InputStudentActivity.class);
					intent.putExtras(bundle);  
					startActivityForResult(intent, ADDCHILD_FORRESULT);
				}else{
					newActivity(InputStudentActivity.class, bundle);
				}
			}
		});
		
		student_school_act.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The autocomplete adapter is Cursor-backed, so the picked row is read by its
				// schoolName column and then searched as if typed and submitted.
				Cursor c=(Cursor)mAutoCompleteAdater.getItem(position);
				CharSequence cs=c.getString(c.getColumnIndex("schoolName"));
				String temp=cs.toString();			
				
				requestSchoolByName(temp);
			}
			
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled child screens are ignored and this screen stays open; on success the
		// studentResult extra is copied into a fresh result and this screen finishes, passing the
		// student one step further back.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case ADDCHILD_FORRESULT:
				Bundle bundle = data.getExtras();
				Intent dataIntent=new Intent();
				Bundle dataBundle=new Bundle();
				if (bundle != null) {
					StudentResult mStudentResult = (StudentResult) bundle.getSerializable("studentResult");
                    dataBundle.putSerializable("studentResult", mStudentResult);
				}	
				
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_arrow_iv:
			finish();
			break;
		case R.id.student_school_iv:
			// The text is trimmed, so input of only spaces becomes empty and requestSchoolByName
			// refuses it.
			String name=student_school_act.getText().toString().trim();
			requestSchoolByName(name);
			break;
		}		
	}
	
	private void requestSchoolByName(String name){
		// An empty name only shows a toast and sends nothing.
		if(DataUtil.isNullorEmpty(name)){
			DataUtil.getToast("请输入学校名称");
		}else{
			JSONObject json=new JSONObject();
			try {				
				// The key depends on the area level: with current 1 the body holds cityId set to
				// the area id, plus schoolName.
				json.put(areakey, overArea.getAreaId());  
				json.put("schoolName", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// action must be set before execute, because the async callback reads it to route the
			// response.
			action=ACTION_GETSCHOOL_BYSCHOOLNAME;
			new HttpPostRequestAsyncTask(json, this, this).execute(GETSCHOOL);  
		}
	}
	
	private void initData() {
		register_choose_textview.setText(R.string.register_parents_text9);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			overArea = (Area) bundle.getSerializable("selectArea");
			SchoolResult mSchoolResult = (SchoolResult) bundle.getSerializable("schoolResult");
			current = bundle.getInt("current");
			schoolList = mSchoolResult.getSchoolList();
			
		}
		if (overArea != null) {
			title_tv.setText(overArea.getAreaName());
		} else {
			title_tv.setText(R.string.title_register_select_school);
		}
		
		// With no schools the not-found panel replaces the list; the adapter is still given the
		// same list object that item clicks index.
		if((schoolList==null)||(schoolList.size()==0)){
			notfind_school_ll.setVisibility(View.VISIBLE);
			find_school_rl.setVisibility(View.GONE);
		}
		
		mSchoolListAdapter=new SchoolListAdapter(schoolList, this);
		regist_choose_listview.setAdapter(mSchoolListAdapter);
		
		// initAreakey must run before the adapter is built, because the adapter is given areakey.
		initAreakey();	
		// A threshold of 1 shows suggestions after the first typed character.
		student_school_act.setThreshold(1);
		mAutoCompleteAdater=new AutoCompleteAdater(this, R.layout.choose_area_list_item, null, R.id.choose_area_list_item_tv, areakey,overArea.getAreaId());
		student_school_act.setAdapter(mAutoCompleteAdater);	
	}
	
	private void initAreakey() {  
		// Maps the level index to a key: 0 gives provinceId, 1 cityId and 2 regionId; any other
		// value leaves areakey empty.
		switch (current) {
		case 0:			
			areakey="provinceId";
			break;
		case 1:
			areakey="cityId";
			break;
		case 2:
			areakey="regionId";
			break;
		default:
			areakey="";
			break;
		}
	}

	@Override
	protected void initView() {
		super.initView();
		student_school_act=(AutoCompleteTextView)findViewById(R.id.student_school_q_act);
		regist_choose_listview=(ListView) findViewById(R.id.regist_choose_listview);
		student_school_iv=(ImageView) findViewById(R.id.student_school_iv);
		register_choose_textview=(TextView) findViewById(R.id.register_choose_textview);
		
		notfind_school_ll=(LinearLayout)findViewById(R.id.notfind_school_ll);
		find_school_rl=(RelativeLayout)findViewById(R.id.find_school_rl);
		
	}

	@Override
	public void onRequstComplete(String result) {
		switch (action) {
		case ACTION_GETSCHOOL_BYSCHOOLNAME:
			parseSchoolDataByName(result);
			break;
		default:
			break;
		}		
	}
	
	private void parseSchoolDataByName(String result) {
		SchoolResult mSchoolResult=JsonUtils.fromJson(result, SchoolResult.class);
		// Any resultCode other than 100 shows the server's resultInfo and stays on this screen.
		if (mSchoolResult.getResultCode()!=100) {
			DataUtil.getToast(mSchoolResult.getResultInfo());
		} else {
			// Passes the area and current along, so the new screen builds the same areakey and
			// title as this one.
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectArea",overArea);
			bundle.putSerializable("schoolResult", mSchoolResult);
			bundle.putInt("current", current);
			// In add-child mode the chosen student comes back through this screen, as from the
			// area and school searches that open it.
			if (CCApplication.getInstance().isAddChild()) {
				Intent intent = new Intent(this, RegisterChooseSchoolActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, ADDCHILD_FORRESULT);
			} else {
				newActivity(RegisterChooseSchoolActivity.class, bundle);
			}
		}
	}

	public void studentSchoolQuery(View view) {
		
	}	

	@Override
	public void onRequstCancelled() {
	}
}
