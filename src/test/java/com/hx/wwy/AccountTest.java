/*
 * Drives whole account journeys through the app's screens with the AppTestCase helpers. The tests
 * check toasts, dialogs, the next screen started and the stored preferences. The private helpers
 * below build up the common steps: picking a role from the login screen, asking for an SMS code
 * and reading it back from target/server.log, filling a registration form, and logging out with
 * its checks. Each registering test uses its own phone number. askCode, smsCode and newTeacher are
 * package-visible so other tests can reuse them.
 */
package com.hx.wwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.hx.wwy.bean.Contact;
import com.hx.wwy.util.PreferenceUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Accounts: registering, quick login, passwords, logging out, the version check and an expired session. */
public class AccountTest extends AppTestCase {

	@Test
	public void parentRegistersThroughAreaSchoolAndChildThenLogsIn() throws Exception {
		// Province, city and district are picked by position, so these steps depend on the order
		// in which the rows are listed.
		Activity province = pick(parentRegister(), R.id.regist_choose_listview, 1, RegisterChooseAreasActivity.class); // 湖北省
		Activity city = pick(province, R.id.regist_choose_listview, 0, RegisterChooseAreasActivity.class); // 武汉市
		// Picking a district opens no screen of its own; the school screen is then awaited as
		// started from the city screen.
		pick(city, R.id.regist_choose_listview, 0, null); // 武昌区: its schools
		Activity input = pick(next(city, RegisterChooseSchoolActivity.class), R.id.regist_choose_listview, 0, InputStudentActivity.class);
		type(input, R.id.input_student_name_et, "周小文");
		click(input, R.id.input_student_name_bt);
		Activity main = pick(next(input, RegisterChooseStudentActivity.class), R.id.register_choose_student_lv, 0,
				ParentsRegisterMainActicity.class);
		type(main, R.id.forget_pwd_phone_et, "13700030011");
		type(main, R.id.forget_pwd_name_et, "周家长");
		// The clear icon must empty only the phone field; the next two asserts check that the name
		// field is left as it was.
		click(main, R.id.fogetpassworld_delete_phoneNumber_icon);
		assertEquals("", text(main, R.id.forget_pwd_phone_et));
		assertEquals("周家长", text(main, R.id.forget_pwd_name_et));
		type(main, R.id.forget_pwd_phone_et, "13700030011");
		// The confirmation differs from the password, so the form refuses with the mismatch toast
		// checked below.
		typePasswords(main, "123456", "abc123", "abc124");
		click(main, R.id.forget_pwd_button);
		assertEquals("密码输入不一致", toast());
		// register then sends the same form again, asking for a fresh code and typing matching
		// passwords.
		Activity invitee = register(main, "13700030011", "abc123");
		type(invitee, R.id.invite_edt, "13800000001");
		click(invitee, R.id.ok_btn);
		// With an inviter's phone entered, the flow ends on the login screen with the success
		// toast.
		next(invitee, LoginActivity.class);
		assertEquals("注册成功", toast());
		Activity home = login("13700030011", "abc123", ParentsMainActivity.class);
		// The one child picked during registration becomes the stored child id.
		assertEquals("st5", PreferenceUtils.getInstance(home).getChildId());
		// The name is polled with waitFor rather than read at once.
		waitFor(() -> "周家长".equals(text(home, R.id.main_name_tv)));
	}

	@Test
	public void teacherRegistersAfterWrongCodeThenLogsIn() throws Exception {
		Activity reg = next(role(R.id.choose_role_teacher), TeacherRegisterActicity.class);
		askCode(reg, "13700030012");
		// A wrong code gets a server-side refusal, so its toast is awaited rather than read at
		// once.
		typePasswords(reg, "wrong", "tea123", "tea123");
		click(reg, R.id.forget_pwd_button);
		waitFor(() -> "验证码错误或已失效".equals(toast()));
		// noinvitee_btn skips the inviter and still ends on the login screen.
		go(register(reg, "13700030012", "tea123"), R.id.noinvitee_btn, LoginActivity.class);
		login("13700030012", "tea123", TeacherMainActivity.class);
	}

	@Test
	public void quickLoginWithSmsCodeReachesHome() throws Exception {
		Activity quick = go(start(LoginActivity.class), R.id.noaccount_login_btn, NoAccountLoginActicity.class);
		type(quick, R.id.forget_pwd_phone_et, "13800000001");
		click(quick, R.id.forget_pwd_button);
		// The missing code is reported without waiting, so the toast is read straight away.
		assertEquals("请输入验证码", toast());
		askCode(quick, "13800000001");
		// The code is read back from the server log.
		type(quick, R.id.forget_pwd_verification_et, smsCode("13800000001"));
		click(quick, R.id.forget_pwd_button);
		Activity home = next(quick, TeacherMainActivity.class);
		waitFor(() -> "王老师".equals(text(home, R.id.main_name_tv)));
	}

	@Test
	public void forgottenPasswordIsReplacedBySmsCode() throws Exception {
		// The account is made through the app first, so its old password is known.
		newTeacher("13700030013", "old123");
		Activity forget = go(start(LoginActivity.class), R.id.forget_tv, ForgetPasswordActicity.class);
		askCode(forget, "13700030013");
		typePasswords(forget, smsCode("13700030013"), "new123", "new123");
		click(forget, R.id.forget_pwd_button);
		waitFor(forget::isFinishing);
		assertEquals("密码修改成功", toast());
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_name_et, "13700030013");
		type(login, R.id.login_pwd_et, "old123");
		click(login, R.id.login_button);
		// The old password must now fail before the new one is used to log in.
		waitFor(() -> "用户名或密码错误".equals(toast()));
		login("13700030013", "new123", TeacherMainActivity.class);
	}

	@Test
	public void passwordIsChangedFromMineScreen() throws Exception {
		newTeacher("13700030014", "old123");
		Activity mine = go(login("13700030014", "old123", TeacherMainActivity.class), R.id.home_mine_btn, TeacherMineActivity.class);
		Activity modify = go(mine, R.id.teacher_mine_password_rl, ModifyPasswordActivity.class);
		// The first attempt uses a wrong old password; after the refusal only the old-password
		// field is retyped, and the new ones keep their text.
		type(modify, R.id.modify_oldpwd_pwd_et, "bad123");
		type(modify, R.id.modify_pwd_pwd_et, "new123");
		type(modify, R.id.modify_pwd_again_et, "new123");
		click(modify, R.id.modify_pwd_button);
		waitFor(() -> "原密码错误".equals(toast()));
		type(modify, R.id.modify_oldpwd_pwd_et, "old123");
		click(modify, R.id.modify_pwd_button);
		waitFor(modify::isFinishing);
		assertEquals("密码修改成功", toast());
		login("13700030014", "new123", TeacherMainActivity.class);
	}

	/** The second child comes through the Mine screen's add-child chain. */
	@Test
	public void parentWithTwoChildrenGetsChooseChildActivityAndPicksOne() throws Exception {
		Activity reg = parentRegister();
		// Registering by student code skips the area and school lists.
		type(reg, R.id.student_code_et, "G420106002");
		click(reg, R.id.student_code_bt);
		Activity main = pick(next(reg, RegisterChooseStudentActivity.class), R.id.register_choose_student_lv, 0,
				ParentsRegisterMainActicity.class);
		type(main, R.id.forget_pwd_name_et, "吴家长");
		go(register(main, "13700030015", "wu1234"), R.id.noinvitee_btn, LoginActivity.class);
		Activity home = login("13700030015", "wu1234", ParentsMainActivity.class);
		Activity mine = go(go(home, R.id.home_more_btn, ParentsMoreActivity.class), R.id.parents_more_mine, ParentsMineActivity.class);
		Activity add = go(mine, R.id.teacher_mine_addchild, ParentsRegisterActivity.class);
		type(add, R.id.student_school_et, "武昌");
		click(add, R.id.student_school_bt);
		Activity found = next(add, RegisterChooseSchoolActivity.class);
		type(found, R.id.student_school_q_act, "武昌"); // searched again from the schools found
		click(found, R.id.student_school_iv);
		Activity school = next(found, RegisterChooseSchoolActivity.class);
		Activity input = pick(school, R.id.regist_choose_listview, 0, InputStudentActivity.class);
		type(input, R.id.input_student_name_et, "小");
		click(input, R.id.input_student_name_bt);
		Activity choose = next(input, RegisterChooseStudentActivity.class);
		pick(choose, R.id.register_choose_student_lv, 1, null); // 吴小武, this parent's own child
		assertEquals("该学生已被注册，请联系客服。", toast());
		pick(choose, R.id.register_choose_student_lv, 2, null); // 郑小华
		// Confirming the dialog finishes the chooser, which the next line waits for.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(choose::isFinishing);
		// back is called for each screen of the add-child chain in turn, from the chooser down to
		// the Mine screen, whose child list must then hold two rows.
		for (Activity[] pair : new Activity[][] { { choose, input }, { input, school }, { school, found }, { found, add }, { add, mine } }) {
			back(pair[1], pair[0]);
		}
		assertEquals(2, list(mine, R.id.parents_mine_childlist).getCount());
		logOut(mine);
		// With two children, login stops at the child chooser instead of the parent home.
		Activity chooser = login("13700030015", "wu1234", ChooseChildActivity.class);
		ListView children = list(chooser, R.id.choicechile_title_lv);
		// Clicks the second child's row through its own view; the login button then uses that
		// pick, checked by the stored child id.
		children.getAdapter().getView(1, null, children).performClick();
		click(chooser, R.id.choicechile_btn_login);
		next(chooser, ParentsMainActivity.class);
		assertEquals("st7", PreferenceUtils.getInstance(chooser).getChildId());
	}

	@Test
	public void teacherChecksVersionOpensHelpAndAboutThenLogsOut() throws Exception {
		Activity home = login("13800000001", "123456", TeacherMainActivity.class);
		go(home, R.id.home_choose_contact_btn, ChooseContactActivity.class);
		// Opening contacts fills the local contact table, which logOut later expects to be empty.
		waitFor(() -> contacts(home) > 0);
		Activity mine = go(home, R.id.home_mine_btn, TeacherMineActivity.class);
		Activity setting = go(mine, R.id.teacher_mine_set_rl, SettingActivity.class);
		click(setting, R.id.myset_update);
		waitFor(() -> "当前已是最新版本".equals(toast()));
		// Setting the installed versionCode to 0 makes the second check find a newer version and
		// offer it.
		shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName()).versionCode = 0;
		click(setting, R.id.myset_update);
		AlertDialog offer = alert();
		assertEquals("发现新版本，修复了一些问题", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the positive button before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://school-portal.example/app/download/wwy.apk", shadowOf(setting).getNextStartedActivity().getDataString());
		// The Help and About pages are fetched from the url extra each screen was started with.
		assertTrue(http(go(setting, R.id.myset_use_help, BaseWebviewActivity.class).getIntent().getStringExtra("url"), null).contains("使用帮助"));
		assertTrue(http(go(setting, R.id.myset_about, BaseWebviewActivity.class).getIntent().getStringExtra("url"), null).contains("当前版本：1"));
		logOut(mine);
	}

	@Test
	public void expiredSessionShowsMessageAndReturnsToLogin() throws Exception {
		Activity home = login("13800000001", "123456", TeacherMainActivity.class);
		waitFor(() -> "王老师".equals(text(home, R.id.main_name_tv))); // the home's own request answered: only the contacts' meets the new session
		// Logging the same account in with another client id makes the home screen's session
		// stale, so the next request is refused.
		http("/login", "{\"loginName\":\"13800000001\",\"password\":\"MTIzNDU2\",\"clientId\":\"another\"}"); // the same account on another device
		go(home, R.id.home_choose_contact_btn, ChooseContactActivity.class);
		waitFor(() -> "登录已失效，请重新登录".equals(toast()));
		// The app itself starts the login screen and clears the stored session id.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", PreferenceUtils.getInstance(home).getSessionId());
	}

	/** The login screen's register link, then a role. */
	private static Activity role(int role) throws Exception {
		Activity choose = go(start(LoginActivity.class), R.id.register_tv, ChooseRoleActivity.class);
		click(choose, role);
		return choose;
	}

	/** The parent's registration screen once it shows the provinces (a search sent before would get their answer). */
	private static Activity parentRegister() throws Exception {
		Activity reg = next(role(R.id.choose_role_parents), ParentsRegisterActivity.class);
		// Two rows is the province count the first pick relies on.
		waitFor(() -> list(reg, R.id.regist_choose_listview).getCount() == 2);
		return reg;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Taps a row of a list; returns the screen it opens, when one is named. */
	private static Activity pick(Activity a, int listId, int position, Class<? extends Activity> opens) throws Exception {
		ListView lv = list(a, listId);
		// Builds a fresh row view for the position and clicks it through the list, so the
		// activity's item listener runs as for a tap, with the position passed as the id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		// Pass null when the tap changes the current screen rather than opening one.
		return opens == null ? null : next(a, opens);
	}


	private static int contacts(Activity a) throws Exception {
		// Reads the app's local database directly, so it counts what the app stored on the device.
		return DbUtils.create(a).findAll(Selector.from(Contact.class)).size();
	}

	static void askCode(Activity a, String phone) throws Exception {
		type(a, R.id.forget_pwd_phone_et, phone);
		click(a, R.id.forget_pwd_verification_iv);
		// Waiting for the sent toast means the code is in the server log before smsCode reads it.
		waitFor(() -> "验证码已发送至您手机".equals(toast()));
	}

	/**
	 * The forget_pwd ids are shared by the registration, quick-login and forgotten-password forms,
	 * so one helper fills them all.
	 */
	private static void typePasswords(Activity a, String code, String pwd, String again) {
		type(a, R.id.forget_pwd_verification_et, code);
		type(a, R.id.forget_pwd_pwd_et, pwd);
		type(a, R.id.forget_pwd_again_et, again);
	}

	/** Fills a registration form with the phone, its SMS code and the password twice; returns the inviter screen. */
	private static Activity register(Activity reg, String phone, String pwd) throws Exception {
		askCode(reg, phone);
		typePasswords(reg, smsCode(phone), pwd, pwd);
		click(reg, R.id.forget_pwd_button);
		return next(reg, RegisterInviteeActivity.class);
	}

	/** A teacher registered through the app, without an inviter. */
	static void newTeacher(String phone, String pwd) throws Exception {
		newTeacher(phone, pwd, null);
	}

	/** A teacher registered through the app, naming the inviter's phone (null: none). */
	static void newTeacher(String phone, String pwd, String inviter) throws Exception {
		Activity invitee = register(next(role(R.id.choose_role_teacher), TeacherRegisterActicity.class), phone, pwd);
		if (inviter != null) {
			type(invitee, R.id.invite_edt, inviter);
		}
		// Whether or not an inviter is given, the flow ends on the login screen.
		go(invitee, inviter == null ? R.id.noinvitee_btn : R.id.ok_btn, LoginActivity.class);
	}

	/** Logs out from a Mine screen: login shows, contacts and preferences are gone, the server ends the session. */
	private static void logOut(Activity mine) throws Exception {
		// Both ids are read before logout clears the preferences, so the old session can still be
		// tried against the server afterwards.
		String user = PreferenceUtils.getInstance(mine).getUserId(), session = PreferenceUtils.getInstance(mine).getSessionId();
		click(mine, R.id.teacher_my_information_exit_btn);
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(mine, LoginActivity.class);
		assertEquals(0, contacts(mine));
		assertEquals("", PreferenceUtils.getInstance(mine).getUserId());
		// Polls a detail request with the old session until the server's reply contains -222.
		waitFor(() -> http("/getUserDetail", "{\"userId\":\"" + user + "\",\"sessionId\":\"" + session + "\"}").contains("-222"));
	}

	/** The code the server sent to the phone, read from its log. */
	static String smsCode(String phone) throws Exception {
		String log = Files.readString(Paths.get("target/server.log"));
		String mark = "SMS code for " + phone + ": ";
		assertTrue(mark, log.contains(mark));
		// lastIndexOf takes the newest code for the phone, since earlier requests leave older
		// codes in the log; the code is the six characters after the marker.
		int i = log.lastIndexOf(mark) + mark.length();
		return log.substring(i, i + 6);
	}

}
