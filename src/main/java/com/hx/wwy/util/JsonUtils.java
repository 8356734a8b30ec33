/*
 * Converts JSON text to an object of a given class through one Gson shared by every call.
 */
package com.hx.wwy.util;

import com.google.gson.Gson;

/**
 * json与对象的转换
 */
public class JsonUtils {

	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}
}
