/*
 * A thin wrapper, built afresh on every getInstance, around the shared SessionStore; isBanned
 * reads the stored "muted" flag through it.
 */
package com.hx.wwy.util;

import android.content.Context;

/**
 * 偏好中的用户状态，与SessionStore同一份存储
 */
public class PreferencesUtil {

	private final SessionStore store;

	private PreferencesUtil(SessionStore store) {
		this.store = store;
	}

	public static PreferencesUtil getInstance(Context cxt) {
		return new PreferencesUtil(SessionStore.getInstance(cxt));
	}

	/**
	 * 是否已被禁言（教育首页取到的禁言状态）
	 */
	public boolean isBanned() {
		return store.isSpeakBanned();
	}
}
