/*
 * A single shared store for login and user state over PreferenceUtils' preferences. Many methods
 * are other names for a few operations: every save ends in commitUser, the three mute checks read
 * the same "muted" key, and getLoginFlag equals getLoginState. As in LocalStore, getInstance keeps
 * the first instance and ignores later contexts.
 */
package com.hx.wwy.util;

import android.content.Context;

import com.hx.wwy.CCApplication;
import com.hx.wwy.bean.LoginResult;

/**
 * 登录会话的本地存储，与PreferenceUtils存于同一份偏好
 */
public class SessionStore extends PreferenceUtils {

	private static SessionStore instance;

	private SessionStore(Context cxt) {
		super(cxt);
	}

	public static SessionStore getInstance(Context cxt) {
		PreferenceUtils.getInstance(cxt);
		if (instance == null) {
			instance = new SessionStore(cxt);
		}
		return instance;
	}

	public static SessionStore get(Context cxt) {
		return getInstance(cxt);
	}

	public String getValue(String key) {
		return getString(key);
	}

	/**
	 * 已登录返回"true"，否则"false"
	 */
	public String getLoginState() {
		// A stored "loginState" wins. Otherwise login is inferred from a non-empty user id, giving
		// "true" or "false".
		String state = getString("loginState");
		if (state.length() > 0) {
			return state;
		}
		return String.valueOf(getUserId().length() > 0);
	}

	public void setLoginState(String state) {
		putString("loginState", state);
	}

	public String getLoginFlag() {
		return getLoginState();
	}

	public String getRoleCode() {
		// The role comes from the member info held by CCApplication, not from preferences; with no
		// member info, the result is an empty string.
		LoginResult member = CCApplication.getInstance().getMemberInfo();
		return member == null ? "" : member.getRoleCode();
	}

	public boolean saveUserInfo(String userId, String childId, String teacherClassId,
			String sessionId, String photo) {
		return commitUser(userId, childId, teacherClassId, sessionId, photo);
	}

	public boolean saveUserInfo(String userId, String childId, String sessionId, String photo) {
		// The four-argument saves store "0" as teacherClassId.
		return commitUser(userId, childId, "0", sessionId, photo);
	}

	public boolean saveParentInfo(String userId, String childId, String teacherClassId,
			String sessionId, String photo) {
		return commitUser(userId, childId, teacherClassId, sessionId, photo);
	}

	public boolean saveTeacherInfo(String userId, String childId, String teacherClassId,
			String sessionId, String photo) {
		return commitUser(userId, childId, teacherClassId, sessionId, photo);
	}

	public boolean saveParentInfo(String userId, String childId, String sessionId, String photo) {
		return commitUser(userId, childId, "0", sessionId, photo);
	}

	public void saveClassesId(String classId) {
		setChooseChildClassId(classId);
	}

	public void saveGradeId(String gradeId) {
		saveChooseGradeId(gradeId);
	}

	public boolean isMuted() {
		// Only the exact text "true" counts as muted.
		return "true".equals(getString("muted"));
	}

	public boolean isSpeakBanned() {
		return isMuted();
	}

	public boolean isBanned() {
		return isMuted();
	}

	/**
	 * 云豆不足以报名活动时为"true"
	 */
	public String isPointsLimited() {
		// Returns the stored text rather than a boolean, as do the flag getters below.
		return getString("pointsLimited");
	}

	public String getApplyFlag() {
		return getString("applyFlag");
	}

	public String getPointsSyncFlag() {
		return getString("pointsSyncFlag");
	}

	public void setHasUnreadMessage(boolean unread) {
		setMessageCount(unread);
	}
}
