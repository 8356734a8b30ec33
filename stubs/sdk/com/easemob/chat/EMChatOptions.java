/*
 * Stand-in for the Easemob chat SDK's options. EMChatManager reads the notification settings and
 * listeners when a message arrives; the others are kept and have no effect without a server.
 */
package com.easemob.chat;

public class EMChatOptions {

	boolean acceptInvitationAlways;

	boolean notificationEnable = true;

	boolean noticeBySound = true;

	boolean noticedByVibrate = true;

	boolean useSpeaker;

	boolean showNotificationInBackground;

	OnNotificationClickListener notificationClickListener;

	OnMessageNotifyListener notifyListener;

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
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
		useSpeaker = value;
	}

	public void setShowNotificationInBackgroud(boolean value) {
		showNotificationInBackground = value;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		notificationClickListener = listener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}
}
