/*
 * The school server stand-in's paths for points and their exchange page, invitations, messages
 * and feedback. A user's points total is the "points" field of the user; every change is a point
 * record (obtained or spent). Invitations, messages and feedback are tables of their own. Other
 * areas award points with award(...), record points spent with record(...) and send a message
 * with message(...).
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MessageApi {

	/** The ways to earn points: type, name, points. Types 4 and 5 are class work of a teacher. */
	static final String[][] RULES = { { "1", "注册奖励", "10" },
			{ "2", "邀请好友注册", String.valueOf(AccountApi.INVITE_POINTS) }, { "3", "发布优质帖", "5" },
			{ "4", "发布班级通知", "2" }, { "5", "布置家庭作业", "2" } };
	/** A system message's type telling of a points change; its typeId is the new total. */
	static final String POINTS_MESSAGE = "420";

	final Store s;

	MessageApi(Store store) {
		this.s = store;
	}

	void register(Map<String, SchoolServer.Handler> routes) {
		routes.put("/getPointsDescPush", this::pointsDesc);
		routes.put("/getPointsObtainByUserId", r -> pointRecords(r, "obtain"));
		routes.put("/getPointsConsumeUserId", r -> pointRecords(r, "consume"));
		routes.put("/getRegisterPoints", this::registerPoints);
		routes.put("/14000/gotoExchange", this::exchangePage);
		routes.put("/getInviteList", this::inviteList);
		routes.put("/getShare", this::share);
		routes.put("/getMessageList", this::messageList);
		routes.put("/sendFeedBack", this::sendFeedBack);
		routes.put("/getFeedBackReplyList", this::feedBackList);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static String rule(String type, int field) {
		for (String[] rule : RULES) {
			if (rule[0].equals(type)) {
				return rule[field];
			}
		}
		return null;
	}

	/** Gives a user the points of a rule: the total grows, a record is kept and a message sent. */
	static void award(Store s, JsonObject user, String type) {
		int points = Integer.parseInt(rule(type, 2));
		String total = String.valueOf(Integer.parseInt(Store.str(user, "points", "0")) + points);
		user.addProperty("points", total);
		record(s, user, "obtain", rule(type, 1), points);
		message(s, Store.str(user, "userId"), "1", POINTS_MESSAGE, total,
				rule(type, 1) + "，获得" + points + "云豆，当前共" + total + "云豆", "", null);
	}

	/** Keeps a record of a user's points obtained or spent (kind "obtain" or "consume"). */
	static void record(Store s, JsonObject user, String kind, String name, int points) {
		JsonObject record = new JsonObject();
		record.addProperty("userId", Store.str(user, "userId"));
		record.addProperty("kind", kind);
		record.addProperty("pointSourceName", name);
		record.addProperty("point", String.valueOf(points));
		record.addProperty("updateDate", now());
		s.insert("pointRecords", record);
	}

	/** A message to a user: category "1" system, "2" a reply to the user (from: who replied). */
	static JsonObject message(Store s, String userId, String category, String type, String typeId, String content,
			String url, JsonObject from) {
		JsonObject m = new JsonObject();
		m.addProperty("userId", userId);
		m.addProperty("category", category);
		m.addProperty("type", type);
		m.addProperty("typeId", typeId);
		m.addProperty("content", content);
		m.addProperty("url", url);
		m.addProperty("createDate", now());
		m.addProperty("userName", Store.str(from, "userName", ""));
		m.addProperty("photo", Store.str(from, "photo", ""));
		m.addProperty("read", false);
		return s.insert("messages", m);
	}

	/** The records of a user in a table, newest first. */
	List<JsonObject> newestFirst(String table, String userId) {
		List<JsonObject> list = new ArrayList<JsonObject>(s.where(table, "userId", userId));
		Collections.reverse(list);
		return list;
	}

	JsonObject pointsDesc(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		JsonObject o = Store.ok();
		o.addProperty("explaining", "云豆可用于兑换礼品和报名活动，完成下面的任务即可获得云豆");
		o.addProperty("totalPoints", Store.str(user, "points", "0"));
		JsonArray sources = new JsonArray();
		for (String[] rule : RULES) {
			JsonObject source = new JsonObject();
			source.addProperty("type", rule[0]);
			source.addProperty("pointSourceName", rule[1]);
			source.addProperty("point", rule[2]);
			sources.add(source);
		}
		o.add("pointsSourceList", sources);
		return o;
	}

	JsonObject pointRecords(SchoolServer.Request r, String kind) {
		JsonObject user = s.get("users", r.get("userId"));
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject record : newestFirst("pointRecords", Store.str(user, "userId"))) {
			if (kind.equals(Store.str(record, "kind"))) {
				all.add(record);
			}
		}
		JsonObject o = Store.ok();
		o.addProperty("allCount", all.size());
		o.addProperty("point", Store.str(user, "points", "0"));
		o.addProperty("invitePoint", "还没有获得积分，邀请好友注册可获得" + rule("2", 2) + "积分");
		o.add("pointRecordList", Store.array(Store.page(all, r.getInt("pageNo", 1), r.getInt("pageSize", 30))));
		return o;
	}

	/** The exchange page: the user's points and what they pay for, the activities whose enrolment costs no more. */
	String exchangePage(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		if (user == null) {
			return AccountApi.page("云豆兑换", "<p>请先登录</p>");
		}
		int points = Integer.parseInt(Store.str(user, "points", "0"));
		StringBuilder b = new StringBuilder("<p>我的云豆：").append(points).append("</p><ul>");
		for (JsonObject t : s.where("topics", "type", "7")) {
			int cost = Integer.parseInt(Store.str(t, "points", "0"));
			if (cost > 0 && cost <= points) {
				b.append("<li>").append(CommunityApi.esc(Store.str(t, "topicTopic"))).append("：").append(cost).append("云豆</li>");
			}
		}
		return AccountApi.page("云豆兑换", b.append("</ul>").toString());
	}

	/** The registration reward, once per user. */
	JsonObject registerPoints(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		for (JsonObject record : s.where("pointRecords", "userId", Store.str(user, "userId"))) {
			if (rule("1", 1).equals(Store.str(record, "pointSourceName"))) {
				return Store.result(-1, "已领取过注册奖励");
			}
		}
		award(s, user, "1");
		return Store.ok();
	}

	/** The inviter that a new user names (AccountApi's /invitePoints) is rewarded; the invitation is kept. */
	static void invited(Store s, JsonObject inviter, JsonObject invitee) {
		JsonObject invite = new JsonObject();
		invite.addProperty("userId", Store.str(inviter, "userId"));
		invite.addProperty("inviteeId", Store.str(invitee, "userId"));
		invite.addProperty("date", now());
		invite.addProperty("points", rule("2", 2));
		s.insert("invites", invite);
		award(s, inviter, "2");
	}

	static String inviteLink(Store s, JsonObject user) {
		return Store.str(s.settings, "downloadUrl") + "?inviter=" + Store.str(user, "phone");
	}

	JsonObject inviteList(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		JsonArray list = new JsonArray();
		for (JsonObject invite : newestFirst("invites", Store.str(user, "userId"))) {
			JsonObject invitee = s.get("users", Store.str(invite, "inviteeId"));
			JsonObject o = new JsonObject();
			o.addProperty("date", Store.str(invite, "date"));
			String name = Store.str(invitee, "userName", "");
			o.addProperty("content", (name.isEmpty() ? Store.str(invitee, "phone") : name) + " 注册成功");
			o.addProperty("pointsDetail", Store.str(invite, "points"));
			list.add(o);
		}
		JsonObject o = Store.ok();
		o.addProperty("inviteLink", inviteLink(s, user));
		o.addProperty("points", "每成功邀请一位好友注册，可获得" + rule("2", 2) + "积分");
		o.add("inviteList", list);
		return o;
	}

	JsonObject share(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		if (!"invite".equals(r.get("type"))) {
			return Store.result(-1, "没有可分享的内容");
		}
		JsonObject o = Store.ok();
		o.addProperty("title", Store.str(user, "userName", "") + "邀请您加入五维云");
		o.addProperty("url", inviteLink(s, user));
		o.addProperty("text", "下载五维云，注册时填写邀请人手机号" + Store.str(user, "phone"));
		o.addProperty("imageUrl", "");
		return o;
	}

	/** One page of a user's messages of one category; the page is read once it is sent. */
	JsonObject messageList(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		String category = r.get("type", "1");
		List<JsonObject> all = new ArrayList<JsonObject>();
		int systemUnread = 0;
		int replyUnread = 0;
		for (JsonObject m : newestFirst("messages", Store.str(user, "userId"))) {
			boolean unread = !m.get("read").getAsBoolean();
			systemUnread += unread && "1".equals(Store.str(m, "category")) ? 1 : 0;
			replyUnread += unread && "2".equals(Store.str(m, "category")) ? 1 : 0;
			if (category.equals(Store.str(m, "category"))) {
				all.add(m);
			}
		}
		List<JsonObject> page = Store.page(all, r.getInt("pageNo", 1), r.getInt("pageSize", 10));
		JsonArray list = new JsonArray();
		for (JsonObject m : page) {
			list.add(Store.copy(m, new JsonObject(), "type", "typeId", "content", "createDate", "url", "userName",
					"photo"));
			m.addProperty("read", true);
		}
		JsonObject o = Store.ok();
		o.addProperty("messageTotal", all.size());
		o.addProperty("messageUnread", systemUnread);
		o.addProperty("replyUnread", replyUnread);
		o.add("messageList", list);
		return o;
	}

	JsonObject sendFeedBack(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		String question = r.get("question", "").trim();
		if (question.isEmpty()) {
			return Store.result(-1, "请输入反馈内容");
		}
		JsonObject feedback = new JsonObject();
		feedback.addProperty("userId", Store.str(user, "userId"));
		feedback.addProperty("question", question);
		feedback.addProperty("questionDate", now());
		feedback.addProperty("reply", "");
		feedback.addProperty("state", "0");
		s.insert("feedbacks", feedback);
		return Store.ok();
	}

	JsonObject feedBackList(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		JsonArray list = new JsonArray();
		for (JsonObject f : newestFirst("feedbacks", Store.str(user, "userId"))) {
			list.add(Store.copy(f, new JsonObject(), "question", "questionDate", "reply", "state"));
		}
		JsonObject o = Store.ok();
		o.add("replyList", list);
		return o;
	}
}
