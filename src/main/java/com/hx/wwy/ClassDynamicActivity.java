/*
 * Class-dynamic screen that only inflates its layout and sets its title; view setup and event
 * wiring are left to BaseActivity.
 */
package com.hx.wwy;

import android.os.Bundle;

/**
 * 班级动态
 */
public class ClassDynamicActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_dynamic_activity);
		initView();
		initData();
		initEvents();
	}

	@Override
	protected void initEvents() {
		super.initEvents();
	}

	private void initData() {
		title_tv.setText("班级动态");
	}

	@Override
	public void initView() {
		super.initView();
	}
}
