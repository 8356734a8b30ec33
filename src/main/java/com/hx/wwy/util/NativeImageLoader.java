/*
 * One shared instance over BitmapTool, whose methods are all static.
 */
package com.hx.wwy.util;

/**
 * 本地图片的读取，与BitmapTool同一套实现，全应用共用一个实例
 */
public class NativeImageLoader extends BitmapTool {

	private static final NativeImageLoader instance = new NativeImageLoader();

	private NativeImageLoader() {
	}

	public static NativeImageLoader getInstance() {
		return instance;
	}
}
