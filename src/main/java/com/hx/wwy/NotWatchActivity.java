/*
 * Shows, as a grid, the parents who have not viewed an item, under a count line. Names come from
 * the "unReadUser" extra, joined with "、". When that extra is absent, they come from a POST that
 * carries the classId and todayDate extras. Both paths cut long names, store each under the key
 * "name" and bind nameList through a SimpleAdapter.
 */
package com.hx.wwy;

import android.os.Bundle;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.wwy.bean.UnreadUserResult;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.widget.MeasureGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NotWatchActivity class
 * 
 * 该类是未查看家长列表的Activity。将完整名单生成网格视图。
 * 继承自BaseActivity类
 * 
 * @see BaseActivity
 */
public class NotWatchActivity extends BaseActivity implements RequestListener {

	private TextView countText;
	private MeasureGridView parentsGrid;
	SimpleAdapter parentAdapter;
	private final String unreadUrl = "/getUnreadParent";
	private ArrayList<HashMap<String, String>> nameList = new ArrayList<HashMap<String, String>>();
	/**
	 * Names longer than 7 characters are cut to 7 and followed by "...", so a 9-character name
	 * becomes its first 7 characters plus "...".
	 */
	private final int maxNameLength = 7;// 名字的长度
	private String classId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.notwatch_activity);
		initViews();
		// initViews must run before initCountText, which writes countText. initCountText sets
		// classId, which the request sends.
		initCountText();
		initData();

		// The intent must carry extras. An empty string gives a single empty name.
		String unReadUserStr = this.getIntent().getExtras().getString("unReadUser");
		if (unReadUserStr != null) {
			String[] unReadUsers = unReadUserStr.split("、");

			HashMap<String, String> map;
			for (String unReadUser : unReadUsers) {

				map = new HashMap<String, String>();

				if (unReadUser.length() > maxNameLength){
					unReadUser = new StringBuffer(unReadUser.substring(0, maxNameLength)).append("...").toString();
				}

				map.put("name", unReadUser);
				nameList.add(map);
			}

			parentAdapter = new SimpleAdapter(this, nameList, R.layout.notwatch_item,
					new String[] {"name"},
					new int[] {R.id.notwatchparents_tv});

			parentsGrid.setAdapter(parentAdapter);
		} else {
			requestUnreadParents();
		}

	}

	@Override
	protected void initViews() {
		super.initViews();
		countText = (TextView) findViewById(R.id.notwatchcount_tv);
		parentsGrid = (MeasureGridView) findViewById(R.id.notwatchparents_gridview);
	}

	protected void initData() {
	}

	private void initCountText() {
		titleView.setText(R.string.watch_happening);
		Bundle bundler = this.getIntent().getExtras();
		// A missing "count" reads as 0.
		int count = bundler.getInt("count");
		classId = bundler.getString("classId");
		countText.setText("共" + count + "位家长未查看");
	}

	/**
	 * 请求未查看的家长名单
	 */
	private void requestUnreadParents() {

		JSONObject json = new JSONObject();
		try {
			json.put("clientId", clientId);
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("dateStr", this.getIntent().getExtras().getString("todayDate"));
			json.put("classesId", classId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new JsonPostTask(json, this, this).execute(unreadUrl);

	}

	@Override
	public void onRequstComplete(String result) {
		// The reply's result code is not checked. Names are appended to nameList and the adapter
		// is rebuilt.
		UnreadUserResult unreadUserResult = JsonUtil.fromJson(result, UnreadUserResult.class);

		HashMap<String, String> map;
		for (String unReadUser : unreadUserResult.getUnReadUsers()) {

			map = new HashMap<String, String>();

			if (unReadUser.length() > maxNameLength){
				unReadUser = new StringBuffer(unReadUser.substring(0, maxNameLength)).append("...").toString();
			}

			map.put("name", unReadUser);
			nameList.add(map);
		}

		parentAdapter = new SimpleAdapter(this, nameList, R.layout.notwatch_item,
				new String[] {"name"},
				new int[] {R.id.notwatchparents_tv});

		parentsGrid.setAdapter(parentAdapter);
	}

	@Override
	public void onRequstCancelled() {
		// Closes the screen when the request is cancelled.
		finish();
	}

}
