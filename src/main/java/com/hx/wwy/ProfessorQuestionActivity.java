/*
 * Shows the current user's expert questions. Each onResume posts to getMyExpertQuestionsList with
 * userId, sessionId and clientId, and onRequstComplete either replaces the list and builds a new
 * adapter or shows the empty-state layout. Tapping an item opens BaseWebviewActivity on a
 * topic-detail page that carries the session parameters in the query string. Leaving by the title
 * arrow, the back image or the back key returns RESULT_OK with "num" set to the number of topics
 * loaded.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.adapter.EducationProfessorAdapter;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.ProfessorTopic;
import com.hx.wwy.bean.ProfessorTopicResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfessorQuestionActivity extends BaseActivity implements View.OnClickListener,HttpRequestAsyncTaskListener{

	ListView professor_lv;
	private LinearLayout title_arrow_iv;
	EducationProfessorAdapter professorAdapter;
	/**
	 * Request code for opening PublishPostActivity; onActivityResult only calls super, and the
	 * list is refreshed by onResume instead.
	 */
	private static final int POSTREQ = 1;

	/**
	 * Sent as publishType so PublishPostActivity knows the post is an expert question.
	 */
	public static final String PROFESSSORTYPE = "2";

	private static final String GETPROFESSORLIST = "/getMyExpertQuestionsList";

	/**
	 * Starts empty, so "num" is 0 if the user leaves before any reply arrives.
	 */
	private List<ProfessorTopic> professorTopics = new ArrayList<ProfessorTopic>();
	RelativeLayout no_profess_question_rl;
	private ImageView backpic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.education_profressor_question_activity);
		// initEvents attaches listeners to views found in initView, so it must run second.
		initView();
		initEvents();
	}

	private void initProfessorData() {
		// A new adapter is built each time because onRequstComplete replaces the professorTopics
		// reference rather than filling the old list.
		professorAdapter = new EducationProfessorAdapter(
				ProfessorQuestionActivity.this, professorTopics);
		professor_lv.setAdapter(professorAdapter);
	}

	@Override
	public void initEvents() {
		professor_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				Intent intent = new Intent(ProfessorQuestionActivity.this,BaseWebviewActivity.class);
				ProfessorTopic topic =  (ProfessorTopic) professorAdapter.getItem(position);
				// The detail URL appends topicId, userId, sessionId, clientId and
				// mobileType=ANDROID as query parameters.
				String url = "http://app.school-portal.example/app/getForumTopicDetail" + "?topicId="+topic.getTopicId()
						+"&userId="+getUserId()+"&sessionId="+getSessionId()+"&clientId="+deviceId
						+"&mobileType=ANDROID";
				intent.putExtra("url", url);
				ProfessorQuestionActivity.this.startActivity(intent);

			}
		});
		backpic.setOnClickListener(this);
		title_arrow_iv.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also refreshes the list after returning from
		// PublishPostActivity or the detail page.
		getProfessorList();
	}

	private void getProfessorList() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", getUserId());
			jsonObject.put("sessionId", getSessionId());
			jsonObject.put("clientId", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpPostRequestAsyncTask(jsonObject, this, this)
				.execute(GETPROFESSORLIST);
	}

	@Override
	public void initView() {
		professor_lv = (ListView) findViewById(R.id.professor_question_lv);
		findViewById(R.id.title_arrow_iv).setOnClickListener(this);
		Button identification_submit = (Button) findViewById(R.id.identification_submit);
		identification_submit.setVisibility(View.VISIBLE);
		identification_submit.setText("提问");
		// initView does not call super.initView, so the title view is looked up here as a local.
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.profressor_question_title);
		no_profess_question_rl = (RelativeLayout) findViewById(R.id.no_profess_question_rl);
		identification_submit.setOnClickListener(this);
		title_arrow_iv = (LinearLayout) findViewById(R.id.title_arrow_iv);
		backpic = (ImageView) findViewById(R.id.backpic);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.title_arrow_iv:
			case R.id.backpic:
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The keyboard is hidden only when a focused view with a window token exists,
				// since hideSoftInputFromWindow needs that token.
				if (getCurrentFocus() != null&&getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				Intent i = new Intent();
				// The caller receives the count of topics from the last successful load.
				i.putExtra("num",professorTopics.size());
				setResult(RESULT_OK,i);
				finish();
				break;
			case R.id.identification_submit:
				Bundle bundle = new Bundle();
				bundle.putString("publishType", PROFESSSORTYPE);
				newActivityForResult(PublishPostActivity.class,
						POSTREQ, bundle);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequstComplete(String result) {
		Log.i("result", result);
		ProfessorTopicResult professorTopicResult = JsonUtils.fromJson(result,
				ProfessorTopicResult.class);
		// A non-100 result leaves the list and the views unchanged.
		if (professorTopicResult.getResultCode() == 100) {
			professorTopics = professorTopicResult.getProfessorTopic();
			// An empty list only shows the no-question layout; the adapter is created only when at
			// least one topic arrives.
			if (professorTopics.size() >= 1) {
				no_profess_question_rl.setVisibility(View.GONE);
				initProfessorData();
			} else {
				no_profess_question_rl.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onRequstCancelled() {}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held back key act once; the exit steps match the title-arrow
		// case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null&&getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			Intent i = new Intent();
			i.putExtra("num",professorTopics.size());
			setResult(RESULT_OK,i);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
