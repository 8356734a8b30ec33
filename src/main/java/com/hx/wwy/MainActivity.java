/*
 * Test screen with three image buttons: one logs out and returns to login, one opens
 * IdentificationActivity, and the third has a listener but no matching case. Replies that reach
 * onRequstComplete are parsed as an area list and printed to standard output.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.hx.wwy.bean.Area;
import com.hx.wwy.bean.AreaBean;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.service.ChatLoginService;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener,HttpRequestAsyncTaskListener{
	
	private ImageView test_bt;	
	private ImageView test_iv;
	private ImageView test_iv22;
	private AreaBean areaBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		test_bt = (ImageView) findViewById(R.id.test_bt);
		test_iv = (ImageView) findViewById(R.id.test_iv);
		test_iv22 = (ImageView) findViewById(R.id.test_iv22);
		
		test_bt.setOnClickListener(this);
		test_iv.setOnClickListener(this);
		test_iv22.setOnClickListener(this);
		
		Log.i("MainActivity", "MainActivityMainActivityMainActivityMainActivityMainActivity");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test_iv:
			// Logout runs first, then the open activities are finished, and only then is
			// LoginActivity started.
			CCApplication.getInstance().logout();
			CCApplication.getInstance().finishAllActivity();
			newActivity(LoginActivity.class, null);
			break;
		case R.id.test_iv22:
			newActivity(IdentificationActivity.class, null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 登录服务端聊天模块
	 */
	public void LoginEmob(){
		//启动登陆服务
		Intent intent = new Intent(this, ChatLoginService.class);
		startService(intent);
	}

	@Override
	public void onRequstComplete(String result) {
		areaBean = JsonUtils.fromJson(result,AreaBean.class);
		List<Area> msgs = null;
		// Only result code 100 yields a list. Any other code shows resultInfo and leaves msgs
		// null, so nothing is printed.
		if(areaBean.getResultCode() != 100) {
			DataUtil.getToast(areaBean.getResultInfo());
		} else {
			msgs = areaBean.getAreaList();
		}
		if (msgs != null) {
			System.out.println(msgs);
		}
	}

	@Override
	public void onRequstCancelled() {
		
	}
}
