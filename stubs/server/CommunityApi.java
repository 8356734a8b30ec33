/*
 * The school server stand-in's community paths: the forum's first page, posts, expert questions,
 * the parents' school, the baby market, social practice (activities, reviews and enrolments),
 * shares, the SMS check and the topic pages that the app's web views load.
 * Every topic is one record of the table "topics": topicType "0" a post, "2" an expert question,
 * "3" a deal; type is the board (FORUM_TYPES or DEAL_TYPES). Posts on the board "7" are the social
 * practice activities (points: what enrolling costs, given by the staff who publish them; the
 * app sends none) and those on "8" their reviews. Replies (floors) are in "replies"; the users
 * who praise a topic are its "praisedBy".
 * Registered after AccountApi, whose /getCode it extends.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

public class CommunityApi {

	static final String[][] FORUM_TYPES = { { "身心健康", "3" }, { "宝贝集市", "5" }, { "教育学习", "4" },
			{ "乐享生活", "6" }, { "社会实践", "7" }, { "活动回顾", "8" } };
	static final String[][] DEAL_TYPES = { { "图书", "1" }, { "玩具", "2" }, { "衣物", "3" }, { "其他", "9" } };
	static final String PAGE = "http://app.school-portal.example/app/getForumTopicDetail?topicId=";

	final Store s;

	CommunityApi(Store store) {
		this.s = store;
	}

	void register(Map<String, SchoolServer.Handler> routes) {
		routes.put("/getForumFirstPage", this::forumFirstPage);
		routes.put("/getTopicList", this::topicList);
		routes.put("/addTopicText", this::addTopicText);
		routes.put("/getPublicTopicList", this::publicTopicList);
		routes.put("/getDealTopicList", this::dealTopicList);
		routes.put("/addDealTopic", this::addDealTopic);
		routes.put("/getActivityTopicList", this::activityList);
		routes.put("/getReviewTopicList", this::reviewList);
		routes.put("/activityEnroll", this::enroll);
		routes.put("/getTopicShare", this::topicShare);
		routes.put("/getForumTopicDetail", this::topicPage);
		routes.put("/addStorey", this::addStorey);
		routes.put("/zan", this::zan);
		// enrolling (isRegisterPage 3) is for phones not yet registered: 8 sends the user to log in
		final SchoolServer.Handler codes = routes.get("/getCode");
		routes.put("/getCode", r -> "3".equals(r.get("isRegisterPage")) && s.userByPhone(r.get("phone", "")) != null
				? Store.result(8, "您的账号已注册") : codes.handle(r));
		// also asked for by other areas' screens
		routes.putIfAbsent("/checkCode", this::checkCode);
	}

	/** Topics of a kind, newest first; board null for any, title narrowed by a part of it. */
	List<JsonObject> topics(String topicType, String board, String search) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject t : s.table("topics").values()) {
			if (topicType.equals(Store.str(t, "topicType")) && (board == null || board.equals(Store.str(t, "type")))
					&& Store.str(t, "topicTopic", "").contains(search == null ? "" : search)) {
				out.add(t);
			}
		}
		Collections.reverse(out);
		return out;
	}

	/** The posts of the discussion boards (not activities or reviews). */
	List<JsonObject> publicTopics(String search) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject t : topics("0", null, search)) {
			if (!"7".equals(Store.str(t, "type")) && !"8".equals(Store.str(t, "type"))) {
				out.add(t);
			}
		}
		return out;
	}

	/** A topic as the lists show it (TopicList). */
	JsonObject row(JsonObject t) {
		JsonObject o = Store.copy(t, new JsonObject(), "topicId", "topicTopic", "topicStatus", "topicCreatorTime");
		JsonObject user = s.get("users", Store.str(t, "userId"));
		o.addProperty("topicTitle", Store.str(t, "topicTopic"));
		o.addProperty("topicCreatorName", Store.str(user, "userName", ""));
		o.addProperty("topicCreatorHeadPicAdd", Store.str(user, "photo", ""));
		String brief = Store.str(t, "content", "");
		if ("3".equals(Store.str(t, "topicType"))) {
			brief = ("1".equals(Store.str(t, "isFaceToFace")) ? "面议" : "￥" + Store.str(t, "price")) + " " + brief;
		}
		o.addProperty("topicBreif", brief);
		o.addProperty("topicVisit", Store.str(t, "visits", "0"));
		o.addProperty("topicReply", String.valueOf(s.where("replies", "topicId", Store.str(t, "topicId")).size()));
		return o;
	}

	JsonObject page(String listName, List<JsonObject> all, SchoolServer.Request r) {
		return page(listName, all, r, this::row);
	}

	/** One page of topics (pageNo, pageSize), each as the row makes it, with the count of all. */
	JsonObject page(String listName, List<JsonObject> all, SchoolServer.Request r, Function<JsonObject, JsonObject> row) {
		JsonArray a = new JsonArray();
		for (JsonObject t : Store.page(all, r.getInt("pageNo", 1), r.getInt("pageSize", 20))) {
			a.add(row.apply(t));
		}
		JsonObject o = Store.ok();
		o.addProperty("allCount", all.size());
		o.add(listName, a);
		return o;
	}

	/** Banners: the newest posts that carry pictures, each linking to its page. */
	JsonArray banners() {
		JsonArray a = new JsonArray();
		for (JsonObject t : publicTopics("")) {
			String pics = Store.str(t, "pics", "");
			if (!pics.isEmpty() && a.size() < 5) {
				JsonObject ad = new JsonObject();
				ad.addProperty("adId", Store.str(t, "topicId"));
				ad.addProperty("adName", Store.str(t, "topicTopic"));
				ad.addProperty("adImage", pics.split(",")[0]);
				ad.addProperty("adLink", PAGE + Store.str(t, "topicId"));
				a.add(ad);
			}
		}
		return a;
	}

	static JsonArray types(String[][] types, boolean pictures) {
		JsonArray a = new JsonArray();
		for (String[] t : types) {
			JsonObject o = new JsonObject();
			o.addProperty("typeName", t[0]);
			o.addProperty("typeValue", t[1]);
			if (pictures) {
				o.addProperty("picAddress", "");
			}
			a.add(o);
		}
		return a;
	}

	/** Community and education home (banners, boards, deal types, ban, unread) and the articles page. */
	JsonObject forumFirstPage(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		List<JsonObject> all = publicTopics("");
		JsonObject o = page("topicList", all, r);
		JsonArray banners = banners();
		o.add("advertisementList", banners);
		o.add("forumTypeList", types(FORUM_TYPES, true));
		o.add("dealTypeList", types(DEAL_TYPES, false));
		o.addProperty("inhibitStatus", "1".equals(Store.str(user, "inhibitStatus")));
		JsonArray top = new JsonArray();
		for (com.google.gson.JsonElement e : banners) {
			JsonObject ad = e.getAsJsonObject(), t = new JsonObject();
			t.addProperty("topicId", Store.str(ad, "adId"));
			t.addProperty("topicTopic", Store.str(ad, "adName"));
			top.add(t);
		}
		o.add("topTopicList", top);
		o.addProperty("questionsNum", String.valueOf(s.where("topics", "userId", r.get("userId")).stream()
				.filter(t -> "2".equals(Store.str(t, "topicType"))).count()));
		int unread = 0;
		long seen = Long.parseLong(Store.str(user, "forumSeen", "0"));
		for (JsonObject t : all) {
			if (Long.parseLong(Store.str(t, "createTime")) > seen && user != null
					&& !Store.str(user, "userId").equals(Store.str(t, "userId"))) {
				unread++;
			}
		}
		o.addProperty("topicUnread", unread);
		if (user != null) {
			user.addProperty("forumSeen", String.valueOf(System.currentTimeMillis()));
		}
		return o;
	}

	/** A board's posts, or all of the user's own posts (isMine "1"); banners with them. */
	JsonObject topicList(SchoolServer.Request r) {
		List<JsonObject> all;
		if ("1".equals(r.get("isMine"))) {
			all = new ArrayList<JsonObject>();
			for (JsonObject t : topics("0", null, r.get("searchTitle"))) {
				if (Store.str(t, "userId").equals(r.get("userId"))) {
					all.add(t);
				}
			}
		} else {
			all = topics("0", r.get("type", ""), r.get("searchTitle"));
		}
		JsonObject o = page("topicList", all, r);
		o.add("advertisementList", banners());
		o.add("topTopicList", new JsonArray());
		return o;
	}

	JsonObject newTopic(JsonObject user, String topicType, String type, String title, String content, String pics) {
		JsonObject t = new JsonObject();
		t.addProperty("userId", Store.str(user, "userId"));
		t.addProperty("topicType", topicType);
		t.addProperty("type", type);
		t.addProperty("topicTopic", title);
		t.addProperty("content", content);
		t.addProperty("pics", pics);
		t.addProperty("topicStatus", "0");
		t.add("praisedBy", new JsonArray());
		t.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
		t.addProperty("topicCreatorTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		return s.insert("topics", t);
	}

	/** A post (topicType "0", on board type), an expert question ("2", with resultId) or an activity. */
	JsonObject addTopicText(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		if ("1".equals(Store.str(user, "inhibitStatus"))) {
			return Store.result(-1, "由于您违规操作，已被禁言！");
		}
		String topicType = r.get("topicType", "0");
		String title = r.get("topic", "").trim();
		String content = r.get("content", "");
		String pics = r.get("pics", "");
		if (!"2".equals(topicType) && title.isEmpty()) {
			return Store.result(-1, "请输入标题");
		}
		if (content.trim().isEmpty() && pics.isEmpty()) {
			return Store.result(-1, "请输入内容");
		}
		if ("2".equals(topicType) && title.isEmpty()) {
			title = content.length() > 20 ? content.substring(0, 20) : content;
		}
		JsonObject t = newTopic(user, topicType, r.get("type", ""), title, content, pics);
		t.addProperty("resultId", r.get("resultId", ""));
		t.addProperty("points", r.get("points", "0"));
		JsonObject o = Store.result(100, "发布成功");
		o.addProperty("topicId", Store.str(t, "topicId"));
		return o;
	}

	JsonObject publicTopicList(SchoolServer.Request r) {
		return page("topicList", publicTopics(r.get("searchTitle")), r);
	}

	JsonObject dealTopicList(SchoolServer.Request r) {
		List<JsonObject> all = topics("3", null, r.get("searchTitle"));
		if ("1".equals(r.get("isMine"))) {
			all.removeIf(t -> !Store.str(t, "userId").equals(r.get("userId")));
		}
		JsonObject o = page("topicList", all, r);
		o.add("dealTypeList", types(DEAL_TYPES, false));
		return o;
	}

	JsonObject addDealTopic(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		boolean knownType = false;
		for (String[] t : DEAL_TYPES) {
			knownType |= t[1].equals(r.get("type"));
		}
		if (r.get("title", "").trim().isEmpty()) {
			return Store.result(-1, "请输入宝贝名称");
		} else if (r.get("price", "").isEmpty() && !"1".equals(r.get("isFaceToFace"))) {
			return Store.result(-1, "请输入价格或选择面议");
		} else if (r.get("phone", "").isEmpty()) {
			return Store.result(-1, "请输入联系电话");
		} else if (r.get("stuffCount", "").isEmpty()) {
			return Store.result(-1, "请输入物品数量");
		} else if (!knownType) {
			return Store.result(-1, "请选择物品类型");
		} else if (r.get("pics", "").isEmpty()) {
			return Store.result(-1, "请上传相关宝贝图片");
		}
		JsonObject t = newTopic(user, "3", r.get("type"), r.get("title").trim(), r.get("content", ""), r.get("pics"));
		for (String f : new String[] { "price", "isFaceToFace", "stuffCount", "phone" }) {
			t.addProperty(f, r.get(f, ""));
		}
		return Store.result(100, "发布成功");
	}

	JsonObject activityList(SchoolServer.Request r) {
		return page("activityList", topics("0", "7", ""), r, t -> {
			JsonObject o = new JsonObject();
			o.addProperty("activityId", Store.str(t, "topicId"));
			o.addProperty("activityTitle", Store.str(t, "topicTopic"));
			o.addProperty("activityPicAdd", Store.str(t, "pics", "").split(",")[0]);
			o.addProperty("activityDate", Store.str(t, "topicCreatorTime"));
			o.addProperty("activityAddress", Store.str(s.get("schools", Store.str(s.get("users",
					Store.str(t, "userId")), "schoolId")), "schoolName", ""));
			o.addProperty("points", Store.str(t, "points", "0"));
			o.addProperty("enrollStatus", enrolment(Store.str(t, "topicId"), r.get("userId")) == null ? "0" : "1");
			return o;
		});
	}

	JsonObject reviewList(SchoolServer.Request r) {
		return page("reviewList", topics("0", "8", ""), r, t -> {
			JsonObject o = new JsonObject();
			o.addProperty("reviewId", Store.str(t, "topicId"));
			o.addProperty("reviewTitle", Store.str(t, "topicTopic"));
			o.addProperty("reviewPicAdd", Store.str(t, "pics", "").split(",")[0]);
			o.addProperty("reviewDate", Store.str(t, "topicCreatorTime"));
			return o;
		});
	}

	JsonObject enrolment(String topicId, String userId) {
		for (JsonObject e : s.where("enrolments", "topicId", topicId)) {
			if (Store.str(e, "userId").equals(userId)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Enrols a child in an activity. A logged-in user pays the activity's points; without a login
	 * the phone (checked by SMS code before) names the account, made here when new, and a session
	 * is opened for it.
	 */
	JsonObject enroll(SchoolServer.Request r) {
		JsonObject topic = s.get("topics", r.get("topicId"));
		if (topic == null || !"7".equals(Store.str(topic, "type"))) {
			return Store.result(-1, "活动不存在");
		}
		String phone = r.get("phone", "");
		if (phone.isEmpty()) {
			return Store.result(-1, "请填写手机号码");
		} else if (r.get("name", "").isEmpty()) {
			return Store.result(-1, "请填写小孩姓名");
		}
		JsonObject user = s.get("users", r.get("userId"));
		boolean pays = user != null;
		int cost = Integer.parseInt(Store.str(topic, "points", "0"));
		String info = "报名成功";
		if (user == null) {
			user = s.userByPhone(phone);
			if (user == null) {
				user = new JsonObject();
				user.addProperty("phone", phone);
				user.addProperty("password", "");
				user.addProperty("roleCode", "1");
				user.addProperty("userName", phone);
				user.addProperty("points", "0");
				user.addProperty("registerStatus", "0");
				user.addProperty("teacherStatus", "");
				user.addProperty("parentsStatus", "0");
				user.addProperty("areaId", "");
				s.insert("users", user);
			}
		}
		String userId = Store.str(user, "userId");
		if (enrolment(r.get("topicId"), userId) != null) {
			return Store.result(-1, "您已报名该活动");
		}
		if (pays) {
			int points = Integer.parseInt(Store.str(user, "points", "0"));
			if (points < cost) {
				return Store.result(-126, "云豆不足");
			}
			user.addProperty("points", String.valueOf(points - cost));
			if (cost > 0) {
				info = "报名成功，消耗" + cost + "云豆";
				MessageApi.record(s, user, "consume", "活动报名：" + Store.str(topic, "topicTopic"), cost);
			}
		}
		JsonObject e = new JsonObject();
		for (String f : new String[] { "topicId", "phone", "name", "sex", "school", "gradeId", "classes", "name2" }) {
			e.addProperty(f, r.get(f, ""));
		}
		e.addProperty("userId", userId);
		s.insert("enrolments", e);
		JsonObject o = Store.result(100, info);
		o.addProperty("userId", userId);
		o.addProperty("sessionId", r.get("userId") == null || r.get("userId").isEmpty()
				? s.openSession(userId, r.get("clientId")) : s.sessions.get(userId));
		return o;
	}

	JsonObject topicShare(SchoolServer.Request r) {
		JsonObject t = s.get("topics", r.get("topicId"));
		if (t == null) {
			return Store.result(-1, "话题不存在");
		}
		JsonObject o = Store.ok();
		o.addProperty("title", Store.str(t, "topicTopic"));
		o.addProperty("text", Store.str(t, "content", ""));
		o.addProperty("url", PAGE + Store.str(t, "topicId"));
		o.addProperty("imageUrl", Store.str(t, "pics", "").split(",")[0]);
		return o;
	}

	static String esc(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String enc(String v) {
		return URLEncoder.encode(v == null ? "" : v, StandardCharsets.UTF_8);
	}

	/** The topic's page: its text, pictures, praise, floors (each with a reply link), share and enrol links. */
	Object topicPage(SchoolServer.Request r) {
		JsonObject t = s.get("topics", r.get("topicId"));
		if (t == null) {
			return "<html><body><p>话题不存在</p><a href=\"app://back?isDelete=1\">返回</a></body></html>";
		}
		if ("/getForumTopicDetail".equals(r.path)) {
			t.addProperty("visits", String.valueOf(Integer.parseInt(Store.str(t, "visits", "0")) + 1));
		}
		String id = Store.str(t, "topicId");
		JsonObject author = s.get("users", Store.str(t, "userId"));
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(esc(Store.str(t, "topicTopic"))).append("</title><script>\nvar me = 'topicId=").append(id).append("&userId=")
				.append(enc(r.get("userId"))).append("&sessionId=").append(enc(r.get("sessionId"))).append("';\n")
				.append("function addStorey(storeyId, content, type) {\n location.href = '/app/addStorey?' + me")
				.append(" + '&storeyId=' + encodeURIComponent(storeyId) + '&type=' + type + '&content=' + encodeURIComponent(content);\n}\n")
				.append("function zan(flag) {\n location.href = '/app/zan?' + me + '&zan=' + flag;\n}\n</script></head><body>\n");
		if (r.get("replied") != null) {
			// a stored reply is first counted by the app (the bare app://forum), then its reply bar is reset
			h.append("<script>").append(r.get("added") != null ? "location.href = 'app://forum';\n" : "")
					.append("setTimeout(function() { location.href = 'app://forum?type=1'; }, 100);</script>\n");
		}
		h.append("<h1>").append(esc(Store.str(t, "topicTopic"))).append("</h1>\n<p class=\"author\">")
				.append(esc(Store.str(author, "userName", ""))).append(" ").append(Store.str(t, "topicCreatorTime")).append("</p>\n");
		h.append("<div class=\"content\">").append(esc(Store.str(t, "content", ""))).append("</div>\n");
		if ("3".equals(Store.str(t, "topicType"))) {
			h.append("<p class=\"deal\">").append("1".equals(Store.str(t, "isFaceToFace")) ? "面议" : "￥" + esc(Store.str(t, "price")))
					.append(" 数量 ").append(esc(Store.str(t, "stuffCount"))).append(" 电话 ").append(esc(Store.str(t, "phone"))).append("</p>\n");
		}
		String pics = Store.str(t, "pics", "");
		String[] pic = pics.isEmpty() ? new String[0] : pics.split(",");
		for (int i = 0; i < pic.length; i++) {
			h.append("<a href=\"app://imageShow?urls=").append(pics).append("&position=").append(i).append("\"><img src=\"")
					.append(esc(pic[i])).append("\"></a>\n");
		}
		if ("7".equals(Store.str(t, "type"))) {
			h.append("<a class=\"enroll\" href=\"app://activeapply?points=").append(Store.str(t, "points", "0"))
					.append("&id=").append(id).append("\">我要报名</a>\n");
			h.append("<p class=\"enrolled\">已报名").append(s.where("enrolments", "topicId", id).size()).append("人</p>\n");
		}
		h.append("<p class=\"zan\">").append(t.getAsJsonArray("praisedBy").size()).append("人赞过</p>\n");
		h.append("<a class=\"share\" href=\"app://share?title=").append(enc(Store.str(t, "topicTopic"))).append("&url=")
				.append(enc(PAGE + id)).append("&text=").append(enc(Store.str(t, "content", ""))).append("&imageUrl=")
				.append(enc(pic.length > 0 ? pic[0] : "")).append("\">分享</a>\n<ol class=\"floors\">\n");
		for (JsonObject reply : s.where("replies", "topicId", id)) {
			String name = Store.str(s.get("users", Store.str(reply, "userId")), "userName", "");
			h.append("<li>").append(esc(name)).append(": ").append(esc(Store.str(reply, "content")));
			if (reply.has("storeyId")) {
				h.append(" (回复").append(esc(Store.str(reply, "storeyId"))).append("楼)");
			}
			h.append(" <a href=\"app://forum?storeyId=").append(Store.str(reply, "replyId")).append("&userName=")
					.append(enc(name)).append("&reply=floor\">回复</a></li>\n");
		}
		return h.append("</ol>\n</body></html>").toString();
	}

	/** The page's addStorey: stores a reply to the topic (type "1") or to a floor ("2"), tells of it, then shows the page. */
	Object addStorey(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		JsonObject t = s.get("topics", r.get("topicId"));
		if (user == null || t == null) {
			return "<html><body><p>请先登录</p></body></html>";
		}
		if ("1".equals(Store.str(user, "inhibitStatus"))) {
			return "<html><body><script>location.href = 'app://forum?status=1';</script></body></html>";
		}
		String content = r.get("content", "").trim();
		if (!content.isEmpty()) {
			JsonObject reply = new JsonObject();
			reply.addProperty("topicId", Store.str(t, "topicId"));
			reply.addProperty("userId", Store.str(user, "userId"));
			reply.addProperty("content", content);
			if ("2".equals(r.get("type")) && s.get("replies", r.get("storeyId")) != null) {
				reply.addProperty("storeyId", r.get("storeyId"));
			}
			s.insert("replies", reply);
			r.params.put("added", "1");
			// the topic's author and the user replied to (the floor's) get a reply message opening the topic's page
			Stream.of(t, s.get("replies", Store.str(reply, "storeyId"))).map(o -> Store.str(o, "userId")).distinct()
					.filter(id -> id != null && !id.equals(Store.str(user, "userId"))).forEach(id -> MessageApi.message(s, id,
							"2", "2", Store.str(t, "topicId"), content, PAGE + Store.str(t, "topicId"), user));
		}
		r.params.put("replied", "1");
		return topicPage(r);
	}

	/** The page's zan: the user praises the topic ("1") or takes the praise back ("0"), then sees the page. */
	Object zan(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		JsonObject t = s.get("topics", r.get("topicId"));
		if (user == null || t == null) {
			return "<html><body><p>请先登录</p></body></html>";
		}
		JsonArray praised = t.getAsJsonArray("praisedBy");
		praised.remove(new JsonPrimitive(Store.str(user, "userId")));
		if ("1".equals(r.get("zan"))) {
			praised.add(Store.str(user, "userId"));
		}
		return topicPage(r);
	}

	JsonObject checkCode(SchoolServer.Request r) {
		if (!s.useCode(r.get("phone", ""), r.get("code"))) {
			return Store.result(-1, "验证码错误");
		}
		return Store.ok();
	}
}
