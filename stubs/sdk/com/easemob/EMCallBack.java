/*
 * Stand-in for the Easemob chat SDK's callback: told whether a login succeeded.
 */
package com.easemob;

/**
 * Unlike the Easemob SDK's EMCallBack, this stub declares no onProgress method.
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);
}
