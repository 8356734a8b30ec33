/*
 * Shows the user's feedback thread and lets them post new feedback. onCreate binds the views and
 * adapter, then asks for the reply list at once. Submitting text or pulling to refresh starts an
 * HttpPostRequestAsyncTask, which calls back onRequstComplete with the raw response. The action
 * field records which request was started last, so the callback knows whether to parse a reply
 * list or a send result. A successful send clears the input and chains a fresh list request.
 */
package com.hx.wwy;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hx.wwy.adapter.FeedbackReplyDtoAdapter;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.bean.FeedbackReplyDto;
import com.hx.wwy.bean.FeedbackReplyListResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceFBActivity extends BaseActivity implements HttpRequestAsyncTaskListener, View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{

	private static final int REFRESHOK = 1111;

	//xml声明
	private EditText advicefeedback_advice_content;
	private Button advicefeedback_commit_btn;
	private ListView swipe_container_listview;
    private FeedbackReplyDtoAdapter mFeedbackReplyDtoAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
	
	//服务器接口
    private final String GETFEEDBACK = "/getFeedBackReplyList";
    private final String SENDFEEDBACK = "/sendFeedBack";
    
    private final int GETFEEDBACK_FORRESULT = 100;
    private final int SENDFEEDBACK_FORRESULT = 200;
    
	/**
	 * This private field hides the protected action in BaseActivity, and only this one is written
	 * here. It holds the tag of the latest request, so each response is dispatched by whichever
	 * request was started last.
	 */
	private int action;
	/**
	 * Backing list handed to the adapter in initData. getfeedback replaces this reference with the
	 * server's list rather than filling it in place.
	 */
	private ArrayList<FeedbackReplyDto> mFeedbackReplyDtoList = new ArrayList<FeedbackReplyDto>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advicefeedback);
		
		initView();
		initData();
		initEvents();
		
		// Runs after initData, so the adapter exists before any response reaches getfeedback.
		requestForGetFeedback();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.advicefeedback_commit_btn: {
			// 点击提交按钮
			String feedback = advicefeedback_advice_content.getText().toString().trim();
		      //隐藏软键盘
	          InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
	          // getCurrentFocus is null when no view holds focus, and the keyboard is then left as
	          // it is.
	          if (getCurrentFocus() != null) {
	              imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
	          }

			// The text was trimmed above, so input of only spaces arrives as "" and
			// requestForFeedback just shows a toast.
			requestForFeedback(feedback);
		}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取反馈消息
	 */
	private void requestForGetFeedback() {
		// deviceId, userId and sessionId identify the caller. A JSONException is only printed, and
		// the request still goes out with whatever keys were put.
		JSONObject json = new JSONObject();
		try {
			json.put("clientId", deviceId);
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    // Must be set before execute, so the callback is routed to getfeedback.
	    action = GETFEEDBACK_FORRESULT;
		new HttpPostRequestAsyncTask(json, this, this).execute(GETFEEDBACK);
	}
	
	/**
	 * 发送反馈消息
	 */
	private void requestForFeedback(String feedback) {
		if(DataUtil.isNullorEmpty(feedback)){
			DataUtil.getToast("请输入反馈内容");
		}else{
			JSONObject json = new JSONObject();
			try {
				json.put("clientId", deviceId);
				json.put("userId", getUserId());
				json.put("sessionId", getSessionId());
				json.put("question", feedback);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    action = SENDFEEDBACK_FORRESULT;
			new HttpPostRequestAsyncTask(json, this, this).execute(SENDFEEDBACK);
		}
	}
	
	@Override
	protected void initEvents() {
		super.initEvents();
		advicefeedback_commit_btn.setOnClickListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
        		android.R.color.holo_orange_light, android.R.color.holo_red_light); 
	}

	private void initData() {
		title_tv.setText("意见反馈");
        mFeedbackReplyDtoAdapter = new FeedbackReplyDtoAdapter(mFeedbackReplyDtoList,this);
		swipe_container_listview.setAdapter(mFeedbackReplyDtoAdapter);
	}

	@Override
	protected void initView() {
		super.initView();
		advicefeedback_advice_content = (EditText)findViewById(R.id.advicefeedback_advice_content);
		advicefeedback_commit_btn = (Button)findViewById(R.id.advicefeedback_commit_btn);
		swipe_container_listview = (ListView)findViewById(R.id.swipe_container_listview);
		swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
	}
	
	@Override
	public void onRequstComplete(String result) {
	    // 服务器返回的数据
		switch (action) {
		case GETFEEDBACK_FORRESULT:
			getfeedback(result);
			break;
		case SENDFEEDBACK_FORRESULT:
			sendfeedback(result); 
			break;
		default:
			break;
		}
    }

	private void sendfeedback(String result) {
		BaseBean mBaseBean = JsonUtils.fromJson(result,BaseBean.class);
		// A resultCode of 100 is taken as success. Any other code shows the server's resultInfo as
		// a toast and keeps the typed text.
		if(mBaseBean.getResultCode() != 100){
			DataUtil.getToast(mBaseBean.getResultInfo());
		}else{
			DataUtil.getToast("反馈成功，谢谢您的意见");
			advicefeedback_advice_content.setText("");
			requestForGetFeedback();
		}
		
	}

	private void getfeedback(String result) {
		FeedbackReplyListResult replyListResult = JsonUtils.fromJson(result,FeedbackReplyListResult.class);
		// Same success rule; on failure the adapter keeps showing the previous entries.
		if(replyListResult.getResultCode() != 100){
			DataUtil.getToast(replyListResult.getResultInfo());
		}else{
			mFeedbackReplyDtoList = replyListResult.getReplyList();
			mFeedbackReplyDtoAdapter.myNotifyDataSetChanged(mFeedbackReplyDtoList);
		}
	}
	
	 @Override
	   public void onRequstCancelled() {

	   }

	@Override
	public void onRefresh() {
		// The spinner is dismissed right away, not when the response arrives; the list changes
		// later through getfeedback.
		swipeRefreshLayout.setRefreshing(false);
		requestForGetFeedback();
	}

}
