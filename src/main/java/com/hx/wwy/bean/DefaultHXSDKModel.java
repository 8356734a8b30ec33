/*
 * Base model holding the Context given at construction for subclasses to use.
 */
package com.hx.wwy.bean;

import android.content.Context;

/**
 * @Description 环信聊天助手的基础配置模型，子类按需覆盖
 */
public class DefaultHXSDKModel {

	protected Context context;

	public DefaultHXSDKModel(Context ctx) {
		context = ctx;
	}

}
