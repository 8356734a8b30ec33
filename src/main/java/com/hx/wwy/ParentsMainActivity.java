package com.hx.wwy;

import android.view.View;

/**
 * 家长首页
 */
public class ParentsMainActivity extends HomeActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.parents_main_activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
