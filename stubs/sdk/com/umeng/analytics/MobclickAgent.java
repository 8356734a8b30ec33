/*
 * Stand-in for the Umeng analytics SDK: the calls are accepted and nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Has no effect here, whereas in Umeng's SDK false turns off the automatic timing of each
	 * activity.
	 */
	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
