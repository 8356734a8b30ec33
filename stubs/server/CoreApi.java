/*
 * The school server stand-in's paths for starting and logging in: school and area lists,
 * login, version check, home data and contacts.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CoreApi {

	final Store s;

	CoreApi(Store store) {
		this.s = store;
	}

	void register(Map<String, SchoolServer.Handler> routes) {
		routes.put("/getSchoolList", this::schoolList);
		routes.put("/getAreaList", this::areaList);
		routes.put("/login", this::login);
		routes.put("/versionUpdate", this::versionUpdate);
		routes.put("/home/homeData", this::homeData);
		routes.put("/getContactsList", this::contactsList);
	}

	/** Schools, narrowed by area (province, city or district id) and by a part of the name when given. */
	JsonObject schoolList(SchoolServer.Request r) {
		String area = r.get("areaId", r.get("regionId", r.get("cityId", r.get("provinceId", ""))));
		String name = r.get("schoolName", "");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject school : s.table("schools").values()) {
			boolean inArea = area.isEmpty() || area.equals(Store.str(school, "provinceId"))
					|| area.equals(Store.str(school, "cityId")) || area.equals(Store.str(school, "regionId"));
			if (inArea && Store.str(school, "schoolName").contains(name)) {
				list.add(school);
			}
		}
		return Store.list("schoolList", list);
	}

	/**
	 * Areas: with a name, the districts of the city of that name (type "child", or under the given
	 * province), else the cities whose name holds it; without one, the whole tree under parentId,
	 * flat, each area with its parentId (the app keeps it and reads each level from it).
	 */
	JsonObject areaList(SchoolServer.Request r) {
		String name = r.get("areaName", "");
		String parentId = r.get("parentId", "");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : s.table("areas").values()) {
			JsonObject parent = s.get("areas", Store.str(a, "parentId"));
			boolean in;
			if (name.isEmpty()) {
				in = false;
				for (JsonObject up = a; up != null && !in; up = s.get("areas", Store.str(up, "parentId"))) {
					in = Store.str(up, "parentId").equals(parentId.isEmpty() ? "1" : parentId);
				}
			} else if ("child".equals(r.get("type")) || !parentId.isEmpty()) {
				in = parent != null && name.equals(Store.str(parent, "areaName"))
						&& (parentId.isEmpty() || parentId.equals(Store.str(parent, "parentId")));
			} else {
				in = parent != null && "1".equals(Store.str(parent, "parentId")) && Store.str(a, "areaName").contains(name);
			}
			if (in) {
				list.add(a);
			}
		}
		return Store.list("areaList", list);
	}

	JsonObject login(SchoolServer.Request r) {
		JsonObject user = s.userByPhone(r.get("loginName"));
		if (user == null || !Store.str(user, "password").equals(r.get("password"))) {
			return Store.result(-101, "用户名或密码错误");
		}
		return loginResult(user, r.getInt("version", 0), r.get("clientId"));
	}

	/** The answer of a successful login (LoginResult): the user, the device's session, children or classes. */
	JsonObject loginResult(JsonObject user, int version, String clientId) {
		String userId = Store.str(user, "userId");
		JsonObject o = Store.result(100, "登录成功");
		o.addProperty("sessionId", s.openSession(userId, clientId));
		Store.copy(user, o, "userId", "roleCode", "userName", "phone", "photo", "points", "registerStatus",
				"teacherStatus", "parentsStatus", "areaId", "hxId", "hxPassword");
		o.addProperty("updateFlag", version < latestVersion() ? "1" : "0");
		JsonObject school = s.get("schools", Store.str(user, "schoolId"));
		JsonObject area = s.get("areas", Store.str(user, "areaId"));
		o.addProperty("schoolName", Store.str(school, "schoolName", ""));
		o.addProperty("areaName", Store.str(area, "areaName", ""));
		o.addProperty("area", Store.str(area, "areaName", ""));
		o.addProperty("subjectName", Store.str(s.get("subjects", Store.str(user, "subjectId")), "subjectName", ""));
		o.add("studentList", students(userId));
		JsonArray classes = teacherClasses(user);
		o.add("classesList", classes);
		o.addProperty("teacherClassID", classes.size() > 0
				? Store.str(classes.get(0).getAsJsonObject(), "classesId") : "0");
		List<JsonObject> bindings = s.where("bindings", "parentId", userId);
		o.addProperty("relationName", bindings.isEmpty() ? ""
				: Store.str(s.get("relations", Store.str(bindings.get(0), "relationCode")), "relationName", ""));
		return o;
	}

	int latestVersion() {
		return s.settings.get("latestVersion").getAsInt();
	}

	/** A parent's children as StudentResult records. */
	JsonArray students(String parentId) {
		JsonArray a = new JsonArray();
		for (JsonObject b : s.where("bindings", "parentId", parentId)) {
			a.add(student(s.get("students", Store.str(b, "studentId"))));
		}
		return a;
	}

	JsonObject student(JsonObject st) {
		JsonObject o = Store.copy(st, new JsonObject(), "studentId", "studentName", "gradeId", "classesId", "imageUrl");
		o.addProperty("schoolName", Store.str(s.get("schools", Store.str(st, "schoolId")), "schoolName", ""));
		o.addProperty("gradeName", Store.str(s.get("grades", Store.str(st, "gradeId")), "gradeName", ""));
		o.addProperty("classesName", Store.str(s.get("classes", Store.str(st, "classesId")), "classesName", ""));
		o.addProperty("isRegisted", s.where("bindings", "studentId", Store.str(st, "studentId")).isEmpty() ? "0" : "1");
		return o;
	}

	/** A teacher's classes as ClassesResult records; isTeacher "1" marks the head teacher. */
	JsonArray teacherClasses(JsonObject user) {
		JsonArray a = new JsonArray();
		for (JsonObject t : s.where("teachings", "teacherId", Store.str(user, "userId"))) {
			JsonObject o = classResult(s.get("classes", Store.str(t, "classesId")));
			o.addProperty("isTeacher", Store.str(t, "isHead", "0"));
			a.add(o);
		}
		return a;
	}

	/** A class as a ClassesResult record: its id, name and grade. */
	JsonObject classResult(JsonObject c) {
		JsonObject o = Store.copy(c, new JsonObject(), "classesId", "classesName", "gradeId");
		o.addProperty("gradeName", Store.str(s.get("grades", Store.str(c, "gradeId")), "gradeName", ""));
		return o;
	}

	JsonObject versionUpdate(SchoolServer.Request r) {
		if (r.getInt("versionNumber", 0) >= latestVersion()) {
			return Store.result(0, "当前已是最新版本");
		}
		JsonObject o = Store.result(100, Store.str(s.settings, "versionInfo"));
		o.addProperty("updateFlag", "1");
		o.addProperty("downloadUrl", Store.str(s.settings, "downloadUrl"));
		return o;
	}

	JsonObject homeData(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		JsonObject o = Store.ok();
		o.addProperty("name", Store.str(user, "userName", ""));
		Store.copy(user, o, "photo", "registerStatus");
		o.addProperty("schoolName", Store.str(s.get("schools", Store.str(user, "schoolId")), "schoolName", ""));
		return o;
	}

	/** The classes a user belongs to (taught, or a child's), each with its teachers and parents. */
	JsonObject contactsList(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		String userId = Store.str(user, "userId");
		Set<String> classIds = new LinkedHashSet<String>();
		for (JsonObject t : s.where("teachings", "teacherId", userId)) {
			classIds.add(Store.str(t, "classesId"));
		}
		for (JsonObject b : s.where("bindings", "parentId", userId)) {
			classIds.add(Store.str(s.get("students", Store.str(b, "studentId")), "classesId"));
		}
		JsonArray groups = new JsonArray();
		for (String classId : classIds) {
			JsonObject c = s.get("classes", classId);
			JsonObject g = classResult(c);
			g.addProperty("groupId", "group" + classId);
			g.addProperty("groupName", Store.str(c, "classesName"));
			JsonObject mine = null;
			for (JsonObject t : s.where("teachings", "teacherId", userId)) {
				if (classId.equals(Store.str(t, "classesId"))) {
					mine = t;
				}
			}
			g.addProperty("isTeacher", Store.str(mine, "isHead", "0"));
			JsonArray members = new JsonArray();
			Set<String> memberIds = new LinkedHashSet<String>();
			for (JsonObject t : s.where("teachings", "classesId", classId)) {
				memberIds.add(Store.str(t, "teacherId"));
			}
			for (JsonObject st : s.where("students", "classesId", classId)) {
				for (JsonObject b : s.where("bindings", "studentId", Store.str(st, "studentId"))) {
					memberIds.add(Store.str(b, "parentId"));
				}
			}
			memberIds.remove(userId);
			for (String id : memberIds) {
				members.add(Store.copy(s.get("users", id), new JsonObject(), "userId", "userName", "hxId", "phone", "photo"));
			}
			g.add("contactList", members);
			groups.add(g);
		}
		JsonObject o = Store.ok();
		o.add("classesList", groups);
		return o;
	}
}
