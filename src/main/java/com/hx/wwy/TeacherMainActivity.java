/*
 * Teacher home screen: it reuses HomeActivity with its own layout and maps each home button to the
 * screen it opens. Publishing homework first posts the user, session and client IDs to
 * /getClassesListForUser. Only when that call succeeds does it build the extras for
 * PublishHomeWorkActivity from today's date, the matching class in the cached member info and the
 * returned class list.
 */
package com.hx.wwy;

import android.os.Bundle;
import android.view.View;

import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.bean.ClassesResult;
import com.hx.wwy.bean.UserClassesListResult;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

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
		case R.id.home_community_btn:
			newActivity(CommunityMainActivity.class, null);
			break;
		case R.id.home_messages_btn:
			newActivity(MessagesActivity.class, null);
			break;
		case R.id.home_chat_btn:
			newActivity(ChatHistoryActivity.class, null);
			break;
		case R.id.home_choose_contact_btn:
			// Opened for a result with request code 0 and an empty bundle.
			newActivityForResult(ChooseContactActivity.class, 0, new Bundle());
			break;
		case R.id.home_test_page_btn:
			newActivity(MainActivity.class, null);
			break;
		case R.id.home_notice_btn:
			newActivity(TeacherNoticeActivity.class, null);
			break;
		case R.id.home_homework_btn:
			newActivity(HomeWorkActivity.class, null);
			break;
		case R.id.home_publish_homework_btn:
			openPublishHomework();
			break;
		case R.id.home_homework_calendar_btn:
			Bundle calendar = new Bundle();
			// The calendar is opened for the teacher's current class.
			calendar.putString("myclassId", getTeacherClassId());
			newActivity(CalenderActivity.class, calendar);
			break;
		case R.id.home_class_dynamic_btn:
			newActivity(ClassDynamicActivity.class, null);
			break;
		case R.id.home_publish_dynamic_btn:
			newActivity(PublishClassdynamicActivity.class, null);
			break;
		default:
			break;
		}
	}

	/**
	 * 发布作业：先取老师可发布的班级，再以今天、老师的班级与班级列表打开发布页
	 */
	private void openPublishHomework() {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("clientId", clientId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new JsonPostTask(json, new RequestListener() {
			@Override
			public void onRequstComplete(String result) {
				UserClassesListResult classes = JsonUtil.fromJson(result, UserClassesListResult.class);
				// Any result code other than 100 shows the server's resultInfo, and the publish
				// screen is not opened.
				if (classes.getResultCode() != 100) {
					ToastUtil.show(classes.getResultInfo());
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("titleType", HomeWorkActivity.ADDHOMEWORK);
				// Full weekday name followed by yyyy-MM-dd, formatted in the Chinese locale.
				bundle.putString("todayDate", new SimpleDateFormat("EEEE yyyy-MM-dd", Locale.CHINA).format(new Date()));
				// If no cached class matches, myclassId, gradeId and gradeName are simply left
				// out. gradeName joins the two names with no space, so "Grade 3" and "Class 2"
				// give "Grade 3Class 2".
				for (ClassesResult c : CCApplication.getInstance().getMemberInfo().getClassesList()) {
					if (c.getClassesId().equals(getTeacherClassId())) {
						bundle.putString("myclassId", c.getClassesId());
						bundle.putString("gradeId", c.getGradeId());
						bundle.putString("gradeName", c.getGradeName() + c.getClassesName());
					}
				}
				// The whole server result travels to the next screen as a Serializable extra.
				bundle.putSerializable("mUserClassesListResult", classes);
				newActivity(PublishHomeWorkActivity.class, bundle);
			}

			// Cancellation does nothing, so the tap then has no visible effect.
			@Override
			public void onRequstCancelled() {
			}
		}, this).execute("/getClassesListForUser");
	}
}
