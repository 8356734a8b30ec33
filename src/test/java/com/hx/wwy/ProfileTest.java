/*
 * Walks the account flows end to end: binding a child by grade and class, completing a new
 * parent's profile from the community screen, changing the relation, choosing area and school, the
 * personal pages with photo uploads, and the teacher identification form. Chooser screens go
 * through choose(), which opens the next screen, waits for a row, taps it, waits for the chooser
 * to finish and hands its result back. Tests switch accounts by logging in again, and they read
 * the server's state afresh from getMemberInfo() after that login.
 */
package com.hx.wwy;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.AdapterView;

import com.hx.wwy.bean.School;
import com.hx.wwy.bean.StudentResult;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Identification, the area, school and relation choosers, personal info. */
// The teacher is the only account not yet a certified parent: the authentication runs before the bind.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileTest extends AppTestCase {

	static final String TEACHER = "13800000001", PARENT = "13900000001";
	/**
	 * The list id shared by the grade, class, relation and area chooser screens.
	 */
	static final int LIST = R.id.identification_choose_listview;


	/**
	 * Reads each row's text for every position up to the adapter's count. An adapter with no rows
	 * gives an empty list.
	 */
	static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(row(list, i, R.id.choose_area_list_item_tv));
		}
		return out;
	}

	/** Waits for the row in the screen's list and taps it. */
	static void pick(Activity a, int listId, String row) throws Exception {
		// The rows are read again after the wait, and indexOf takes the first matching row. Its
		// index is passed as both the position and the id.
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		waitFor(() -> rows(list).contains(row));
		int i = rows(list).indexOf(row);
		list.performItemClick(null, i, i);
	}

	static void choose(Activity from, Class<? extends Activity> chooser, int listId, String row) throws Exception {
		Activity c = next(from, chooser);
		pick(c, listId, row);
		// The chooser must finish by itself after the tap before its result is handed back.
		waitFor(c::isFinishing);
		back(from, c);
	}

	static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(toast()));
	}

	static Activity teacher() throws Exception {
		return login(TEACHER, "123456", TeacherMainActivity.class);
	}

	static Activity parent() throws Exception {
		return login(PARENT, "123456", ParentsMainActivity.class);
	}

	/**
	 * Logs the teacher in again so the member info reflects the server's current children, then
	 * collects their names.
	 */
	static List<String> childrenAtLogin() throws Exception {
		teacher();
		List<String> names = new ArrayList<String>();
		for (StudentResult st : CCApplication.getInstance().getMemberInfo().getStudentList()) {
			names.add(st.getStudentName());
		}
		return names;
	}

	@Test
	public void authenticationByGradeAndClassBindsTheChild() throws Exception {
		teacher();
		School school = new School();
		school.setSchoolId("s1");
		school.setSchoolName("天河实验小学");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), InputStudentActivity.class).putExtra("mSchool", school);
		Activity input = Robolectric.buildActivity(InputStudentActivity.class, i).setup().get();
		type(input, R.id.input_student_name_et, "周小新");
		click(input, R.id.input_student_name_bt);
		Activity notFound = next(input, RegisterChooseStudentActivity.class);
		click(notFound, R.id.notfind_student_ll);
		Activity a = next(notFound, ChooseGradeandClassActivity.class);
		// Choosing the class before the grade is refused with a toast.
		click(a, R.id.rel_inclass);
		assertEquals("请先选择年级！", toast());
		click(a, R.id.rel_ingrade);
		choose(a, ChooseGradeorClassActivity.class, LIST, "一年级");
		click(a, R.id.rel_inclass);
		choose(a, ChooseGradeorClassActivity.class, LIST, "2班");
		click(a, R.id.next);
		Activity auth = next(a, ParentsAuthenticateActicity.class);
		// The authentication screen shows the grade and class joined with no space.
		assertEquals("一年级2班", text(auth, R.id.register_parents_activity_class));
		type(auth, R.id.forget_pwd_name_et, "王老师");
		click(auth, R.id.choose_relationType_linear);
		choose(auth, IdentficationChooseRelationActivity.class, LIST, "妈妈");
		click(auth, R.id.forget_pwd_button);
		waitFor(auth::isFinishing);
		assertEquals("认证成功！", toast());
		// The bound child must appear in a fresh login's student list.
		assertTrue(childrenAtLogin().contains("周小新"));
	}

	/** The parent not yet certified: 社区's 发帖 → 宝贝集市 offers 马上去完善, which opens the profile form. */
	@Test
	public void newParentCompletesProfileFromCommunityByHeadTeacherPhone() throws Exception {
		Activity home = login("13900000003", "123456", ParentsMainActivity.class);
		click(home, R.id.home_community_btn);
		Activity forum = next(home, CommunityMainActivity.class);
		click(forum, R.id.identification_submit);
		// The post button opens a popup whose market button raises a dialog. The dialog's negative
		// button is the one that leads to the profile form.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_treasure).performClick();
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Activity form = next(forum, ProfileActivity.class);
		// A phone bound to no class gives a toast and leaves the form usable. The teacher's phone
		// then fills in the class and the school.
		type(form, R.id.parents_identification_teacherphone_et, "13700000000");
		click(form, R.id.parents_identification_teacherphone_bt);
		waitToast("您输入的手机号码暂未绑定班级，您可以继续输入其它信息");
		type(form, R.id.parents_identification_teacherphone_et, TEACHER);
		click(form, R.id.parents_identification_teacherphone_bt);
		waitFor(() -> "1班".equals(text(form, R.id.parents_identification_class_text)));
		assertEquals("天河实验小学", text(form, R.id.parents_identification_school_tv));
		type(form, R.id.parents_identification_parents_name_et, "张家长");
		click(form, R.id.parents_identification_relationType_rl);
		choose(form, IdentficationChooseRelationActivity.class, LIST, "爸爸");
		click(form, R.id.ok_btn);
		// An empty student name is refused with a toast, and a student already bound to another
		// parent raises an alert.
		assertEquals("请填写学生姓名", toast());
		type(form, R.id.parents_identification_student_name_et, "李小明");
		click(form, R.id.ok_btn);
		assertEquals("该学生已被其他家长绑定，请联系客服", shadowOf(alert()).getMessage().toString());
		type(form, R.id.parents_identification_student_name_et, "吴小天");
		click(form, R.id.ok_btn);
		waitFor(form::isFinishing);
		// Success finishes the form with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Activity again = login("13900000003", "123456", ParentsMainActivity.class);
		click(again, R.id.home_more_btn);
		Activity more = next(again, ParentsMoreActivity.class);
		click(more, R.id.parents_more_mine);
		AdapterView<?> children = (AdapterView<?>) next(more, ParentsMineActivity.class).findViewById(R.id.parents_mine_childlist);
		// After a fresh login, the new child is the second row of the parent's children.
		assertEquals("吴小天", row(children, 1, R.id.mine_child_name_tv));
	}

	@Test
	public void changeRelationToChild() throws Exception {
		parent();
		Activity form = start(ProfileActivity.class);
		click(form, R.id.parents_identification_relationType_rl);
		choose(form, IdentficationChooseRelationActivity.class, LIST, "奶奶");
		// The relation is saved as soon as it is chosen, with no separate submit.
		assertEquals("修改成功！", toast());
		assertEquals("奶奶", text(form, R.id.parents_identification_relationType_text));
		parent();
		// A fresh login shows the relation was stored on the server and not only on the screen.
		assertEquals("奶奶", CCApplication.getInstance().getMemberInfo().getRelationName());
	}

	@Test
	public void chooseAreaThenSchool() throws Exception {
		parent();
		Activity form = start(ProfileActivity.class);
		click(form, R.id.parents_identification_area_rl);
		Activity areas = next(form, ChooseAreasActivity.class);
		AdapterView<?> list = (AdapterView<?>) areas.findViewById(R.id.regist_choose_listview);
		// The full list holds three cities, while the hot grid shows two of them.
		waitFor(() -> rows(list).size() == 3);
		assertEquals(asList("广州市", "深圳市", "武汉市"), rows(list));
		assertEquals(asList("广州市", "深圳市"), rows((AdapterView<?>) areas.findViewById(R.id.hot_areas_gridview)));
		click(areas, R.id.choose_area_find_bt);
		assertEquals("请输入城市名称", toast());
		// A one-character search narrows the list to a single city.
		type(areas, R.id.choose_area_find_et, "武");
		click(areas, R.id.choose_area_find_bt);
		waitFor(() -> rows(list).equals(asList("武汉市")));
		pick(areas, R.id.regist_choose_listview, "武汉市");
		Activity districts = next(areas, ChooseAreaChildActivity.class);
		pick(districts, R.id.choose_areachild_listview, "武昌区");
		// Results are handed back innermost first: the districts screen to the areas screen, then
		// the areas screen to the form.
		back(areas, districts);
		back(form, areas);
		assertEquals("武汉市武昌区", text(form, R.id.parents_identification_area_text));

		click(form, R.id.parents_identification_school_rl);
		Activity schools = next(form, ParentsChooseSchoolActivity.class);
		AdapterView<?> found = (AdapterView<?>) schools.findViewById(R.id.regist_choose_listview);
		// The school list opens already limited to the chosen district's one school. The test also
		// checks that an empty search is refused.
		waitFor(() -> rows(found).equals(asList("武昌实验小学")));
		click(schools, R.id.choose_area_find_bt);
		assertEquals("请输入学校名称", toast());
		type(schools, R.id.choose_area_find_et, "实验");
		click(schools, R.id.choose_area_find_bt);
		pick(schools, R.id.regist_choose_listview, "武昌实验小学");
		back(form, schools);
		assertEquals("武昌实验小学", text(form, R.id.parents_identification_school_tv));
	}

	@Test
	public void parentsMorePageOpensNoticesAndPersonalInfo() throws Exception {
		Activity home = parent();
		click(home, R.id.home_more_btn);
		Activity more = next(home, ParentsMoreActivity.class);
		click(more, R.id.parent_more_notice_tv);
		Intent notices = shadowOf(more).getNextStartedActivity();
		assertEquals(ParentsNoticeActivity.class.getName(), notices.getComponent().getClassName());
		// The notices intent carries the parent's class id, c1.
		assertEquals("c1", notices.getStringExtra("classId"));
		click(more, R.id.parents_more_mine);
		Activity mine = next(more, ParentsMineActivity.class);
		click(mine, R.id.teacher_personal_icon_rl);
		Activity me = next(mine, ParentsPersonalActivity.class);
		waitFor(() -> "李家长".equals(text(me, R.id.parents_personal_name_tv)));
		assertEquals(PARENT, text(me, R.id.parents_personal_phone_tv));
	}

	@Test
	public void teacherPersonalInfoAndNewPhoto() throws Exception {
		// a phone's IMEI: the upload sends it as clientId
		setDeviceId();
		Activity home = teacher();
		click(home, R.id.home_mine_btn);
		Activity mine = next(home, TeacherMineActivity.class);
		click(mine, R.id.teacher_personal_icon_rl);
		Activity me = next(mine, TeacherPersonalActivity.class);
		// The area line joins province, city and district.
		waitFor(() -> "广东省广州市天河区".equals(text(me, R.id.teacher_personal_area_tv)));
		assertEquals("天河实验小学", text(me, R.id.teacher_personal_school_tv));

		newPhoto(me, R.id.teacher_personal_icon_rl);
		waitToast("修改头像成功");
		teacher();
		String photo = CCApplication.getInstance().getMemberInfo().getPhoto();
		// The photo URL saved on the account must return exactly the bytes written to the picked
		// file.
		try (InputStream in = new URL(photo).openStream()) {
			assertArrayEquals(PNG, in.readAllBytes());
		}
	}

	/**
	 * The bytes written as the picked photo, later compared with what the photo URL serves.
	 */
	static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 };

	/** Taps the view that opens the picker on a personal page and picks a photo, whose upload then starts. */
	static void newPhoto(Activity me, int id) throws Exception {
		// The same file name is written on every call, so each call replaces the previous file.
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		Files.write(new File(dcim, "me.png").toPath(), PNG);
		click(me, id);
		Activity picker = next(me, SelectImageActivity.class);
		((AdapterView<?>) picker.findViewById(R.id.select_image_gv)).performItemClick(null, 0, 0);
		click(picker, R.id.identification_submit);
		back(me, picker);
	}

	@Test
	public void photoUploadRefusedForAnEndedSessionFailsOnBothPersonalPages() throws Exception {
		setDeviceId();
		Activity mine = go(teacher(), R.id.home_mine_btn, TeacherMineActivity.class);
		// The personal pages differ in which view opens the picker, so each call passes its own
		// icon id.
		photoRefused(go(mine, R.id.teacher_personal_icon_rl, TeacherPersonalActivity.class), R.id.teacher_personal_icon_rl, TEACHER);
		mine = go(go(parent(), R.id.home_more_btn, ParentsMoreActivity.class), R.id.parents_more_mine, ParentsMineActivity.class);
		photoRefused(go(mine, R.id.teacher_personal_icon_rl, ParentsPersonalActivity.class), R.id.parents_personal_icon_rl, PARENT);
	}

	/** The account has since logged in on another device, so the upload answers that the session has ended. */
	static void photoRefused(Activity me, int icon, String phone) throws Exception {
		// Outstanding requests finish first, so the other device's login comes after the screen's
		// own requests. Its clientId differs from the one set by setDeviceId.
		requestsDone();
		http("/login", "{\"loginName\":\"" + phone + "\",\"password\":\"MTIzNDU2\",\"clientId\":\"another\"}");
		newPhoto(me, icon);
		// The latest dialog right after picking is the upload's progress dialog. It must close
		// before the failure toast is checked.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertEquals("修改头像失败", toast());
	}

	@Test
	public void testPageOpensIdentificationWhichIsHeldForReview() throws Exception {
		Activity main = testPage();
		click(main, R.id.test_iv22);
		Activity form = next(main, IdentificationActivity.class);
		// Submitting without a name is refused with a toast.
		click(form, R.id.identification_submit);
		assertEquals("请填写姓名", toast());
		apply(form);
		waitFor(form::isFinishing);
		assertEquals("提交成功，请等待认证", toast());
		// A second application while the first is under review is refused with a toast.
		click(main, R.id.test_iv22);
		apply(next(main, IdentificationActivity.class));
		waitToast("您的认证申请正在审核中，请勿重复提交");

		// The other test image leads to the login screen and leaves no member info.
		click(main, R.id.test_iv);
		next(main, LoginActivity.class);
		assertNull(CCApplication.getInstance().getMemberInfo());
	}

	@Test
	public void teacherGradeChooserClosesWhenItsListCannotLoad() throws Exception {
		Activity main = testPage();
		click(main, R.id.test_iv22);
		Activity form = next(main, IdentificationActivity.class);
		// With no network, the grade chooser cannot load its list and finishes itself.
		network(form, null);
		click(form, R.id.identification_grade_rl);
		Activity grades = next(form, IdentificationChooseGradeActivity.class);
		waitFor(grades::isFinishing);
	}

	/** The teacher's home opens the test page. */
	static Activity testPage() throws Exception {
		Activity home = teacher();
		click(home, R.id.home_test_page_btn);
		return next(home, MainActivity.class);
	}

	static void apply(Activity form) throws Exception {
		type(form, R.id.identification_name_et, "王老师");
		type(form, R.id.identification_phone_et, TEACHER);
		type(form, R.id.identification_school_et, "天河实验小学");
		click(form, R.id.identification_area_rl);
		Activity province = next(form, IdentificationChooseAreasActivity.class);
		pick(province, LIST, "广东省");
		Activity city = next(province, IdentificationChooseAreasActivity.class);
		pick(city, LIST, "广州市");
		Activity district = next(city, IdentificationChooseAreasActivity.class);
		pick(district, LIST, "天河区");
		// The three nested area screens hand their results back innermost first, ending at the
		// form.
		back(city, district);
		back(province, city);
		back(form, province);
		assertEquals("广东省广州市天河区", text(form, R.id.identification_area_textview));
		click(form, R.id.identification_grade_rl);
		// Grade and subject go through choose(), each on the shared list id.
		choose(form, IdentificationChooseGradeActivity.class, LIST, "一年级");
		click(form, R.id.identification_subject_rl);
		choose(form, IdentficationChooseSubjectActivity.class, LIST, "语文");
		click(form, R.id.identification_submit);
	}
}
