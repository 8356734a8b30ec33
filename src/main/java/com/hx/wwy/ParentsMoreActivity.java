/*
 * Parent menu that links to the class notices and to the parent's own page, and shows a dot while
 * unread messages are flagged. The child passed in the launching intent supplies the class id for
 * the notices screen. That screen clears the unread flag on resume, so the dot is hidden on
 * return.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.wwy.bean.StudentResult;
import com.hx.wwy.util.PreferenceUtils;

/**
 * 
 * @ClassName ParentsMoreActivity
 * @description 家长更多功能模块
 * 
 */
public class ParentsMoreActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView parent_more_notice_tv;
	private TextView parents_more_mine;
	/**
	 * Child read from the intent extra "child" in initData; only its class id is used.
	 */
	private StudentResult child;
	/**
	 * 未读消息
	 */
	private ImageView unread_more_notice_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parents_more_activity);
		initView();
		initData();
		initEvents();
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		parent_more_notice_tv.setOnClickListener(this);
		parents_more_mine.setOnClickListener(this);
	}

	private void initData() {
		child = (StudentResult) getIntent().getExtras().getSerializable("child");
	}

	@Override
	public void initView() {
		super.initView();
		parent_more_notice_tv = (TextView) findViewById(R.id.parent_more_notice_tv);
		parents_more_mine = (TextView) findViewById(R.id.parents_more_mine);
		unread_more_notice_iv = (ImageView) findViewById(R.id.unread_more_notice_iv);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The stored flag is a boolean checked on every resume; INVISIBLE keeps the dot's space in
		// the layout.
		if (PreferenceUtils.getInstance(this).getMessageCount()) {
			unread_more_notice_iv.setVisibility(View.VISIBLE);
		} else {
			unread_more_notice_iv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.parent_more_notice_tv:
			Intent intent = new Intent(ParentsMoreActivity.this, ParentsNoticeActivity.class);
			// The notices screen reads this as a string extra named classId and sends it with
			// every page request.
			intent.putExtra("classId", child.getClassesId());
			startActivity(intent);
			break;
		case R.id.parents_more_mine:
			newActivity(ParentsMineActivity.class, null);
			break;
		default:
			break;
		}
	}
}
