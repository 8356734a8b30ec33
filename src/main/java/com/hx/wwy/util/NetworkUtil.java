package com.hx.wwy.util;

/**
 * 网络状态，与HttpHelper同一套实现
 */
public class NetworkUtil extends HttpHelper {
}
