/*
 * Two more names for JsonUtils.fromJson, passing the text and class straight through.
 */
package com.hx.wwy.util;

/**
 * json解析，与JsonUtils同一套实现
 */
public class JsonUtil extends JsonUtils {

	public static <T> T parse(String json, Class<T> cls) {
		return fromJson(json, cls);
	}

	public static <T> T parseObject(String json, Class<T> cls) {
		return fromJson(json, cls);
	}
}
