/*
 * Shows an update dialog when the VersionResult's update flag is "1". The positive button opens
 * the download URL with ACTION_VIEW; the negative button just closes the dialog.
 */
package com.hx.wwy.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.hx.wwy.bean.VersionResult;

/**
 * 版本更新：服务器标记有新版本时提示用户下载
 */
public class UpdateVer {

	private VersionResult version;

	private Activity activity;

	public UpdateVer(VersionResult version, Activity activity) {
		this.version = version;
		this.activity = activity;
	}

	public void checkVer() {
		// Any other flag, null included, shows nothing.
		if (!"1".equals(version.getUpdateFlag())) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle("发现新版本")
				.setMessage(version.getResultInfo())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(version.getDownloadUrl())));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
