/*
 * A single shared store over PreferenceUtils' preferences that adds other save names and an unread
 * count kept as a string. getInstance first ensures PreferenceUtils' own instance exists, then
 * builds this one once; later contexts are ignored.
 */
package com.hx.wwy.util;

import android.content.Context;

/**
 * 本地存储，与PreferenceUtils存于同一份偏好
 */
public class LocalStore extends PreferenceUtils {

	private static LocalStore instance;

	private LocalStore(Context cxt) {
		super(cxt);
	}

	public static LocalStore getInstance(Context cxt) {
		PreferenceUtils.getInstance(cxt);
		if (instance == null) {
			instance = new LocalStore(cxt);
		}
		return instance;
	}

	public boolean saveUserInfo(String userId, String childId, String teacherClassId,
			String sessionId, String photo) {
		return commitUser(userId, childId, teacherClassId, sessionId, photo);
	}

	public boolean saveUser(String userId, String childId, String sessionId, String photo) {
		// Without a class id, "0" is stored as teacherClassId.
		return commitUser(userId, childId, "0", sessionId, photo);
	}

	public void savePref(String key, String value) {
		putString(key, value);
	}

	public void saveClassesId(String classId) {
		setChooseChildClassId(classId);
	}

	public void saveGradeId(String gradeId) {
		saveChooseGradeId(gradeId);
	}

	public int getUnreadCount() {
		String count = getString("unreadCount");
		// An empty stored string counts as zero.
		return count.length() == 0 ? 0 : Integer.parseInt(count);
	}

	public void setUnreadCount(int count) {
		putString("unreadCount", String.valueOf(count));
	}
}
