package com.hx.wwy.util;

/**
 * json解析，与JsonUtils同一套实现
 */
public class JsonParser extends JsonUtils {
}
