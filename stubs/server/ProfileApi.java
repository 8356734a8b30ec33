/*
 * The school server stand-in's paths for identification and personal info: city, grade, class,
 * subject and relation lists, a teacher's application, a parent binding a child, the user's
 * details, photo, area and relation to a child.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileApi {

	final Store s;
	final CoreApi core;

	ProfileApi(Store store) {
		this.s = store;
		this.core = new CoreApi(store);
	}

	void register(Map<String, SchoolServer.Handler> routes) {
		routes.put("/getCityList", this::cityList);
		routes.put("/getGradeList", this::gradeList);
		routes.put("/getClassesList", this::classesList);
		routes.put("/getSubjectList", r -> Store.list("subjectList", new ArrayList<JsonObject>(s.table("subjects").values())));
		routes.put("/getRelationList", this::relationList);
		routes.put("/teacherApply", this::teacherApply);
		routes.put("/getClassesListByTeacherPhone", this::classesByTeacherPhone);
		routes.put("/parentsAddStudent", this::addStudent);
		routes.put("/modifyUser", this::modifyRelation);
		routes.put("/modifyUserArea", this::modifyArea);
		routes.put("/getUserDetail", this::userDetail);
		routes.put("/modifyPhoto", this::modifyPhoto);
	}

	/** Cities (the areas right under a province): the hot ones apart, the others in areaList. */
	JsonObject cityList(SchoolServer.Request r) {
		List<JsonObject> cities = new ArrayList<JsonObject>();
		List<JsonObject> hot = new ArrayList<JsonObject>();
		for (JsonObject a : s.table("areas").values()) {
			if ("1".equals(Store.str(s.get("areas", Store.str(a, "parentId")), "parentId"))) {
				("1".equals(Store.str(a, "hot")) ? hot : cities).add(a);
			}
		}
		JsonObject o = Store.list("areaList", cities);
		o.add("hotList", Store.array(hot));
		return o;
	}

	/** All grades; their classes depend on the school, which the screens then ask for apart. */
	JsonObject gradeList(SchoolServer.Request r) {
		List<JsonObject> grades = new ArrayList<JsonObject>();
		for (JsonObject g : s.table("grades").values()) {
			JsonObject o = g.deepCopy();
			o.add("classesList", new JsonArray());
			grades.add(o);
		}
		return Store.list("gradeList", grades);
	}

	/** A school's classes of a grade, narrowed by a part of the class name when given. */
	JsonObject classesList(SchoolServer.Request r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : s.where("classes", "schoolId", r.get("schoolId", ""))) {
			if (Store.str(c, "gradeId").equals(r.get("gradeId", "")) && Store.str(c, "classesName").contains(r.get("classesName", ""))) {
				out.add(core.classResult(c));
			}
		}
		return Store.list("classesList", out);
	}

	JsonObject relationList(SchoolServer.Request r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject rel : s.table("relations").values()) {
			JsonObject o = rel.deepCopy();
			o.addProperty("relationType", Store.str(rel, "relationCode"));
			out.add(o);
		}
		return Store.list("relationList", out);
	}

	JsonObject user(SchoolServer.Request r) {
		String userId = r.get("userId");
		return s.sessions.get(userId) == null ? null : s.get("users", userId);
	}

	/** A teacher's application waits for review; a certified teacher stays certified meanwhile. */
	JsonObject teacherApply(SchoolServer.Request r) {
		JsonObject user = user(r);
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		for (JsonObject a : s.where("applications", "userId", Store.str(user, "userId"))) {
			if ("0".equals(Store.str(a, "status"))) {
				return Store.result(-1, "您的认证申请正在审核中，请勿重复提交");
			}
		}
		JsonObject a = new JsonObject();
		a.addProperty("userId", Store.str(user, "userId"));
		a.addProperty("status", "0");
		for (String f : new String[] { "name", "sex", "areaId", "schoolName", "gradeId", "subjectId", "telephone" }) {
			a.addProperty(f, r.get(f, ""));
		}
		s.insert("applications", a);
		if (!"1".equals(Store.str(user, "registerStatus"))) {
			user.addProperty("registerStatus", "2");
		}
		if (!"1".equals(Store.str(user, "teacherStatus"))) {
			user.addProperty("teacherStatus", "2");
		}
		return Store.ok();
	}

	/** The classes whose head teacher has this phone, by grade, with the school's name and place. */
	JsonObject classesByTeacherPhone(SchoolServer.Request r) {
		JsonObject teacher = s.userByPhone(r.get("phone"));
		Map<String, JsonObject> grades = new LinkedHashMap<String, JsonObject>();
		for (JsonObject t : s.where("teachings", "teacherId", teacher == null ? null : Store.str(teacher, "userId"))) {
			JsonObject c = s.get("classes", Store.str(t, "classesId"));
			if (!"1".equals(Store.str(t, "isHead"))) {
				continue;
			}
			String gradeId = Store.str(c, "gradeId");
			if (!grades.containsKey(gradeId)) {
				JsonObject g = s.get("grades", gradeId).deepCopy();
				g.add("classesList", new JsonArray());
				grades.put(gradeId, g);
			}
			grades.get(gradeId).getAsJsonArray("classesList").add(core.classResult(c));
		}
		JsonObject school = grades.isEmpty() ? null : s.get("schools", Store.str(teacher, "schoolId"));
		JsonObject o = Store.list("gradeList", new ArrayList<JsonObject>(grades.values()));
		o.addProperty("schoolName", Store.str(school, "schoolName", ""));
		o.addProperty("schoolArea", Store.str(school, "cityName", "") + Store.str(school, "regionName", ""));
		return o;
	}

	/** The class a parent names: by id, else by school name, grade and class name, else among the teacher's. */
	JsonObject findClass(SchoolServer.Request r) {
		JsonObject c = s.get("classes", r.get("classesId", ""));
		if (c != null) {
			return c;
		}
		JsonObject school = s.first("schools", "schoolName", r.get("schoolName"));
		JsonObject teacher = s.userByPhone(r.get("teacherPhone"));
		List<JsonObject> classes = new ArrayList<JsonObject>();
		if (school != null) {
			classes = s.where("classes", "schoolId", Store.str(school, "schoolId"));
		} else if (teacher != null) {
			for (JsonObject t : s.where("teachings", "teacherId", Store.str(teacher, "userId"))) {
				classes.add(s.get("classes", Store.str(t, "classesId")));
			}
		}
		for (JsonObject k : classes) {
			if (Store.str(k, "gradeId").equals(r.get("gradeId")) && Store.str(k, "classesName").equals(r.get("classesName"))) {
				return k;
			}
		}
		return null;
	}

	/**
	 * Binds a child to the parent: the student named by id, or by name in the class (a student
	 * the class does not hold yet is added to it). A child has one parent account.
	 */
	JsonObject addStudent(SchoolServer.Request r) {
		JsonObject user = user(r);
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		JsonObject st = s.get("students", r.get("studentId", ""));
		if (st == null) {
			JsonObject c = findClass(r);
			String name = r.get("studentName", "");
			if (c == null) {
				return Store.result(-1, "未找到该班级，请核对学校、年级与班级");
			} else if (name.isEmpty()) {
				return Store.result(-1, "请填写学生姓名");
			}
			for (JsonObject k : s.where("students", "classesId", Store.str(c, "classesId"))) {
				st = name.equals(Store.str(k, "studentName")) ? k : st;
			}
			if (st == null) {
				st = Store.copy(c, new JsonObject(), "schoolId", "gradeId", "classesId");
				st.addProperty("studentName", name);
				st.addProperty("imageUrl", "");
				s.insert("students", st);
			}
		}
		String studentId = Store.str(st, "studentId");
		if (!s.where("bindings", "studentId", studentId).isEmpty()) {
			return Store.result(-201, "该学生已被其他家长绑定，请联系客服");
		}
		JsonObject b = new JsonObject();
		b.addProperty("parentId", Store.str(user, "userId"));
		b.addProperty("studentId", studentId);
		b.addProperty("relationCode", r.get("relationType", ""));
		s.insert("bindings", b);
		if (!r.get("name", "").isEmpty()) {
			user.addProperty("userName", r.get("name"));
		}
		user.addProperty("parentsStatus", "1");
		JsonObject o = Store.ok();
		o.add("studentResult", core.student(st));
		return o;
	}

	/** Sets the relation to a bound child; with no child bound yet there is nothing to change. */
	JsonObject modifyRelation(SchoolServer.Request r) {
		JsonObject user = user(r);
		if (user == null) {
			return Store.result(-109, "请先登录");
		} else if (s.get("relations", r.get("relationType", "")) == null) {
			return Store.result(-1, "请选择与小孩的关系");
		}
		for (JsonObject b : s.where("bindings", "parentId", Store.str(user, "userId"))) {
			if (Store.str(b, "studentId").equals(r.get("studentId"))) {
				b.addProperty("relationCode", r.get("relationType"));
			}
		}
		return Store.ok();
	}

	JsonObject modifyArea(SchoolServer.Request r) {
		JsonObject user = user(r);
		if (user == null) {
			return Store.result(-109, "请先登录");
		} else if (s.get("areas", r.get("areaId", "")) == null) {
			return Store.result(-1, "请选择地区");
		}
		user.addProperty("areaId", r.get("areaId"));
		return Store.ok();
	}

	/** The login answer again (same session), with the name and the whole place of the user's area. */
	JsonObject userDetail(SchoolServer.Request r) {
		JsonObject user = user(r);
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		JsonObject o = core.loginResult(user, core.latestVersion(), s.devices.get(Store.str(user, "userId")));
		o.addProperty("resultInfo", "成功");
		o.addProperty("name", Store.str(user, "userName", ""));
		String area = "";
		for (JsonObject a = s.get("areas", Store.str(user, "areaId")); a != null; a = s.get("areas", Store.str(a, "parentId"))) {
			area = Store.str(a, "areaName") + area;
		}
		o.addProperty("area", area);
		return o;
	}

	/** The user's photo, or a bound child's when studentId is given. */
	JsonObject modifyPhoto(SchoolServer.Request r) {
		JsonObject user = user(r);
		String photo = r.get("photo", "");
		if (user == null) {
			return Store.result(-109, "请先登录");
		} else if (photo.isEmpty()) {
			return Store.result(-1, "请上传头像");
		}
		String studentId = r.get("studentId", "");
		if (studentId.isEmpty()) {
			user.addProperty("photo", photo);
		} else {
			JsonObject b = s.first("bindings", "studentId", studentId);
			if (b == null || !Store.str(user, "userId").equals(Store.str(b, "parentId"))) {
				return Store.result(-1, "未绑定该学生");
			}
			s.get("students", studentId).addProperty("imageUrl", photo);
		}
		JsonObject o = Store.ok();
		o.addProperty("photo", photo);
		return o;
	}
}
