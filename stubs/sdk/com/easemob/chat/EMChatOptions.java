/*
 * Stand-in for the Easemob chat SDK's options. EMChatManager reads the notification settings and
 * listeners when a message arrives; the others would have no effect without a server, so they are
 * not kept.
 */
package com.easemob.chat;

public class EMChatOptions {

	boolean notificationEnable = true;

	boolean noticeBySound = true;

	boolean noticedByVibrate = true;

	OnNotificationClickListener notificationClickListener;

	OnMessageNotifyListener notifyListener;

	public void setAcceptInvitationAlways(boolean value) {
	}

	public void setNotificationEnable(boolean value) {
		notificationEnable = value;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public void setUseSpeaker(boolean value) {
	}

	public void setShowNotificationInBackgroud(boolean value) {
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		notificationClickListener = listener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}
}
