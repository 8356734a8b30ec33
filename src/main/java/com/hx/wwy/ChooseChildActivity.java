/*
 * After login, lists the member's students held by CCApplication so one can be picked. Pressing
 * the login button stores the selected student's ids in preferences and opens ParentsMainActivity.
 * Pressing back sets CCApplication.isLogout to true, and goHome sets it back to false.
 */
package com.hx.wwy;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.hx.wwy.adapter.ChoiceChileAdapter;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.PreferenceUtils;

/**
 * 选择登录的孩子
 */
public class ChooseChildActivity extends BaseActivity implements
		View.OnClickListener {

	private Button choicechile_btn_login;
	private ListView choicechile_title_lv;
	private ChoiceChileAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_choicechile);
		initView();
		initData();
		initEvents();
	}

	@Override
	protected void initView() {
		choicechile_btn_login = (Button) findViewById(R.id.choicechile_btn_login);
		choicechile_title_lv = (ListView) findViewById(R.id.choicechile_title_lv);
	}

	private void initData() {
		// The adapter holds the student list, and its getSelect index picks the entry that goHome
		// stores.
		adapter = new ChoiceChileAdapter(this, CCApplication.getInstance().getMemberInfo()
				.getStudentList());
		choicechile_title_lv.setAdapter(adapter);

	}

	@Override
	protected void initEvents() {
		choicechile_btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choicechile_btn_login:
			goHome();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The flag is set before the default key handling runs, which closes the screen on back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CCApplication.isLogout = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goHome() {
		// Saves the user id, the selected student's id, "0", the session id and the photo; if
		// commitUser returns false only a toast is shown and the steps below still run.
		if (!PreferenceUtils.getInstance(this).commitUser(
				CCApplication.getInstance().getMemberInfo().getUserId(),
				CCApplication.getInstance().getMemberInfo().getStudentList().get(adapter.getSelect())
						.getStudentId(), "0",
				CCApplication.getInstance().getMemberInfo().getSessionId(),
				CCApplication.getInstance().getMemberInfo().getPhoto()))
			DataUtil.getToast("\u672c\u5730\u5316\u7528\u6237\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u5b58\u50a8\u7a7a\u95f4\u662f\u5426\u5df2\u6ee1\uff01 ");

		// Grade id and class id come from the same selected index as the student id above, so all
		// three stored values describe one student.
		PreferenceUtils.getInstance(this).saveChooseGradeId(
				CCApplication.getInstance().getMemberInfo().getStudentList().get(adapter.getSelect())
						.getGradeId());
		PreferenceUtils.getInstance(this).setChooseChildClassId(
				CCApplication.getInstance().getMemberInfo().getStudentList().get(adapter.getSelect())
						.getClassesId());
		CCApplication.isLogout = false;
		// Opens the parents home with no bundle; this screen is not finished here.
		newActivity(ParentsMainActivity.class, null);
	}
}
