/*
 * Stand-in for the Umeng push SDK's registrar: the device token that PushAgent.enable() made for
 * this install, kept in the app's SharedPreferences; null until then.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class UmengRegistrar {

	static final String KEY_TOKEN = "device_token";

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(KEY_TOKEN, null);
	}

	static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}
}
