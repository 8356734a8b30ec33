/*
 * Lets a parent find a student by name within a school chosen on the previous screen, then passes
 * the server's matching list on to RegisterChooseStudentActivity. onCreate binds the views and
 * reads the School from the launching Intent. A button tap trims the typed name and posts it, with
 * the device id and school id, to /getStudentList. The task calls back onRequstComplete, which
 * either toasts the server's message or forwards the list, the school and the name. In add-child
 * mode the chooser is started for a result, and onActivityResult relays the chosen StudentResult
 * to this screen's own caller before finishing.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.School;
import com.hx.wwy.bean.StudentListResult;
import com.hx.wwy.bean.StudentResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InputStudentActivity extends BaseActivity implements HttpRequestAsyncTaskListener, View.OnClickListener {
    /**
     * School from the launching Intent's "mSchool" extra; its id is sent with each lookup, and the
     * object is forwarded to the chooser.
     */
    private School mSchool;
    private EditText input_student_name_et;
    private Button input_student_name_bt;
    private final String GETSTUDENTLIST = "/getStudentList";
    /**
     * Request code used when the chooser is started in add-child mode; onActivityResult matches on
     * it.
     */
    private final int ADDCHILD_FORRESULT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parents_register_input_student_activity);
        initView();
        // initView comes first so the views are bound before initData and initEvents use them.
        initData();
        initEvents();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_student_name_bt:
                // Because the name is trimmed, input of only spaces reaches requestForStudentList
                // as empty and is rejected there.
                String name = input_student_name_et.getText().toString().trim();
                requestForStudentList(name);
                break;
            default:
                break;
        }
    }

    private void requestForStudentList(String name) {
        // An empty name stops here with a toast asking for the student's name, and no request is
        // sent.
        if (DataUtil.isNullorEmpty(name)) {
            DataUtil.getToast("请输入学生姓名");
            return;
        }
        // Request body: clientId from the base class's deviceId, the typed studentName and the
        // school's id. A JSONException is only printed, so the request still goes out with
        // whatever keys were added.
        JSONObject json = new JSONObject();
        try {
            json.put("clientId", deviceId);
            json.put("studentName", name);
            json.put("schoolId", mSchool.getSchoolId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This activity is both the context and the listener, so the response comes back through
        // onRequstComplete.
        new HttpPostRequestAsyncTask(json, InputStudentActivity.this, InputStudentActivity.this).execute(GETSTUDENTLIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return is handled; any other result leaves this screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADDCHILD_FORRESULT:
                    Bundle bundle = data.getExtras();
                    Intent dataIntent = new Intent();
                    Bundle dataBundle = new Bundle();
                    StudentResult mStudentResult;
                    // If the returned Intent has no extras, an empty bundle is still set, so the
                    // caller gets RESULT_OK without a studentResult.
                    if (bundle != null) {
                        mStudentResult = (StudentResult) bundle.getSerializable("studentResult");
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
    protected void initEvents() {
        super.initEvents();
        input_student_name_bt.setOnClickListener(this);
    }

    private void initData() {
        // 获取参数
        Bundle bundle = getIntent().getExtras();
        // Without extras, mSchool stays null and the title is left unchanged.
        if (bundle != null) {
            mSchool = (School) bundle.getSerializable("mSchool");
            title_tv.setText(mSchool.getSchoolName());
        }
    }

    @Override
    protected void initView() {
        super.initView();
        input_student_name_et = (EditText) findViewById(R.id.input_student_name_et);
        input_student_name_bt = (Button) findViewById(R.id.input_student_name_bt);
    }

    @Override
    public void onRequstComplete(String result) {
        StudentListResult studentListResult = JsonUtils.fromJson(result, StudentListResult.class);
        // Any code other than 100 shows the server's resultInfo and keeps the user on this screen.
        if (studentListResult.getResultCode() != 100) {
            DataUtil.getToast(studentListResult.getResultInfo());
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("studentListResult", studentListResult);
        // 找不到孩子时按年级、班级添加，需要学校和输入的姓名
        bundle.putSerializable("mSchool", mSchool);
        // The name is read again from the field, so the chooser receives the field's current text.
        bundle.putString("studentName", input_student_name_et.getText().toString().trim());
        // In add-child mode the chooser's result has to return through onActivityResult. Otherwise
        // newActivity from the base class opens it without a result.
        if (CCApplication.getInstance().isAddChild()) {
            Intent intent = new Intent(this, RegisterChooseStudentActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, ADDCHILD_FORRESULT);
        } else {
            newActivity(RegisterChooseStudentActivity.class, bundle);
        }
    }

    @Override
    public void onRequstCancelled() {
    }

    public void studentSchoolQuery(View view) {
    }
}
