/*
 * Shows a dialog about signing up for an activity with two choices: one opens InviteActivity, the
 * other slides up a bottom PopupWindow for picking a kind of post to publish. A single onClick
 * handles both the dialog's views and the popup's buttons, which initPopView registers on this
 * same listener. Picking a post kind hides the popup, then either shows a speaking-banned notice
 * or opens PublishPostActivity and closes the dialog. When SessionStore reports points as limited,
 * the text states the points the activity needs and the points the logged-in user has left.
 */
package com.hx.wwy.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.CCApplication;
import com.hx.wwy.InviteActivity;
import com.hx.wwy.PublishPostActivity;
import com.hx.wwy.R;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.SessionStore;

public class ActiveApplyDialog extends AlertDialog implements
		View.OnClickListener, RequestListener {

	/**
	 * Points the activity costs, used only in the limited-points message; stays 0 when the
	 * one-argument constructor is used.
	 */
	private int needPoints;
	private Context context;
	private RelativeLayout activeapply_dialog_rl1;
	private RelativeLayout activeapply_dialog_rl2;
	private TextView activeapply_dialog_tv;
	private View view;
	PopupWindow popupWindow;

	public ActiveApplyDialog(Context context, int theme, int needPoints) {
		super(context, theme);
		this.needPoints = needPoints;
		this.context = context;
	}

	public ActiveApplyDialog(Context context, int needPoints) {
		super(context);
		this.needPoints = needPoints;
		this.context = context;
	}

	public ActiveApplyDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept in the view field because showDialog later uses it as the
		// anchor for the popup.
		view = LayoutInflater.from(context).inflate(R.layout.activeapply_dialog,
				null);
		this.setContentView(view);

		Button btn_ok = (Button) findViewById(R.id.forget_pwd_button);

		activeapply_dialog_tv = (TextView) findViewById(R.id.activeapply_dialog_tv);
		activeapply_dialog_rl1 = (RelativeLayout) findViewById(R.id.activeapply_dialog_rl1);
		activeapply_dialog_rl2 = (RelativeLayout) findViewById(R.id.activeapply_dialog_rl2);

		activeapply_dialog_rl1.setOnClickListener(this);
		activeapply_dialog_rl2.setOnClickListener(this);

		btn_ok.setOnClickListener(this);

		String isPointsLimited = SessionStore.getInstance(context)
				.isPointsLimited();

		// isPointsLimited is a string, so only the exact text "true" switches the message; calling
		// equals on the literal also covers null.
		if ("true".equals(isPointsLimited)) {
			activeapply_dialog_tv.setText("此次活动需要消耗"+needPoints+"云豆你的云豆目前剩余"+CCApplication.getInstance().getLoginUser().getPoints()+"，无法报名参加活动。");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_pwd_button:
			dismiss();
			break;
		case R.id.activeapply_dialog_rl1:
			Intent intent = new Intent(context, InviteActivity.class);
			context.startActivity(intent);
			dismiss();
			break;
		case R.id.activeapply_dialog_rl2:
			// Only shows the popup; the dialog itself stays open, and the popup's cancel button
			// returns to it.
			showDialog();
			break;

		case R.id.btn_cancel:
			disDialog();
			break;
		case R.id.btn_study:
			disDialog();
			// The popup is already hidden above, so a banned user sees only the notice while this
			// dialog stays open behind it.
			if (SessionStore.getInstance(context).isSpeakBanned()) {
				showSpeakBannedDialog();
			} else {
				Bundle mBundle = new Bundle();
				// These three extras are read by PublishPostActivity; the btn_life case sends the
				// same keys with a different type and title.
				mBundle.putString("type", "4");
				mBundle.putString("title", "教育学习");
				mBundle.putString("publishType", "0");

				Intent intent1 = new Intent(context, PublishPostActivity.class);
				intent1.putExtras(mBundle);
				context.startActivity(intent1);
				dismiss();
			}
			break;
		case R.id.btn_life:
			disDialog();
			if (SessionStore.getInstance(context).isSpeakBanned()) {
				showSpeakBannedDialog();
			} else {
				Bundle mBundle2 = new Bundle();
				mBundle2.putString("type", "6");
				mBundle2.putString("title", "乐享生活");
				mBundle2.putString("publishType", "0");

				Intent intent2 = new Intent(context, PublishPostActivity.class);
				intent2.putExtras(mBundle2);
				context.startActivity(intent2);
				dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequstComplete(String result) {

	}

	@Override
	public void onRequstCancelled() {

	}

	public void showSpeakBannedDialog() {
		Dialog dialog = new AlertDialog.Builder(context)
				.setMessage("由于您违规操作，已被禁言！")
				.setPositiveButton("知道了",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		// Not cancelable, so back or an outside touch cannot close it; only its button dismisses
		// it.
		dialog.setCancelable(false);
		dialog.show();

	}

	private void initPopView() {
		View view = getLayoutInflater()
				.inflate(R.layout.popview_s_pic, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.animation);

		popupWindow.setOutsideTouchable(false);

		Button btn_study = (Button) view.findViewById(R.id.btn_study);
		Button btn_life = (Button) view.findViewById(R.id.btn_life);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

		btn_study.setOnClickListener(this);
		btn_life.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

	}

	public void showDialog() {
		// The popup is built on first use and reused afterwards; the isShowing check keeps a
		// second tap from showing it twice.
		if (popupWindow == null) {
			initPopView();
		}

		if (!popupWindow.isShowing()) {

			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		}
	}

	public void disDialog() {
		// Reached only from the popup's own buttons, so the popup already exists here.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

}
