/*
 * Shows the guide screen; its start button clears the first-launch flag and moves on to login.
 */
package com.hx.wwy;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

/**
 * 引导页：首次启动时展示，进入后记下已看过，下次启动直接到登录页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		findViewById(R.id.guide_start_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SharedPreferences preferences = getSharedPreferences("little_data", MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before this screen closes.
		preferences.edit().putBoolean("isFirstInApp", false).commit();
		newActivity(LoginActivity.class, null);
		// finish keeps the guide out of the back stack.
		finish();
	}
}
