/*
 * Stand-in for the ShareSDK social sharing framework: there are no share platforms here, so
 * starting it does nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
