/*
 * Shows online tests in two tabs, one for tests meant for a child and one for tests meant for a
 * parent, and opens a chosen test in a web page. On creation it posts the user id, client id and
 * session id to the title-list endpoint, first setting the shared requestId so the completion
 * callback knows which reply came back. When the reply reports code 100, its entries are split by
 * their target field into two lists, and each list is bound to its own grid with an adapter and an
 * item listener. Tapping a tab recolours both tab labels and indicator images and swaps which grid
 * is visible. Tapping a grid item builds a select-child page address from the user id, the test's
 * title id and the user's role, and starts the web page activity with it.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.parenting.listener.RequestListener;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.wwy.adapter.MeasureTypeAdapter;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.MeasureTypeList;
import com.hx.wwy.bean.OnlineMeasureResult;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.SessionStore;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.MeasureGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>类描述：在线测评Activity</p>
 * <p>功能详细描述:包含两种类型的标签：给孩子测验和给家长测验</p>
 */
public class OnlineMeasureActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    /**
     * Endpoint path handed to JsonPostTask.execute; the request body is built separately in
     * requestTitleList.
     */
    private final String titleListPath = "/getTestTitleList";
    /**
     * Stored in requestId before posting so that onRequstComplete sends the reply to
     * showTitleList; a reply under any other requestId value is ignored.
     */
    private final int titleRequestCode = 300;// 标题列表请求码
    private MeasureGridView childGridView;
    private MeasureGridView parentsGridView;
    private RelativeLayout childLayout;
    private RelativeLayout parentsLayout;

    private ImageView childImageView;
    private ImageView parentsImageView;

    private TextView childTextView;
    private TextView parentsTextView;
    private LoginResult loginResult;

    /**
     * Reassigned in showTitleList, first for the child grid and then for the parent grid, so
     * afterwards it holds only the parent grid's adapter.
     */
    private MeasureTypeAdapter measureAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_measure_activity);
        initViews();
        // initViews must run first because initData and bindListeners use the grids, layouts and
        // titleView that it looks up.
        initData();
        bindListeners();
    }

    private void initData() {
        requestTitleList();
        // The child tab starts selected, so only the child grid is shown until the parent tab is
        // tapped.
        parentsGridView.setVisibility(View.GONE);
        childGridView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.online_measurement_title);
        // This may be null; openSelectChildPage then reads the role code from SessionStore
        // instead.
        loginResult = CCApplication.getInstance().getLoginResult();
    }

    @Override
    protected void initViews() {
        super.initViews();
        childGridView = (MeasureGridView) findViewById(R.id.measurement_child_gv);
        parentsGridView = (MeasureGridView) findViewById(R.id.measurement_parents_gv);
        childLayout = (RelativeLayout) findViewById(R.id.rel_measurement_child);
        parentsLayout = (RelativeLayout) findViewById(R.id.rel_measurement_parents);
        childTextView = (TextView) findViewById(R.id.tv_measurement_child);
        parentsTextView = (TextView) findViewById(R.id.tv_measurement_parents);
        childImageView = (ImageView) findViewById(R.id.iv_measurement_child);
        parentsImageView = (ImageView) findViewById(R.id.iv_measurement_parents);
    }

    private void requestTitleList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", getUserId());
            jsonObject.put("clientId", clientId);
            jsonObject.put("sessionId", getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // requestId is shared activity state, so it is set just before each post for
        // onRequstComplete to read.
        requestId = titleRequestCode;
        new JsonPostTask(jsonObject, this, this).execute(titleListPath);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        childLayout.setOnClickListener(this);
        parentsLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The child tab maps to index 0 and the parent tab to index 1 in switchTab, and each case
        // also shows only the matching grid.
        switch (v.getId()) {
            case R.id.rel_measurement_child:
                switchTab(0);
                parentsGridView.setVisibility(View.GONE);
                childGridView.setVisibility(View.VISIBLE);
                break;
            case R.id.rel_measurement_parents:
                switchTab(1);
                childGridView.setVisibility(View.GONE);
                parentsGridView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * The selected tab gets font_blue text and a font_blue indicator background, and the other tab
     * gets font_black text and a white background; any id other than 0 or 1 changes nothing.
     */
    private void switchTab(int id) {
        switch (id) {
            case 0: {
                childTextView.setTextColor(getResources().getColorStateList(
                        R.color.font_blue));
                parentsTextView.setTextColor(getResources().getColorStateList(
                        R.color.font_black));
                childImageView.setBackgroundResource(R.color.font_blue);
                parentsImageView.setBackgroundResource(R.color.white);
                break;
            }
            case 1: {
                childTextView.setTextColor(getResources().getColorStateList(
                        R.color.font_black));
                parentsTextView.setTextColor(getResources().getColorStateList(
                        R.color.font_blue));
                childImageView.setBackgroundResource(R.color.white);
                parentsImageView.setBackgroundResource(R.color.font_blue);
                break;
            }
            default:
                break;
        }
    }

    /**
     * <p>将url、测试名称传到BaseWebviewActivity，直接跳转到选择孩子的页面</p>
     *
     * @param titleId 测试标题id
     * @param testName 测试名称
     */
    private void openSelectChildPage(String titleId, String testName) {
        Intent intent = new Intent(this, BaseWebviewActivity.class);
        // The role code comes from loginResult when it is present, otherwise from the stored
        // session, and is sent as currentRole.
        String roleCode = "";
        if (loginResult == null) {
            SessionStore sessionStore = SessionStore.getInstance(this);
            roleCode = sessionStore.getRoleCode();
        } else {
            roleCode = loginResult.getRoleCode();
        }

        // The user id, title id and role code are joined into the query string as they are,
        // without encoding.
        String url = "http://appserv.example/app/14000/forum/test/selectChild?userId="
                + getUserId() + "&titleId=" + titleId + "&currentRole="
                + roleCode;
        // The page address and the test name travel to BaseWebviewActivity as the extras url and
        // name.
        intent.putExtra("url", url);
        intent.putExtra("name", testName);
        startActivity(intent);
    }

    @Override
    public void onRequstComplete(String result) {
        switch (requestId) {
            case titleRequestCode: {
                showTitleList(result);
                break;
            }

            default:
                break;
        }
    }

    private void showTitleList(String result) {
        OnlineMeasureResult onlineMeasureResult = JsonUtil
                .fromJson(result, OnlineMeasureResult.class);
        // Only result code 100 counts as success; for any other code the server's resultInfo is
        // shown in a toast and the grids stay as they were.
        if (onlineMeasureResult.getResultCode() == 100) {
            List<MeasureTypeList> resultList = onlineMeasureResult
                    .getTitleList();
            List<MeasureTypeList> childList = new ArrayList<MeasureTypeList>();
            List<MeasureTypeList> parentsList = new ArrayList<MeasureTypeList>();

            // Each entry goes to at most one list: targets child, parent and anything else yield
            // one child entry, one parent entry and one dropped entry.
            for (int i = 0; i < resultList.size(); i++) {
                MeasureTypeList measureTypeList = resultList.get(i);
                String target = measureTypeList.getTarget();
                if (target.equals("child")) {// 给小孩做的测试
                    childList.add(measureTypeList);
                } else if (target.equals("parent")) {// 给家长做的测试
                    parentsList.add(measureTypeList);
                }
            }

            measureAdapter = new MeasureTypeAdapter(this, childList);
            childGridView.setAdapter(measureAdapter);
            measureAdapter = new MeasureTypeAdapter(this, parentsList);
            parentsGridView.setAdapter(measureAdapter);

            // Each listener is given the same list as its grid's adapter, so a tapped position
            // indexes the matching test.
            childGridView.setOnItemClickListener(new ChildItemClickListener(this, childList));
            parentsGridView.setOnItemClickListener(new ParentItemClickListener(this, parentsList));
        } else {
            ToastUtil.show(onlineMeasureResult.getResultInfo());
        }
    }

    @Override
    public void onRequstCancelled() {

    }

    /**
     * 给孩子的测评：打开该测评的选择孩子页
     */
    static class ChildItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Kept so the click handler can call the activity's private openSelectChildPage, which
         * this nested class may reach.
         */
        private final OnlineMeasureActivity activity;
        private final List<MeasureTypeList> list;

        ChildItemClickListener(OnlineMeasureActivity activity, List<MeasureTypeList> list) {
            this.activity = activity;
            this.list = list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid position is used directly as the list index, which relies on the adapter
            // showing this list in order.
            MeasureTypeList test = list.get(position);
            activity.openSelectChildPage(test.getTitleId(), test.getTitleName());
        }
    }

    /**
     * 给家长的测评：同样打开该测评的页面
     */
    static class ParentItemClickListener extends ChildItemClickListener {
        /**
         * Inherits the click handling unchanged, so parent tests also open the select-child page
         * for their title id.
         */
        ParentItemClickListener(OnlineMeasureActivity activity, List<MeasureTypeList> list) {
            super(activity, list);
        }
    }
}
