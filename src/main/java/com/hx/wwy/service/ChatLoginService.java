/*
 * onStartCommand copies the chat account from the member info into the application, then login
 * reads it back and calls the chat login. Success registers a group change listener and stops the
 * service; failure schedules another login on the handler. The static canRun flag is checked
 * before every attempt, and onStartCommand sets it back to true, so a new start resumes retrying.
 */
package com.hx.wwy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.hx.parenting.listener.MyGroupChangeListener;
import com.hx.wwy.CCApplication;
import com.hx.wwy.bean.LoginResult;

/**
 * 登录环信聊天：用登录返回的环信账号登录，成功后注册群组变化监听并停止服务；
 * 失败后每隔一段时间重试，直到登录成功或退出登录（canRun为false）
 */
public class ChatLoginService extends Service {

	/** 退出登录时置为false，停止重试 */
	public static boolean canRun = true;

	/**
	 * Wait between a failed login and the next attempt: 5000 ms, five seconds.
	 */
	private static final long RETRY_DELAY = 5000;

	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		canRun = true;
		LoginResult member = CCApplication.getInstance().getMemberInfo();
		if (member != null) {
			// 保存环信账号
			CCApplication.getInstance().setUserName(member.getHxId());
			CCApplication.getInstance().setPassword(member.getHxPassword());
		}
		login();
		// Not sticky: if the process is killed, the system does not restart the service on its
		// own.
		return START_NOT_STICKY;
	}

	private void login() {
		String userName = CCApplication.getInstance().getHxUserName();
		String password = CCApplication.getInstance().getHxPassword();
		// 没有环信账号或已退出登录
		if (!canRun || userName == null || password == null) {
			stopSelf();
			return;
		}
		EMChatManager.getInstance().login(userName, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				EMGroupManager.getInstance().addGroupChangeListener(
						new MyGroupChangeListener(getApplicationContext()));
				stopSelf();
			}

			@Override
			public void onError(int code, String message) {
				Log.i("ChatLoginService", "login error " + code + ": " + message);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						login();
					}
				}, RETRY_DELAY);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Drops any pending retry so none fires after the service is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
