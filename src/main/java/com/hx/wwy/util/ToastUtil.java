/*
 * Further names for DataUtil's helpers. isEmpty differs from isBlank: "  " is not empty but is
 * blank.
 */
package com.hx.wwy.util;

/**
 * 提示与校验，与DataUtil同一套实现
 */
public class ToastUtil extends DataUtil {

	public static void show(String text) {
		getToast(text);
	}

	public static void showToast(String text) {
		getToast(text);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isBlank(String str) {
		return isNull(str);
	}

	public static boolean isPhoneNumber(String phone) {
		return checkPhone(phone);
	}

	public static boolean isPhoneValid(String phone) {
		return checkPhone(phone);
	}

	public static boolean isRoleCodeEmpty(String roleCode) {
		return isNullorEmpty(roleCode);
	}
}
