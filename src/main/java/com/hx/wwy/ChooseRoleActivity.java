/*
 * Registration role picker: the teacher image opens TeacherRegisterActicity, and the parents image
 * turns off the add-child flag on CCApplication and then opens ParentsRegisterActivity. The title
 * is set to the register string after the views are found.
 */
package com.hx.wwy;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * 选择登录的角色
 */
public class ChooseRoleActivity extends BaseActivity implements View.OnClickListener {
	private ImageView choose_role_parents, choose_role_teacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chooserole_activity);
		initView();
		initData();
		initEvents();
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		choose_role_teacher.setOnClickListener(this);
		choose_role_parents.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		super.initView();
		choose_role_parents = (ImageView) findViewById(R.id.choose_role_parents);
		choose_role_teacher = (ImageView) findViewById(R.id.choose_role_teacher);
	}

	private void initData() {
		title_tv.setText(R.string.title_register);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.choose_role_teacher:
			newActivity(TeacherRegisterActicity.class, null);
			break;
		case R.id.choose_role_parents:
			// The flag is reset before opening the parents form, so that form starts with
			// add-child off.
			CCApplication.getInstance().setAddChild(false);
			newActivity(ParentsRegisterActivity.class, null);
			break;

		default:
			break;
		}
	}
}
