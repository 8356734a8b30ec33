/*
 * Shows the user's points total and a paged list of point records, switching between records
 * earned (/getPointsObtainByUserId) and records spent (/getPointsConsumeUserId). The action field
 * remembers which tab sent the last request. onRequstComplete uses it to route the response to
 * parseObtained or parseConsumed, and the scroll listener and pull-to-refresh use it to repeat the
 * same kind of request. Paging state lives in start, pageSize and allCount: a tab tap resets start
 * and allCount, a refresh resets start, and reaching the last row asks for the next page until
 * pointList holds allCount records. Both parsers rebuild pointList on page 1, append on later
 * pages and hand the whole list to the adapter.
 */
package com.hx.wwy;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.adapter.IntegralListAdapter;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.AppPoint;
import com.hx.wwy.bean.GetPointsResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralActivity extends BaseActivity implements View.OnClickListener, HttpRequestAsyncTaskListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Tab row for earned points; the rl_ row below is the tab for spent points.
     */
    private RelativeLayout ll_join_attention;
    private RelativeLayout rl_apply_join_attention;
    private TextView integral_title_tv;
    private ImageView integral_activity_iv_get;
    private ImageView integral_activity_iv_use;
    private TextView integral_activity_tv_get;
    private TextView integral_activity_tv_use;
    private ListView integral_activity_listview;
    /**
     * Text and container shown in place of the list when there are no records.
     */
    private TextView integral_activity_default_text;
    private LinearLayout integral_activity_default_ll;

    private IntegralListAdapter mIntegralListAdapter;
    private final String GETOBTAIN_URL = "/getPointsObtainByUserId";
    private final String GETCONSUME_URL = "/getPointsConsumeUserId";
    /**
     * Values stored in action to tell which request the next response belongs to.
     */
    private final int ACTION_GETOBTAIN = 200;
    private final int ACTION_GETCONSUME = 300;

    /**
     * Set right before each request is sent. Only one value is kept, so a response is parsed
     * according to the most recent request sent.
     */
    private int action;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<AppPoint> pointList = new ArrayList<AppPoint>();
    /**
     * 1-based page number sent as pageNo. The scroll listener increments it, and a tab tap or a
     * refresh resets it to 1.
     */
    private int start = 1;
    private int pageSize = 30;
    /**
     * Server-reported record total; MAX_VALUE lets paging go on until a response sets it. Example:
     * with allCount 45 and pageSize 30, page 1 fills 30 rows, the next bottom scroll loads page 2
     * to reach 45, and the scroll after that only toasts.
     */
    private int allCount = Integer.MAX_VALUE;

    @Override
    public void onRequstComplete(String result) {
        switch (action) {
            case ACTION_GETOBTAIN:
                parseObtained(result);
                break;
            case ACTION_GETCONSUME:
                parseConsumed(result);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral_activity);
        initView();
        initData();
        initEvents();
    }

    /**
     * Sends the current start page and pageSize together with userId, clientId and sessionId.
     * requestForConsume builds the same body and differs only in action and endpoint.
     */
    private void requestForObtain() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", getUserId());
            json.put("clientId", deviceId);
            json.put("sessionId", getSessionId());
            json.put("pageSize", pageSize);
            json.put("pageNo", start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // action is set before execute so the callback routes this response to parseObtained.
        action = ACTION_GETOBTAIN;
        new HttpPostRequestAsyncTask(json, IntegralActivity.this, IntegralActivity.this).execute(GETOBTAIN_URL);
    }

    private void requestForConsume() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", getUserId());
            json.put("clientId", deviceId);
            json.put("sessionId", getSessionId());
            json.put("pageSize", pageSize);
            json.put("pageNo", start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        action = ACTION_GETCONSUME;
        new HttpPostRequestAsyncTask(json, IntegralActivity.this, IntegralActivity.this).execute(GETCONSUME_URL);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        rl_apply_join_attention.setOnClickListener(this);
        ll_join_attention.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Colours cycled by the refresh spinner.
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        integral_activity_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Act only once scrolling stops with the last row visible.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if ((view.getLastVisiblePosition() == (view.getCount() - 1))) {
                        // All records are loaded once pointList holds allCount or more, so only
                        // the end-of-list toast is shown.
                        if (allCount <= pointList.size()) {
                            DataUtil.getToast("已经到底了");
                        } else {
                            // start is advanced before the request so pageNo names the next page.
                            // The parser then appends, because start is no longer 1.
                            start++;
                            if (action == ACTION_GETOBTAIN)
                                requestForObtain();
                            else
                                requestForConsume();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initData() {
        title_tv.setText("我的积分");
        mIntegralListAdapter = new IntegralListAdapter(pointList, this);
        integral_activity_listview.setAdapter(mIntegralListAdapter);
        // Shows the cached total at once; parseObtained replaces it with the server's value.
        integral_title_tv.setText(CCApplication.getInstance().getMemberInfo().getPoints());
        // Marks the earned tab as selected, matching the first request, which is always for earned
        // points.
        changeColor(0);
        requestForObtain();
    }

    @Override
    protected void initView() {
        super.initView();
        integral_title_tv = (TextView) findViewById(R.id.integral_title_tv);
        ll_join_attention = (RelativeLayout) findViewById(R.id.ll_join_attention);
        rl_apply_join_attention = (RelativeLayout) findViewById(R.id.rl_apply_join_attention);
        integral_activity_tv_get = (TextView) findViewById(R.id.integral_activity_tv_get);
        integral_activity_tv_use = (TextView) findViewById(R.id.integral_activity_tv_use);
        integral_activity_iv_get = (ImageView) findViewById(R.id.integral_activity_iv_get);
        integral_activity_iv_use = (ImageView) findViewById(R.id.integral_activity_iv_use);
        integral_activity_listview = (ListView) findViewById(R.id.integral_activity_listview);
        integral_activity_default_text = (TextView) findViewById(R.id.integral_activity_default_text);
        integral_activity_default_ll = (LinearLayout) findViewById(R.id.integral_activity_default_ll);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_join_attention:
                changeColor(0);
                // Switching tabs restarts paging from page 1 with no known total, so the parser
                // replaces pointList instead of appending.
                start = 1;
                allCount = Integer.MAX_VALUE;
                requestForObtain();
                break;
            case R.id.rl_apply_join_attention:
                changeColor(1);
                start = 1;
                allCount = Integer.MAX_VALUE;
                requestForConsume();
                break;
            default:
                break;
        }
    }

    /**
     * 0 colours the earned tab's text and indicator blue and greys the spent tab; 1 does the
     * reverse; any other value changes nothing.
     */
    private void changeColor(int i) {
        switch (i) {
            case 0:
                integral_activity_tv_get.setTextColor(getResources().getColorStateList(R.color.font_blue));
                integral_activity_tv_use
                        .setTextColor(getResources().getColorStateList(R.color.register_parents_choose_hint));
                integral_activity_iv_get.setBackgroundResource(R.color.font_blue);
                integral_activity_iv_use.setBackgroundResource(R.color.white);
                break;
            case 1:
                integral_activity_tv_get.setTextColor(getResources().getColorStateList(
                        R.color.register_parents_choose_hint));
                integral_activity_tv_use.setTextColor(getResources().getColorStateList(R.color.font_blue));
                integral_activity_iv_get.setBackgroundResource(R.color.white);
                integral_activity_iv_use.setBackgroundResource(R.color.font_blue);
                break;
            default:
                break;
        }
    }

    /**
     * 积分使用列表
     */
    private void parseConsumed(String result) {
        // A code other than 100 empties pointList and toasts the server's message, so the
        // placeholder is shown below.
        GetPointsResult pointsResult = JsonUtils.fromJson(result, GetPointsResult.class);
        if (pointsResult.getResultCode() != 100) {
            pointList = new ArrayList<AppPoint>();
            DataUtil.getToast(pointsResult.getResultInfo());
        } else {
            ArrayList<AppPoint> list = pointsResult.getPointRecordList();
            // allCount is refreshed from every successful page and drives the scroll listener's
            // end check.
            allCount = pointsResult.getAllCount();
            // Page 1 starts a new list, so a refresh or tab switch drops the old rows; later pages
            // append.
            if (start == 1)
                pointList = new ArrayList<AppPoint>();
            // An empty later page toasts that the end was reached; an empty first page falls
            // through to the placeholder.
            if (list != null && list.size() > 0) {
                pointList.addAll(list);
            } else if (start != 1)
                DataUtil.getToast("已经到底了");
        }
        // A non-empty list hides the placeholder and gives the whole list to the adapter. An empty
        // one shows the placeholder with a fixed message that no points have been spent yet.
        if (pointList != null && pointList.size() > 0) {
            integral_activity_default_ll.setVisibility(View.GONE);
            mIntegralListAdapter.myNotifyDataSetChanged(pointList, false);
        } else {
            integral_activity_default_ll.setVisibility(View.VISIBLE);
            integral_activity_default_text.setText("当前还未消耗积分");
        }
    }

    /**
     * 获取列表
     */
    private void parseObtained(String result) {
        GetPointsResult pointsResult = JsonUtils.fromJson(result, GetPointsResult.class);
        if (pointsResult.getResultCode() != 100) {
            pointList = new ArrayList<AppPoint>();
            DataUtil.getToast(pointsResult.getResultInfo());
        } else {
            ArrayList<AppPoint> list = pointsResult.getPointRecordList();
            allCount = pointsResult.getAllCount();
            if (start == 1)
                pointList = new ArrayList<AppPoint>();
            if (list != null && list.size() > 0) {
                pointList.addAll(list);
            } else if (start != 1)
                DataUtil.getToast("已经到底了");
            // On success, the server's total replaces the header text and is written into the
            // cached member info.
            String points = pointsResult.getPoint();
            integral_title_tv.setText(points);
            // 保存积分
            CCApplication.getInstance().getMemberInfo().setPoints(points);
            // The updated member object is passed back to the application's setMember.
            CCApplication.getInstance().setMember(CCApplication.getInstance().getMemberInfo());
        }
        if (pointList != null && pointList.size() > 0) {
            integral_activity_default_ll.setVisibility(View.GONE);
            // The second argument is true here and false in parseConsumed.
            mIntegralListAdapter.myNotifyDataSetChanged(pointList, true);
        } else {
            integral_activity_default_ll.setVisibility(View.VISIBLE);
            // With no earned records, the placeholder shows the server's invitePoint text instead
            // of a fixed message.
            integral_activity_default_text.setText(pointsResult.getInvitePoint());
        }
    }

    @Override
    public void onRequstCancelled() {
        // A cancelled request closes the screen.
        finish();
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1 but keeps allCount. The spinner stops at once, not when the
        // response arrives.
        start = 1;
        swipeRefreshLayout.setRefreshing(false);
        if (action == ACTION_GETOBTAIN)
            requestForObtain();
        else
            requestForConsume();
    }
}
