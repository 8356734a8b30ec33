/*
 * The school server stand-in's paths for accounts: SMS codes, registering parents and teachers,
 * finding a child to bind, quick login by code, user detail, passwords, logging out, and the
 * help and about pages.
 */
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AccountApi {

	final Store s;
	final CoreApi core;
	final Random random = new Random();
	static final int INVITE_POINTS = 10;

	AccountApi(Store store) {
		this.s = store;
		this.core = new CoreApi(store);
	}

	void register(Map<String, SchoolServer.Handler> routes) {
		routes.put("/getCode", this::getCode);
		routes.put("/parentsRegister", this::parentsRegister);
		routes.put("/teacherRegister", this::teacherRegister);
		routes.put("/getStudentList", this::studentList);
		routes.put("/invitePoints", this::invitePoints);
		routes.put("/quickLogin", this::quickLogin);
		routes.put("/forgetPassword", this::forgetPassword);
		routes.put("/modifyPassword", this::modifyPassword);
		routes.put("/logOut", this::logOut);
		routes.put("/gotoHelp", r -> page("使用帮助", "<p>家长：注册时选择地区、学校和孩子，登录后在“更多”中查看通知、在“我的”中添加孩子。</p>"
				+ "<p>老师：注册后在“我的”中提交认证，认证通过后即可发布通知和作业。</p><p>忘记密码可在登录页用短信验证码重设。</p>"));
		routes.put("/gotoAbout", r -> page("关于五维云", "<p>当前版本：" + core.latestVersion() + "</p><p>"
				+ Store.str(s.settings, "versionInfo") + "</p><p>下载地址：" + Store.str(s.settings, "downloadUrl") + "</p>"));
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
				+ body + "</body></html>";
	}

	/** A user who has chosen a role (a quick login of an unknown phone makes one without). */
	JsonObject registered(String phone) {
		JsonObject user = s.userByPhone(phone);
		return user == null || Store.str(user, "roleCode", "").isEmpty() ? null : user;
	}

	/** isRegisterPage: 1 registering (the phone must be free), 0 forgotten password (it must be known), else any. */
	JsonObject getCode(SchoolServer.Request r) {
		String phone = r.get("phone", "");
		if (!phone.matches("1\\d{10}")) {
			return Store.result(-102, "请输入正确的手机号码");
		}
		String page = r.get("isRegisterPage", "");
		if ("1".equals(page) && registered(phone) != null) {
			return Store.result(-103, "该手机号已注册，请直接登录");
		}
		if ("0".equals(page) && registered(phone) == null) {
			return Store.result(-104, "该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		s.codes.put(phone, code);
		// The code is only printed to this server's console, whereas the school server sends it to
		// the phone by SMS.
		System.out.println("SMS code for " + phone + ": " + code);
		return Store.ok();
	}

	static JsonObject wrongCode() {
		return Store.result(-107, "验证码错误或已失效");
	}

	/** Makes the user of a new phone, or fills in the one a quick login left without a role. */
	JsonObject newUser(SchoolServer.Request r, String roleCode) {
		JsonObject user = s.userByPhone(r.get("phone"));
		if (user == null) {
			user = new JsonObject();
			user.addProperty("phone", r.get("phone"));
			s.insert("users", user);
		}
		String id = Store.str(user, "userId");
		user.addProperty("password", r.get("password"));
		user.addProperty("roleCode", roleCode);
		user.addProperty("userName", r.get("name", ""));
		user.addProperty("photo", "");
		user.addProperty("points", "0");
		user.addProperty("teacherStatus", "0");
		user.addProperty("parentsStatus", "1".equals(roleCode) ? "1" : "0");
		user.addProperty("registerStatus", "1".equals(roleCode) ? "1" : "0");
		user.addProperty("hxId", "hx" + id);
		user.addProperty("hxPassword", "hx" + id);
		return user;
	}

	JsonObject userIdResult(JsonObject user) {
		JsonObject o = Store.result(100, "注册成功");
		o.addProperty("userId", Store.str(user, "userId"));
		return o;
	}

	JsonObject parentsRegister(SchoolServer.Request r) {
		if (registered(r.get("phone")) != null) {
			return Store.result(-103, "该手机号已注册，请直接登录");
		}
		JsonObject student = s.get("students", r.get("studentId"));
		if (student == null) {
			return Store.result(-106, "请选择您的孩子");
		}
		if (!s.where("bindings", "studentId", r.get("studentId")).isEmpty()) {
			return Store.result(-108, "该学生已被注册，请联系客服。");
		}
		if (!s.useCode(r.get("phone"), r.get("code"))) {
			return wrongCode();
		}
		JsonObject user = newUser(r, "1");
		user.addProperty("schoolId", Store.str(student, "schoolId"));
		user.addProperty("areaId", Store.str(s.get("schools", Store.str(student, "schoolId")), "regionId"));
		bind(user, student);
		return userIdResult(user);
	}

	void bind(JsonObject parent, JsonObject student) {
		JsonObject b = new JsonObject();
		b.addProperty("parentId", Store.str(parent, "userId"));
		b.addProperty("studentId", Store.str(student, "studentId"));
		s.insert("bindings", b);
	}

	JsonObject teacherRegister(SchoolServer.Request r) {
		if (registered(r.get("phone")) != null) {
			return Store.result(-103, "该手机号已注册，请直接登录");
		}
		if (!s.useCode(r.get("phone"), r.get("code"))) {
			return wrongCode();
		}
		return userIdResult(newUser(r, "0"));
	}

	/** Students by student number, or by (a part of) the name within a school. */
	JsonObject studentList(SchoolServer.Request r) {
		String number = r.get("studentNumber", "");
		String name = r.get("studentName", "");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject st : s.table("students").values()) {
			boolean match = number.isEmpty() ? !name.isEmpty() && Store.str(st, "studentName", "").contains(name)
					&& r.get("schoolId", "").equals(Store.str(st, "schoolId")) : number.equals(Store.str(st, "studentNumber"));
			if (match) {
				list.add(core.student(st));
			}
		}
		return Store.list("studentList", list);
	}

	/** The inviter named by a new user gets points for the invitation, once. */
	JsonObject invitePoints(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		JsonObject inviter = registered(r.get("phone"));
		if (user == null || inviter == null || inviter == user || user.has("inviterId")) {
			return Store.result(-110, "邀请人不存在");
		}
		user.addProperty("inviterId", Store.str(inviter, "userId"));
		MessageApi.invited(s, inviter, user);
		return Store.ok();
	}

	/** Logs in by SMS code; an unknown phone gets a user without a role, who then chooses one. */
	JsonObject quickLogin(SchoolServer.Request r) {
		String phone = r.get("phone", "");
		if (!s.useCode(phone, r.get("code"))) {
			return wrongCode();
		}
		JsonObject user = s.userByPhone(phone);
		if (user == null) {
			user = new JsonObject();
			user.addProperty("phone", phone);
			user.addProperty("roleCode", "");
			s.insert("users", user);
		}
		String userId = Store.str(user, "userId");
		JsonObject o = Store.result(100, "登录成功");
		o.addProperty("userId", userId);
		o.addProperty("sessionId", s.openSession(userId, r.get("clientId")));
		o.addProperty("roleCode", Store.str(user, "roleCode", ""));
		return o;
	}

	JsonObject forgetPassword(SchoolServer.Request r) {
		JsonObject user = registered(r.get("phone"));
		if (user == null) {
			return Store.result(-104, "该手机号未注册");
		}
		if (!s.useCode(r.get("phone"), r.get("code"))) {
			return wrongCode();
		}
		user.addProperty("password", r.get("password"));
		return Store.result(100, "密码修改成功");
	}

	JsonObject modifyPassword(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		if (!Store.str(user, "password", "").equals(r.get("password"))) {
			return Store.result(-105, "原密码错误");
		}
		user.addProperty("password", r.get("newPassword"));
		return Store.result(100, "密码修改成功");
	}

	JsonObject logOut(SchoolServer.Request r) {
		s.sessions.remove(r.get("userId"));
		return Store.ok();
	}
}
