/*
 * Robolectric tests of the login screen. A teacher and a one-child parent must reach their home
 * screens, with server data shown or stored. A wrong password and an empty phone must be refused.
 * The offline notice must appear when the chat manager reports a connection conflict while the
 * login screen is open.
 */
package com.hx.wwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.hx.wwy.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTestCase {

	@Test
	public void teacherReachesHomeWithNameAndSchool() throws Exception {
		final Activity home = login("13800000001", "123456", TeacherMainActivity.class);
		// The name is filled in after the home screen opens, so the test waits for it, then checks
		// the school at once.
		waitFor(() -> "王老师".equals(text(home, R.id.main_name_tv)));
		assertEquals("天河实验小学", text(home, R.id.main_school_tv));
	}

	@Test
	public void parentWithOneChildReachesHomeWithChildStored() throws Exception {
		Activity home = login("13900000001", "123456", ParentsMainActivity.class);
		// With one child no chooser appears, so the login itself must have stored that child's id,
		// class and grade in preferences.
		PreferenceUtils prefs = PreferenceUtils.getInstance(home);
		assertEquals("st1", prefs.getChildId());
		assertEquals("c1", prefs.getChooseChildClassId());
		assertEquals("g1", prefs.getChooseGradeId());
	}

	@Test
	public void wrongPasswordClearsFieldAndShowsServerMessage() throws Exception {
		final LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_name_et, "13800000001");
		type(login, R.id.login_pwd_et, "wrong1");
		click(login, R.id.login_button);
		final EditText pwd = (EditText) login.findViewById(R.id.login_pwd_et);
		// The cleared password field is the sign that the refusal has been handled. Only then are
		// the toast and the absence of a started activity checked.
		waitFor(() -> pwd.getText().length() == 0);
		assertEquals("用户名或密码错误", toast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void conflictReachingTheOpenLoginScreenShowsItsNotice() throws Exception {
		// setup runs the lifecycle through resume, so the screen is open when the conflict
		// arrives.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		EMChatManager.getInstance().connectionConflict(); // the account signed in on another device
		login.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // singleTask: the open screen gets it
		// The redelivered intent must make the open login screen show an alert titled with the
		// offline notice.
		assertEquals("下线通知", shadowOf(alert()).getTitle().toString());
	}

	@Test
	public void emptyPhoneIsRefusedWithoutRequest() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// Only the password is typed. Login must be refused locally with a toast and start
		// nothing.
		type(login, R.id.login_pwd_et, "123456");
		click(login, R.id.login_button);
		assertEquals("请输入手机号码", toast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
