/*
 * The school server stand-in's paths for the education section: the user's questions to the
 * experts, the tests and their results, and the pages that the app's web view
 * opens for them (the measurement, a test and its result, the user protocol, an ad).
 * A test is taken on its page: the page's form posts the child it is about and the answers to
 * /14000/forum/test/submit, which stores the result in the table "testResults".
 */
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class EducationApi {

	/** The tests: id, name, who answers them (target "child" or "parent"), then the questions. */
	static final String[][] TESTS = {
			{ "tt1", "儿童注意力测评", "child", "孩子做作业时容易分心吗？", "孩子常常丢三落四吗？", "孩子很难安静地坐十分钟吗？" },
			{ "tt2", "儿童情绪测评", "child", "孩子常常为小事发脾气吗？", "孩子遇到困难容易哭吗？" },
			{ "tt3", "家长教养方式测评", "parent", "您常常替孩子做决定吗？", "孩子犯错时您会先发火吗？" } };

	final Store s;
	final CoreApi core;

	EducationApi(Store store) {
		this.s = store;
		this.core = new CoreApi(store);
	}

	void register(Map<String, SchoolServer.Handler> routes) {
		routes.put("/getMyExpertQuestionsList", this::expertQuestions);
		routes.put("/getTestTitleList", this::testTitles);
		routes.put("/getTestResultList", this::testResults);
		routes.put("/forum/test/measurement", this::measurementPage);
		routes.put("/14000/forum/test/selectChild", this::testPage);
		routes.put("/14000/forum/test/submit", this::submitTest);
		routes.put("/forum/test/testResult", this::resultPage);
		routes.putIfAbsent("/14000/gotoUserProtocol", this::protocolPage);
		routes.put("/visitAdv", this::adPage);
	}

	static String[] test(String titleId) {
		for (String[] t : TESTS) {
			if (t[0].equals(titleId)) {
				return t;
			}
		}
		return null;
	}

	/** The user's questions to the experts (topicType "2"), newest first. */
	JsonObject expertQuestions(SchoolServer.Request r) {
		if (s.get("users", r.get("userId")) == null) {
			return Store.result(-109, "请先登录");
		}
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject t : s.where("topics", "userId", r.get("userId"))) {
			if ("2".equals(Store.str(t, "topicType"))) {
				JsonObject o = Store.copy(t, new JsonObject(), "topicId", "topicStatus");
				o.addProperty("topicTitle", Store.str(t, "topicTopic"));
				mine.add(0, o);
			}
		}
		return Store.list("topicList", mine);
	}

	JsonObject testTitles(SchoolServer.Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (String[] t : TESTS) {
			JsonObject o = new JsonObject();
			o.addProperty("titleId", t[0]);
			o.addProperty("titleName", t[1]);
			o.addProperty("target", t[2]);
			o.addProperty("titlePic", "");
			list.add(o);
		}
		return Store.list("titleList", list);
	}

	/** The user's results, newest first, of one child when studentId is given. */
	JsonObject testResults(SchoolServer.Request r) {
		if (s.get("users", r.get("userId")) == null) {
			return Store.result(-109, "请先登录");
		}
		String studentId = r.get("studentId", "");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : s.where("testResults", "userId", r.get("userId"))) {
			if (studentId.isEmpty() || studentId.equals(Store.str(t, "studentId"))) {
				list.add(0, Store.copy(t, new JsonObject(), "resultId", "titleName", "studentName", "testTime"));
			}
		}
		JsonObject o = Store.ok();
		o.addProperty("allCount", list.size());
		o.add("testList", Store.array(Store.page(list, r.getInt("pageNo", 1), r.getInt("pageSize", 20))));
		return o;
	}

	/** The tests for children, for the grade and sex chosen on the measurement screen. */
	String measurementPage(SchoolServer.Request r) {
		StringBuilder b = new StringBuilder("<p>").append(CommunityApi.esc(r.get("grade", ""))).append(" ")
				.append(CommunityApi.esc(r.get("sex", ""))).append("</p><ul>");
		for (String[] t : TESTS) {
			if ("child".equals(t[2])) {
				b.append("<li><a href=\"/app/14000/forum/test/selectChild?userId=").append(CommunityApi.esc(r.get("userId", "")))
						.append("&titleId=").append(t[0]).append("&currentRole=1\">").append(t[1]).append("</a></li>");
			}
		}
		return page("在线测评", b.append("</ul>").toString());
	}

	/** A test (of a child, or of the parent about a child): the child it is about, then each question, 是 or 否. */
	String testPage(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		String[] test = test(r.get("titleId"));
		if (user == null || test == null) {
			return page("测评", "<p>请先登录</p>");
		}
		StringBuilder b = new StringBuilder("<form method=\"post\" action=\"/app/14000/forum/test/submit\">")
				.append("<input type=\"hidden\" name=\"userId\" value=\"").append(CommunityApi.esc(Store.str(user, "userId")))
				.append("\"><input type=\"hidden\" name=\"titleId\" value=\"").append(test[0]).append("\">");
		for (JsonElement e : core.students(Store.str(user, "userId"))) {
			JsonObject st = e.getAsJsonObject();
			b.append("<label><input type=\"radio\" name=\"studentId\" value=\"").append(Store.str(st, "studentId"))
					.append("\">").append(CommunityApi.esc(Store.str(st, "studentName"))).append("</label>");
		}
		for (int i = 3; i < test.length; i++) {
			b.append("<p>").append(test[i]).append("</p>");
			b.append("<label><input type=\"radio\" name=\"q").append(i - 3).append("\" value=\"1\">是</label>");
			b.append("<label><input type=\"radio\" name=\"q").append(i - 3).append("\" value=\"0\">否</label>");
		}
		return page(test[1], b.append("<input type=\"submit\" value=\"提交\"></form>").toString());
	}

	/** The answers of a test page: one of the user's children must be chosen; the score counts the 是 answers. */
	String submitTest(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		String[] test = test(r.get("titleId"));
		if (user == null || test == null) {
			return page("测评", "<p>请先登录</p>");
		}
		JsonObject binding = null;
		for (JsonObject b : s.where("bindings", "parentId", Store.str(user, "userId"))) {
			binding = r.get("studentId", "").equals(Store.str(b, "studentId")) ? b : binding;
		}
		if (binding == null) {
			return page(test[1], "<p>请选择孩子</p>");
		}
		int score = 0;
		for (int i = 3; i < test.length; i++) {
			score += "1".equals(r.get("q" + (i - 3))) ? 1 : 0;
		}
		JsonObject t = new JsonObject();
		t.addProperty("userId", Store.str(user, "userId"));
		t.addProperty("studentId", r.get("studentId"));
		t.addProperty("studentName", Store.str(s.get("students", r.get("studentId")), "studentName"));
		t.addProperty("titleId", test[0]);
		t.addProperty("titleName", test[1]);
		t.addProperty("testTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		t.addProperty("score", score + "/" + (test.length - 3));
		return result(s.insert("testResults", t));
	}

	String resultPage(SchoolServer.Request r) {
		JsonObject t = s.get("testResults", r.get("resultId"));
		if (t == null || !Store.str(t, "userId").equals(r.get("userId"))) {
			return page("测评结果", "<p>测评结果不存在</p>");
		}
		return result(t);
	}

	String result(JsonObject t) {
		return page(Store.str(t, "titleName"), "<p>" + CommunityApi.esc(Store.str(t, "studentName")) + " " + Store.str(t, "testTime")
				+ "</p><p>得分：" + Store.str(t, "score") + "</p>");
	}

	String protocolPage(SchoolServer.Request r) {
		return page("用户协议", "<p>发布的内容须真实、合法，不得侵犯他人权益；违规的用户将被禁言。</p>");
	}

	/** A banner's page (banners are posts with pictures: advertisingId is the topic's id). */
	String adPage(SchoolServer.Request r) {
		JsonObject t = s.get("topics", r.get("advertisingId"));
		if (t == null) {
			return page("广告", "<p>该内容已下线</p>");
		}
		return page(Store.str(t, "topicTopic"), "<p>" + CommunityApi.esc(Store.str(t, "content")) + "</p>");
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"UTF-8\"><title>" + CommunityApi.esc(title) + "</title></head><body><h3>" + CommunityApi.esc(title)
				+ "</h3>" + body + "</body></html>";
	}
}
