package com.hx.wwy;

import android.view.View;

/**
 * 老师首页
 */
public class TeacherMainActivity extends HomeActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.teacher_main_activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
