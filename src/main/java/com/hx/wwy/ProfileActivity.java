/*
 * Reuses the parent identification screen under its own title, and defaults roleCode to "1" when
 * the screen is opened with no extras at all.
 */
package com.hx.wwy;

import android.os.Bundle;

/**
 * 完善资料：未认证的家长填写孩子所在的学校、年级、班级与关系（即家长认证），
 * 成功后以RESULT_OK返回，打开它的界面据此重新获取用户信息
 */
public class ProfileActivity extends ParentsIdentificationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getExtras() == null) {
			Bundle extras = new Bundle();
			extras.putString("roleCode", "1");
			getIntent().putExtras(extras);
		}
		super.onCreate(savedInstanceState);
		titleText.setText("完善资料");
	}
}
