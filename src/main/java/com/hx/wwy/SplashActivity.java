/*
 * Runs the start-up screen. It stores the screen's pixel width and height in BitmapTool's static
 * fields and starts a background POST for the school list. After a fixed 3000 ms delay it moves to
 * the guide screen on first launch, or to login otherwise, and closes itself. The school request
 * and the timed move run independently; a reply with result code 100 saves the schools through
 * SchoolDao.
 */
package com.hx.wwy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.hx.wwy.asynctask.HttpPostRequestBackGroundAsyncTask;
import com.hx.wwy.bean.School;
import com.hx.wwy.bean.SchoolResult;
import com.hx.wwy.dao.SchoolDao;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.BitmapTool;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements
		HttpRequestAsyncTaskListener {

	private final String GETSCHOOL = "/getSchoolList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) this.
		getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		// 屏幕宽度（像素）
		BitmapTool.screenWidth = dm.widthPixels;
		// 屏幕高度（像素）
		BitmapTool.screenHeight = dm.heightPixels;
		requestForSchoolInfo();
		// Navigation does not wait for the school request; it runs on the inherited handler after
		// 3 seconds.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFirst()) {
					goGuideActivity();
				} else {
					goLoginActivity();
				}
			}
		}, 3000);
	}

	private void requestForSchoolInfo() {
		JSONObject requestJsonObject = new JSONObject();

		// An empty JSON body is sent, and the reply comes back through onRequstComplete.
		new HttpPostRequestBackGroundAsyncTask(requestJsonObject, this, this).execute(GETSCHOOL);
	}

	/***
	 * @description 方法功能描述：判断是否第一次登录app
	 */
	public boolean isFirst() {
		SharedPreferences preferences = SplashActivity.this
				.getSharedPreferences("little_data",
						MODE_PRIVATE);
		// Defaults to true, so with no stored value the guide screen is shown; this method only
		// reads the flag.
		return preferences.getBoolean("isFirstInApp", true);
	}

	/**
	 * 启动引导页
	 */
	private void goGuideActivity() {
		newActivity(GuideActivity.class, null);
		finish();
	}

	/**
	 * 启动登录页
	 */
	public void goLoginActivity() {
		newActivity(LoginActivity.class, null);
		finish();
	}

	@Override
	/**
	 * 获取学校信息
	 */
	public void onRequstComplete(String result) {
		SchoolResult mSchoolResult = JsonUtils.fromJson(result,
				SchoolResult.class);
		ArrayList<School> sclist = new ArrayList<School>();
		// Any code other than 100 shows the server's resultInfo as a toast and saves nothing.
		if (mSchoolResult.getResultCode() != 100) {
			DataUtil.getToast(mSchoolResult.getResultInfo());
		} else {
			sclist = mSchoolResult.getSchoolList();
			SchoolDao sd = new SchoolDao(this);
			sd.saveSchoolList(sclist);
		}

	}

	@Override
	public void onRequstCancelled() {

	}
}
