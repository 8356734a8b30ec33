/*
 * Walks an area hierarchy during registration or when adding a child, then looks up schools. Each
 * level is a fresh instance of this activity, started with the parent Area under "area" and its
 * depth under "current"; its list comes from AreaDao by parent id. Tapping an area at depth 0
 * opens the next level, while at depth 1 or more it requests that region's schools. The search box
 * offers autocomplete and a query by school name within the parent area. Both requests use one
 * endpoint, and the inherited action field tells onRequstComplete which parser to run; a
 * successful answer opens RegisterChooseSchoolActivity.
 */
package com.hx.wwy;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.wwy.adapter.AreaListAdapter;
import com.hx.wwy.adapter.AutoCompleteAdater;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.Area;
import com.hx.wwy.bean.SchoolResult;
import com.hx.wwy.bean.StudentResult;
import com.hx.wwy.dao.AreaDao;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterChooseAreasActivity extends BaseActivity implements
        HttpRequestAsyncTaskListener, View.OnClickListener {

    /**
     * Stored in the inherited action field before each request and switched on in
     * onRequstComplete.
     */
    private final int ACTION_GETSCHOOL_BYAREAID = 0;
    private final int ACTION_GETSCHOOL_BYSCHOOLNAME = 2;

    private AutoCompleteTextView student_school_act;
    private ListView regist_choose_listview;
    private ArrayList<Area> areaList;
    private AreaListAdapter mAreaListAdapter;
    /**
     * Depth taken from the extras; initTitle maps it to areakey and the prompt text.
     */
    private int current;
    private ImageView student_school_iv;
    /**
     * The parent area this screen was opened with; its id scopes both the autocomplete and the
     * name search.
     */
    private Area overArea;
    private String areakey;
    /**
     * The area tapped for a region lookup, passed on with its schools.
     */
    private Area selectArea;
    private final String GETSCHOOL = "/getSchoolList";

    private String currentTitle = "";
    private TextView register_choose_textview;
    private AutoCompleteAdater mAutoCompleteAdater;

    /**
     * Request code used in add-child mode for both deeper area screens and school screens.
     */
    private final int ADDCHILD_FORRESULT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_choose_activity);
        initView();
        initData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        student_school_iv.setOnClickListener(this);

        student_school_act
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Suggestions are Cursor rows, and the row's "schoolName" column becomes
                        // the query, so picking a suggestion searches at once.
                        Cursor c = (Cursor) mAutoCompleteAdater
                                .getItem(position);
                        CharSequence cs = c.getString(c
                                .getColumnIndex("schoolName"));
                        String temp = cs.toString();
                        requestSchoolByName(temp);

                    }
                });

        regist_choose_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Area mArea = areaList.get(position);
                // Example: at depth 0, tapping an area opens a new screen with that area, current
                // 1 and its name as the title. At depth 1, a tap fetches schools instead.
                if (current < 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("area", mArea);
                    bundle.putInt("current", current + 1);
                    bundle.putString("currentTitle", mArea.getAreaName());

                    // In add-child mode the next screen is started for result so its studentResult
                    // can come back; otherwise it is opened plainly.
                    if (CCApplication.getInstance().isAddChild()) {
                        Intent intent = new Intent(
                                RegisterChooseAreasActivity.this,
                                RegisterChooseAreasActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, ADDCHILD_FORRESULT);
                    } else {
                        newActivity(RegisterChooseAreasActivity.class, bundle);
                    }
                } else {
                    // 找学校
                    requestForSchool(mArea);

                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the child screen's studentResult unchanged and closes, so each level passes it
        // up to the first caller. Without extras an empty bundle is returned.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case ADDCHILD_FORRESULT:
                Bundle bundle = data.getExtras();
                Intent dataIntent = new Intent();
                Bundle dataBundle = new Bundle();
                if (bundle != null) {
                    StudentResult mStudentResult = (StudentResult) bundle
                            .getSerializable("studentResult");
                    dataBundle.putSerializable("studentResult", mStudentResult);
                }
                dataIntent.putExtras(dataBundle);
                setResult(RESULT_OK, dataIntent);
                finish();
                break;

            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.student_school_iv:
            // The search icon queries with the typed text, trimmed.
            String name = student_school_act.getText().toString().trim();
            requestSchoolByName(name);

            break;

        }
    }

    private void requestSchoolByName(String name) {
        // An empty name only shows a toast; no request is sent.
        if (DataUtil.isNullorEmpty(name)) {
            DataUtil.getToast("请输入学校名称");
        } else {
            JSONObject json = new JSONObject();
            try {
                // The key depends on depth: at depth 1, for example, the body is {"cityId": parent
                // id, "schoolName": name}.
                json.put(areakey, overArea.getAreaId());
                json.put("schoolName", name);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set before the request so the reply is routed to parseSchoolDataByName.
            action = ACTION_GETSCHOOL_BYSCHOOLNAME;
            new HttpPostRequestAsyncTask(json, this, this).execute(GETSCHOOL);
        }

    }

    private void requestForSchool(Area mArea) {
        selectArea = mArea;
        JSONObject json = new JSONObject();
        try {
            // The region lookup sends only "regionId", taken from the tapped area.
            json.put("regionId", mArea.getAreaId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        action = ACTION_GETSCHOOL_BYAREAID;
        new HttpPostRequestAsyncTask(json, this, this).execute(GETSCHOOL);
    }

    private void initData() {
        title_tv.setText(R.string.title_register);
        AreaDao mAreaDao = new AreaDao(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            overArea = (Area) bundle.getSerializable("area");
            // Reads the parent area, its children, the depth and the title from the extras.
            areaList = mAreaDao.getAreaListbyParentId(overArea.getAreaId());
            current = bundle.getInt("current");
            currentTitle = bundle.getString("currentTitle");
        }

        title_tv.setText(currentTitle);
        // Must run before the autocomplete adapter is built, since that adapter takes areakey.
        initTitle();

        mAreaListAdapter = new AreaListAdapter(areaList, this);
        regist_choose_listview.setAdapter(mAreaListAdapter);

        // Suggestions start after the first typed character.
        student_school_act.setThreshold(1);
        mAutoCompleteAdater = new AutoCompleteAdater(this,
                R.layout.choose_area_list_item, null,
                R.id.choose_area_list_item_tv, areakey, overArea.getAreaId());
        student_school_act.setAdapter(mAutoCompleteAdater);

    }

    private void initTitle() {
        // Depth 0 and any depth other than 1 use provinceId with the province prompt; depth 1 uses
        // cityId with the city prompt.
        switch (current) {
        case 0:
            areakey = "provinceId";
            register_choose_textview.setText(R.string.register_parents_text6);
            break;
        case 1:
            areakey = "cityId";
            register_choose_textview.setText(R.string.register_parents_text7);
            break;
        default:// 默认是 省份
            areakey = "provinceId";
            register_choose_textview.setText(R.string.register_parents_text6);
            break;
        }

    }

    @Override
    protected void initView() {
        super.initView();
        student_school_act = (AutoCompleteTextView) findViewById(R.id.student_school_q_act);

        regist_choose_listview = (ListView) findViewById(R.id.regist_choose_listview);
        student_school_iv = (ImageView) findViewById(R.id.student_school_iv);

        register_choose_textview = (TextView) findViewById(R.id.register_choose_textview);

    }

    public void studentSchoolQuery(View view) {

    }

    @Override
    public void onRequstComplete(String result) {
        // action decides whether the reply came from a region lookup or a name search.
        switch (action) {

        case ACTION_GETSCHOOL_BYAREAID:
            parseSchoolData(result);
            break;

        case ACTION_GETSCHOOL_BYSCHOOLNAME:
            parseSchoolDataByName(result);
            break;

        }

    }

    private void parseSchoolDataByName(String result) {
        SchoolResult mSchoolResult = JsonUtils.fromJson(result,
                SchoolResult.class);
        // Any code other than 100 shows the server's resultInfo and stays on this screen.
        if (mSchoolResult.getResultCode() != 100) {
            // 异常
            DataUtil.getToast(mSchoolResult.getResultInfo());
        } else {

            Bundle bundle = new Bundle();
            // A name search passes the parent area and keeps the current depth.
            bundle.putSerializable("selectArea", overArea);
            bundle.putSerializable("schoolResult", mSchoolResult);
            bundle.putInt("current", current);

            if (CCApplication.getInstance().isAddChild()) {
                Intent intent = new Intent(this,
                        RegisterChooseSchoolActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, ADDCHILD_FORRESULT);
            } else {
                newActivity(RegisterChooseSchoolActivity.class, bundle);
            }
        }

    }

    private void parseSchoolData(String result) {
        SchoolResult mSchoolResult = JsonUtils.fromJson(result,
                SchoolResult.class);
          if (mSchoolResult.getResultCode() != 100) {
            // 异常
            DataUtil.getToast(mSchoolResult.getResultInfo());
        } else {
            Bundle bundle = new Bundle();
            // A region lookup passes the tapped area and one level deeper than this screen.
            bundle.putSerializable("selectArea", selectArea);
            bundle.putSerializable("schoolResult", mSchoolResult);
            bundle.putInt("current", current + 1);

            if (CCApplication.getInstance().isAddChild()) {
                Intent intent = new Intent(this,
                        RegisterChooseSchoolActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, ADDCHILD_FORRESULT);
            } else {
                newActivity(RegisterChooseSchoolActivity.class, bundle);
            }
        }

    }

    @Override
    public void onRequstCancelled() {

    }

}
