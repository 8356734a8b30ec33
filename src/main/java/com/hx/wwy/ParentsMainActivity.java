/*
 * Parent home screen: HomeActivity does the loading, and this class maps each entry button to its
 * screen.
 */
package com.hx.wwy;

import android.os.Bundle;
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
		case R.id.home_more_btn:
			Bundle bundle = new Bundle();
			// The next screen receives the current child's student record, looked up by
			// getChildId.
			bundle.putSerializable("child", CCApplication.getInstance().getMemberInfo().getStudentById(getChildId()));
			newActivity(ParentsMoreActivity.class, bundle);
			break;
		case R.id.home_education_btn:
			newActivity(EducationMainActivity.class, null);
			break;
		case R.id.home_articles_btn:
			newActivity(EducationActivity.class, null);
			break;
		case R.id.home_measurement_btn:
			newActivity(MeasurementActivity.class, null);
			break;
		case R.id.home_my_test_btn:
			Bundle current = new Bundle();
			// This entry and the growth-record entry pass only the current child's ID, as
			// "studentId".
			current.putString("studentId", getChildId());
			newActivity(MyTestActivity.class, current);
			break;
		case R.id.home_growup_record_btn:
			Bundle child = new Bundle();
			child.putString("studentId", getChildId());
			newActivity(PublishGrowupRecordActivity.class, child);
			break;
		case R.id.home_homework_btn:
			newActivity(HomeWorkActivity.class, null);
			break;
		case R.id.home_chat_btn:
			newActivity(ChatHistoryActivity.class, null);
			break;
		case R.id.home_messages_btn:
			newActivity(MessagesActivity.class, null);
			break;
		case R.id.home_community_btn:
			newActivity(CommunityMainActivity.class, null);
			break;
		// Children of main_entries with no case here do nothing.
		default:
			break;
		}
	}
}
