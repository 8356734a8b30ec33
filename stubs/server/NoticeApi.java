/*
 * The school server stand-in's paths for notices, homework, class news and growth records.
 * Notices belong to a class and record which parents have opened them; homework is stored for the
 * day it is published; class news and growth records are stored and written to the log.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NoticeApi {

	final Store s;

	NoticeApi(Store store) {
		this.s = store;
	}

	void register(Map<String, SchoolServer.Handler> routes) {
		routes.put("/getNoticesList", this::noticesList);
		routes.put("/publishNoticeText", this::publishNotice);
		routes.put("/getUnreadParent", this::unreadParent);
		routes.put("/getHomeworkList", this::homeworkList);
		routes.put("/viewDayHomework", this::dayHomework);
		routes.put("/releseHomework", this::releaseHomework);
		routes.put("/getTeachSubject", this::teachSubject);
		routes.put("/getProgramCore", this::programCore);
		routes.put("/checkProgramCore", this::programCorePage);
		routes.put("/14000/checkProgramCore", this::programCorePage);
		routes.put("/getClassesListForUser", this::classesForUser);
		routes.put("/sendDynamic", this::sendDynamic);
		routes.put("/grow/archives/saveAppChengZhangZuJi", this::saveGrowRecord);
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** yyyy-MM-dd as the homework screens show it: "星期三 2024-05-08" */
	static String weekday(String day) {
		try {
			return new SimpleDateFormat("EEEE yyyy-MM-dd", Locale.CHINA)
					.format(new SimpleDateFormat("yyyy-MM-dd").parse(day));
		} catch (ParseException e) {
			return day;
		}
	}

	/** The user's teaching records in a class. */
	List<JsonObject> teachings(String userId, String classId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject t : s.where("teachings", "teacherId", userId)) {
			if (t.get("classesId").getAsString().equals(classId)) {
				out.add(t);
			}
		}
		return out;
	}

	/** The parents whose child is in the class, each once. */
	List<JsonObject> parents(String classId) {
		Map<String, JsonObject> out = new LinkedHashMap<String, JsonObject>();
		for (JsonObject st : s.where("students", "classesId", classId)) {
			for (JsonObject b : s.where("bindings", "studentId", Store.str(st, "studentId"))) {
				out.put(Store.str(b, "parentId"), s.get("users", Store.str(b, "parentId")));
			}
		}
		return new ArrayList<JsonObject>(out.values());
	}

	boolean isParent(String userId, String classId) {
		for (JsonObject p : parents(classId)) {
			if (Store.str(p, "userId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	boolean belongs(String userId, String classId) {
		return !teachings(userId, classId).isEmpty() || isParent(userId, classId);
	}

	static JsonArray strings(String commaList, String field) {
		JsonArray a = new JsonArray();
		for (String v : commaList == null ? new String[0] : commaList.split(",")) {
			if (!v.trim().isEmpty()) {
				JsonObject o = new JsonObject();
				o.addProperty(field, v.trim());
				a.add(o);
			}
		}
		return a;
	}

	/** A class's notices, newest first, a page at a time; with noticeId that one notice in full, read by the caller. */
	JsonObject noticesList(SchoolServer.Request r) {
		String userId = r.get("userId");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		int count;
		String noticeId = r.get("noticeId", "");
		if (!noticeId.isEmpty()) {
			JsonObject n = s.get("notices", noticeId);
			if (n == null || !belongs(userId, Store.str(n, "classesId"))) {
				return Store.result(-1, "通知不存在");
			}
			if (isParent(userId, Store.str(n, "classesId")) && !hasRead(n, userId)) {
				n.getAsJsonArray("readBy").add(userId);
			}
			JsonObject d = Store.copy(n, new JsonObject(), "noticeId", "noticeTopic", "noticeContent", "noticeUpdateDate",
					"publisher", "pictures", "isSystemNotice");
			d.addProperty("unReadCount", unread(n).size());
			rows.add(d);
			count = 1;
		} else {
			String classId = r.get("classId");
			if (!belongs(userId, classId)) {
				return Store.result(-1, "您不在该班级");
			}
			List<JsonObject> all = s.where("notices", "classesId", classId);
			Collections.reverse(all);
			for (JsonObject n : Store.page(all, r.getInt("pageNo", 1), r.getInt("pageSize", 20))) {
				rows.add(Store.copy(n, new JsonObject(), "noticeId", "noticeTopic", "noticeUpdateDate", "isSystemNotice"));
			}
			count = all.size();
		}
		JsonObject o = Store.ok();
		o.addProperty("allCount", count);
		o.add("noticeList", Store.array(rows));
		return o;
	}

	/** Whether the user is among those who have opened the notice. */
	static boolean hasRead(JsonObject notice, String userId) {
		return notice.getAsJsonArray("readBy").contains(new JsonPrimitive(userId));
	}

	/** The parents of the notice's class who have not opened it. */
	List<JsonObject> unread(JsonObject notice) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject p : parents(Store.str(notice, "classesId"))) {
			if (!hasRead(notice, Store.str(p, "userId"))) {
				out.add(p);
			}
		}
		return out;
	}

	/** One notice for each class in classIds; only the head teacher of a class may publish there. */
	JsonObject publishNotice(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		String[] classIds = r.get("classIds", "").split(",");
		for (String classId : classIds) {
			List<JsonObject> t = teachings(r.get("userId"), classId);
			if (t.isEmpty() || !"1".equals(Store.str(t.get(0), "isHead"))) {
				return Store.result(-1, "只有班主任可以发布通知");
			}
		}
		if (r.get("topic", "").isEmpty()) {
			return Store.result(-1, "请输入通知标题");
		}
		for (String classId : classIds) {
			JsonObject n = new JsonObject();
			n.addProperty("classesId", classId);
			n.addProperty("noticeTopic", r.get("topic"));
			n.addProperty("noticeContent", r.get("content", ""));
			n.addProperty("noticeUpdateDate", now("yyyy-MM-dd HH:mm:ss"));
			n.addProperty("publisher", Store.str(user, "userName"));
			n.addProperty("isSystemNotice", "0");
			n.add("pictures", strings(r.get("pics"), "picUrl"));
			n.add("readBy", new JsonArray());
			s.insert("notices", n);
		}
		return Store.ok();
	}

	/**
	 * The parents who have not opened the class's notice published at dateStr (its noticeUpdateDate,
	 * all the app names it by): of notices published in the same second, the newest, as the list shows first.
	 */
	JsonObject unreadParent(SchoolServer.Request r) {
		String classId = r.get("classesId");
		if (teachings(r.get("userId"), classId).isEmpty()) {
			return Store.result(-1, "您不是该班级的老师");
		}
		JsonObject notice = null;
		for (JsonObject n : s.where("notices", "classesId", classId)) {
			if (Store.str(n, "noticeUpdateDate").equals(r.get("dateStr", "").trim())) {
				notice = n;
			}
		}
		JsonArray names = new JsonArray();
		for (JsonObject p : notice == null ? new ArrayList<JsonObject>() : unread(notice)) {
			names.add(Store.str(p, "userName"));
		}
		JsonObject o = Store.ok();
		o.add("unReadUsers", names);
		return o;
	}

	/** The days on which the class has homework, newest first, a page at a time. */
	JsonObject homeworkList(SchoolServer.Request r) {
		String classId = r.get("classesId");
		if (!belongs(r.get("userId"), classId)) {
			return Store.result(-1, "您不在该班级");
		}
		List<String> days = new ArrayList<String>();
		for (JsonObject h : s.where("homework", "classesId", classId)) {
			String day = weekday(Store.str(h, "day"));
			if (!days.contains(day)) {
				days.add(0, day);
			}
		}
		JsonObject o = Store.ok();
		o.addProperty("todayDate", weekday(now("yyyy-MM-dd")));
		o.addProperty("allCount", days.size());
		JsonArray page = new JsonArray();
		for (String d : Store.page(days, r.getInt("currentPage", 1), r.getInt("pageNumber", 20))) {
			page.add(d);
		}
		o.add("homeworkTimes", page);
		return o;
	}

	/** The class's homework of one day (dateStr yyyy-MM-dd), one entry per subject published. */
	JsonObject dayHomework(SchoolServer.Request r) {
		String classId = r.get("classesId");
		if (!belongs(r.get("userId"), classId)) {
			return Store.result(-1, "您不在该班级");
		}
		JsonArray list = new JsonArray();
		for (JsonObject h : s.where("homework", "classesId", classId)) {
			if (Store.str(h, "day").equals(r.get("dateStr", "").trim())) {
				JsonObject o = Store.copy(h, new JsonObject(), "stuHomeworkId", "subjectId", "cusHomeworkContent", "resourceForApps");
				o.addProperty("subjectName", Store.str(s.get("subjects", Store.str(h, "subjectId")), "subjectName", ""));
				JsonObject core = s.get("programCores", Store.str(h, "creditId"));
				if (core != null) {
					o.add("programCore", core);
				}
				list.add(o);
			}
		}
		JsonObject o = Store.ok();
		o.add("subjectForViewResults", list);
		return o;
	}

	/** Homework for today, by a teacher of the class in a subject taught there; success is 101. */
	JsonObject releaseHomework(SchoolServer.Request r) {
		boolean teaches = false;
		for (JsonObject t : teachings(r.get("userId"), r.get("classesId"))) {
			teaches |= Store.str(t, "subjectId").equals(r.get("subjectId"));
		}
		if (!teaches) {
			return Store.result(-1, "您没有该班级该科目的发布权限");
		}
		JsonObject h = new JsonObject();
		h.addProperty("classesId", r.get("classesId"));
		h.addProperty("subjectId", r.get("subjectId"));
		h.addProperty("cusHomeworkContent", r.get("cusHomeworkContent", ""));
		h.addProperty("creditId", r.get("creditId", ""));
		h.addProperty("day", now("yyyy-MM-dd"));
		h.add("resourceForApps", strings(r.get("resourceIds"), "resourceUrl"));
		s.insert("homework", h);
		return Store.result(101, "发布成功");
	}

	/** The subjects the user teaches in the class. */
	JsonObject teachSubject(SchoolServer.Request r) {
		JsonArray list = new JsonArray();
		for (JsonObject t : teachings(r.get("userId"), r.get("classesId"))) {
			list.add(Store.copy(s.get("subjects", Store.str(t, "subjectId")), new JsonObject(), "subjectId", "subjectName"));
		}
		JsonObject o = Store.ok();
		o.add("subjectList", list);
		return o;
	}

	JsonObject programCore(SchoolServer.Request r) {
		JsonObject core = s.get("programCores", r.get("creditId"));
		if (core == null) {
			return Store.result(-1, "课程要点不存在");
		}
		JsonObject o = Store.ok();
		o.add("programCore", core);
		return o;
	}

	/** The page listing the program cores of a grade and subject; choosing one hands its id to the app. */
	String programCorePage(SchoolServer.Request r) {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>课程要点</title></head><body>");
		int n = 0;
		for (JsonObject c : s.where("programCores", "gradeId", r.get("gradeId"))) {
			if (Store.str(c, "subjectId").equals(r.get("subjectId"))) {
				n++;
				b.append("<p><a href=\"app://getCreditId=").append(Store.str(c, "creditId")).append("\">")
						.append(Store.str(c, "programCoreContent")).append("</a></p>");
			}
		}
		return b.append(n == 0 ? "<p>暂无课程要点</p>" : "").append("</body></html>").toString();
	}

	/** The user's classes (taught, or a child's); hasPush marks those the user teaches. */
	JsonObject classesForUser(SchoolServer.Request r) {
		String userId = r.get("userId");
		JsonArray list = new JsonArray();
		for (JsonObject c : s.table("classes").values()) {
			String classId = Store.str(c, "classesId");
			if (belongs(userId, classId)) {
				JsonObject o = new JsonObject();
				o.addProperty("classesId", classId);
				o.addProperty("classesName", Store.str(s.get("grades", Store.str(c, "gradeId")), "gradeName", "")
						+ Store.str(c, "classesName"));
				o.addProperty("hasPush", !teachings(userId, classId).isEmpty());
				list.add(o);
			}
		}
		JsonObject o = Store.ok();
		o.add("classesList", list);
		return o;
	}

	/** Class news, by a teacher of the class. */
	JsonObject sendDynamic(SchoolServer.Request r) {
		if (teachings(r.get("userId"), r.get("classesId")).isEmpty()) {
			return Store.result(-1, "您不能在该班级发布动态");
		}
		if (r.get("Content", "").isEmpty() && r.get("pictures", "").isEmpty()) {
			return Store.result(-1, "内容不能为空");
		}
		JsonObject d = new JsonObject();
		d.addProperty("classesId", r.get("classesId"));
		d.addProperty("userId", r.get("userId"));
		d.addProperty("content", r.get("Content", ""));
		d.add("pictures", strings(r.get("pictures"), "picUrl"));
		d.addProperty("createDate", now("yyyy-MM-dd HH:mm:ss"));
		System.out.println("class news stored: " + s.insert("dynamics", d));
		return Store.ok();
	}

	/** A growth record for a child, by one of the child's parents. */
	JsonObject saveGrowRecord(SchoolServer.Request r) {
		if (s.where("bindings", "studentId", r.get("studentId")).stream()
				.noneMatch(b -> Store.str(b, "parentId").equals(r.get("userId")))) {
			return Store.result(-1, "只能为自己的孩子记录成长");
		}
		JsonObject g = new JsonObject();
		for (String f : new String[] { "studentId", "userId", "growContent", "milePost", "honorRecord" }) {
			g.addProperty(f, r.get(f, ""));
		}
		g.add("growImage", strings(r.get("growImage"), "picUrl"));
		g.addProperty("createDate", now("yyyy-MM-dd HH:mm:ss"));
		System.out.println("growth record stored: " + s.insert("growRecords", g));
		return Store.ok();
	}
}
