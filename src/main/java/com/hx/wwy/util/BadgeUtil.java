/*
 * Asks the launcher to show a count on the app icon by broadcasting it with this package's name.
 * resetBadgeCount sends zero.
 */
package com.hx.wwy.util;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标：以广播通知桌面程序
 */
public class BadgeUtil {

	public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

	public static void setBadgeCount(Context context, int count) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		// The class-name extra is left out when the package has no launch intent, or when that
		// intent names no component.
		if (launch != null && launch.getComponent() != null) {
			intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		}
		context.sendBroadcast(intent);
	}

	public static void resetBadgeCount(Context context) {
		setBadgeCount(context, 0);
	}
}
