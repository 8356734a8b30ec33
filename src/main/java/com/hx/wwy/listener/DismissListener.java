/*
 * Click handler that closes the dialog whatever button was pressed, ignoring which.
 */
package com.hx.wwy.listener;

import android.content.DialogInterface;

/**
 * 对话框上只关闭对话框的按钮
 */
public class DismissListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
