package com.hx.wwy;

import android.os.Bundle;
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
		case R.id.home_mine_btn:
			newActivity(TeacherMineActivity.class, null);
			break;
		case R.id.home_messages_btn:
			newActivity(MessagesActivity.class, null);
			break;
		case R.id.home_chat_btn:
			newActivity(ChatHistoryActivity.class, null);
			break;
		case R.id.home_choose_contact_btn:
			newActivityForResult(ChooseContactActivity.class, 0, new Bundle());
			break;
		case R.id.home_test_page_btn:
			newActivity(MainActivity.class, null);
			break;
		default:
			break;
		}
	}
}
