/*
 * Reads a version-check reply and, when the server reports success with an update flag of "1",
 * asks UpdateVer to prompt on whichever activity is currently in front.
 */
package com.hx.parenting.asynctask;

import android.app.Activity;

import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.CCApplication;
import com.hx.wwy.bean.VersionResult;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.UpdateVer;

/**
 * 版本检查结果：有新版本时在当前界面提示更新
 */
public class VersionUpdateCallback implements RequestListener {

	private MyBaseAsyncTask task;

	public VersionUpdateCallback(MyBaseAsyncTask task) {
		this.task = task;
	}

	@Override
	public void onRequstComplete(String result) {
		VersionResult ret = JsonUtil.fromJson(result, VersionResult.class);
		Activity current = CCApplication.getInstance().getCurrentActivity();
		// The prompt needs a live activity, so with none in front, or with any other code or flag,
		// the reply is dropped.
		if (ret.getResultCode() == 100 && "1".equals(ret.getUpdateFlag()) && current != null) {
			new UpdateVer(ret, current).checkVer();
		}
	}

	@Override
	public void onRequstCancelled() {
	}
}
