/*
 * Runs a background thread that keeps starting Umeng push, reads its registration id and, once one
 * exists, posts it to /saveDeviceTokens. The thread and the request callback share the volatile
 * keepTrying flag. The callback clears it on result code 100 and stops the service, and the loop
 * reads it before each pass.
 */
package com.hx.wwy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hx.wwy.CCApplication;
import com.hx.parenting.asynctask.ContactsListTask;
import com.hx.wwy.bean.BaseBean;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.SessionStore;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

public class TempUmService extends Service {

	private ServiceThread serviceThread;
	/**
	 * Volatile so that a value written in the request callback is seen by the service thread's
	 * loop condition.
	 */
	volatile boolean keepTrying = true;

	@Override
	public void onCreate() {
		serviceThread = new ServiceThread();
		// The thread starts as soon as the service is created; onBind returns null, so the service
		// is only started, never bound.
		serviceThread.start();
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class ServiceThread extends Thread {
		@Override
		public void run() {
			// Retries every 30 seconds until the device token has been saved
			while (keepTrying) {

				try {
					Thread.sleep(30 * 1000);
				} catch (InterruptedException e) {
					// An interrupt only cuts the wait short; this pass still goes on and the loop
					// keeps running.
					e.printStackTrace();
				}

				PushAgent.getInstance(getApplicationContext()).onAppStart();
				PushAgent.getInstance(getApplicationContext()).enable();
				String registrationId = UmengRegistrar
						.getRegistrationId(getApplicationContext());

				// A null or empty id means push registration has not produced an id yet, so this
				// pass sends nothing and the loop sleeps again.
				if (registrationId != null && !"".equals(registrationId)) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject
								.put("userId", SessionStore.getInstance(
										getApplicationContext()).getUserId());
						jsonObject.put("sessionId", SessionStore.getInstance(
								getApplicationContext()).getSessionId());
						jsonObject.put("clientId", CCApplication.getInstance()
								.getClientId());
						jsonObject.put("mobileType", "ANDROID");
						jsonObject.put("versionNumber", CCApplication
								.getInstance().getVersionCode());
						jsonObject.put("deviceTokens", registrationId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ContactsListTask saveTokenTask = new ContactsListTask(
							jsonObject, new RequestListener() {

								@Override
								public void onRequstComplete(String result) {

									BaseBean bean = JsonUtil.fromJson(result,
											BaseBean.class);

									// Result code 100 ends the loop and stops the service. Any
									// other code keeps keepTrying true for another attempt.
									if (bean.getResultCode() != 100) {
										keepTrying = true;
									} else {
										keepTrying = false;
										stopSelf();
									}
								}

								@Override
								public void onRequstCancelled() {

								}
							}, getApplicationContext());

					// The loop does not wait for the reply, so keepTrying is next read only after
					// the following 30-second sleep.
					saveTokenTask
							.execute("/saveDeviceTokens");

				}
			}
		}

	}

}
