/*
 * A progress dialog whose content is an animated spinner and an optional message. The static show
 * builds it with the Custom_Progress style and sets the layout. It then applies the message, the
 * cancel settings and a light centred dim, and shows it. The spinner animation starts once the
 * window gets focus.
 */
package com.hx.wwy.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.wwy.R;

public class CustomProgress extends Dialog {
	public CustomProgress(Context context) {
		super(context);
	}

	public CustomProgress(Context context, int theme) {
		super(context, theme);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Runs on every focus change, gained or lost; by then the layout is attached, so the
		// spinner's frame animation from the image background can be started.
		ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
		AnimationDrawable spinner = (AnimationDrawable) imageView
				.getBackground();
		spinner.start();
	}
	/**
	 * 
	 * [Summary] setMessage 提示内容
	 * 
	 * @param message 提示内容
	 * 
	 */
	public void setMessage(CharSequence message) {
		// Null or empty leaves the current text and visibility unchanged; a non-empty message is
		// made visible because show hides that view when it gets no message.
		if (message != null && message.length() > 0) {
			findViewById(R.id.message).setVisibility(View.VISIBLE);
			TextView txt = (TextView) findViewById(R.id.message);
			txt.setText(message);
			txt.invalidate();
		}
	}

	/**
	 * 
	 * [Summary] show
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            提示内容
	 * @param cancelable
	 *            是否可取消
	 * @param cancelListener
	 *            取消监听
	 * @return 已显示的对话框
	 * 
	 */
	public static CustomProgress show(Context context, CharSequence message,
									  boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

		CustomProgress dialog = new CustomProgress(context,
				R.style.Custom_Progress);
		dialog.setTitle("");
		dialog.setContentView(R.layout.progress_custom);
		if (message == null || message.length() == 0) {
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			TextView txt = (TextView) dialog.findViewById(R.id.message);
			txt.setText(message);
		}
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);

		// lp is the same attributes object, so the centred gravity set above is written back
		// together with the 20% dim.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);

		dialog.show();
		return dialog;
	}
}
