/*
 * Sets up process-wide services when the app starts and holds the logged-in user's state for the
 * rest of the program. onCreate creates the image cache folder and configures the image loader,
 * installs the crash handler, and starts the chat SDK, but only in the main process. It also
 * registers a push handler whose custom messages either refresh cached data in the background
 * (version, areas, contacts, schools, re-login) or post local notifications. The member is a
 * LoginResult cached in memberInfo and mirrored as JSON under the preference key "member", and
 * every setter reads it, changes it and writes it back through setMember. activityList records
 * open screens so they can be closed together, and logout wipes the database and preferences but
 * keeps the login uid and password.
 */
package com.hx.wwy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.google.gson.Gson;
import com.hx.wwy.asynctask.HttpGetRequestAsyncTask;
import com.hx.wwy.asynctask.HttpGetRequestBackGroudAsyncTask;
import com.hx.wwy.asynctask.HttpPostRequestBackGroundAsyncTask;
import com.hx.wwy.bean.Area;
import com.hx.wwy.bean.AreaBean;
import com.hx.wwy.bean.Contact;
import com.hx.wwy.bean.ContactList;
import com.hx.wwy.bean.ContactResult;
import com.hx.wwy.bean.HomePageResult;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.School;
import com.hx.wwy.bean.SchoolResult;
import com.hx.wwy.bean.User;
import com.hx.wwy.bean.VersionResult;
import com.hx.wwy.dao.AreaDao;
import com.hx.wwy.dao.ContactDao;
import com.hx.wwy.dao.DbOpenHelper;
import com.hx.wwy.dao.SchoolDao;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.service.ChatLoginService;
import com.hx.wwy.util.BadgeUtil;
import com.hx.wwy.util.Constants;
import com.hx.wwy.util.CrashHandler;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;
import com.hx.wwy.util.PreferenceUtils;
import com.hx.wwy.util.UpdateVer;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CCApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns this, so it is null until the Application has been
	 * created.
	 */
	private static CCApplication app;

	private boolean addChild;

	// 注明用户登录状态
	public static boolean isLogout = false;

	public static String currentUserNick = "";

	/**
	 * Lazily loaded cache of the stored "member" JSON; null means no member is stored or it has
	 * been cleared.
	 */
	private LoginResult memberInfo;

	/**
	 * 图片存储路径
	 */
	private static final String savePath = Constants.CACHE_PATH + "image/";

	/**
	 * Static copy of this Application, set in onCreate and used where a Context is needed outside
	 * an instance call, such as getChatIntent, clearData and the login intents.
	 */
	public static Context applicationContext;

	public boolean isAddChild() {
		return addChild;
	}

	public void setAddChild(boolean addChild) {
		this.addChild = addChild;
	}

	/**
	 * Shared by both push-notification branches, so a new push notification replaces the previous
	 * one; chat notifications from showNotification use notification_id instead.
	 */
	private static final int NOTIFICATION_FLAG = 1;

	/**
	 * Kept in opening order: getCurrentActivity takes the last entry, and the version prompt is
	 * shown on the first.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	private PreferenceUtils mPreferenceUtils;

	public static DbUtils dbUtils;

	/**
	 * Endpoint paths below are relative and are passed to the async tasks' execute calls.
	 */
	private final String UPDATE_URL = "/versionUpdate";

	private final String GETAREALIST = "/getAreaList";

	private final String GETSCHOOL = "/getSchoolList";

	private final String LOGIN_URL = "/login";

	private int selectChild = 0;

	/**
	 * Created lazily by showNotification; onNewMessageNotify can clear notifications only after it
	 * exists.
	 */
	NotificationManager nm;

	final int notification_id = 100;

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned first, because the helpers below call getInstance() and initEmobNotify passes
		// app to the chat SDK.
		app = this;

		applicationContext = this;

		// Must come before initEmobNotify, which reads the notification, sound and vibrate
		// settings through mPreferenceUtils.
		mPreferenceUtils = PreferenceUtils.getInstance(applicationContext);

		// 创建文件夹
		File cacheDir = new File(savePath);
		// The folder must exist before it is handed to the disk cache below.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		// 初始化ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheSize(50 * 1024 * 1024)
				.denyCacheImageMultipleSizesInMemory()
				// 将保存时的URI名称用MD5加密
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();

		// The configuration is 2 * 1024 * 1024 = 2097152 bytes of frequency-limited memory cache
		// and a 50 MB disk cache with MD5 file names. With LIFO ordering the most recently queued
		// image request is served first.
		ImageLoader.getInstance().init(config);

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		// 初始化环信SDK
		initEmobNotify();

		// 友盟
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);

		// getNotification keeps the library's default; all app-specific handling is in
		// dealWithCustomMessage.
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public Notification getNotification(final Context context, final UMessage msg) {
				return super.getNotification(context, msg);
			}
			

			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {

				// Custom messages are ignored while no member is stored, since the branches need
				// the session data and the role code.
				if (getMemberInfo() != null) {

					// Work moves onto the main looper, so the async tasks below are created and
					// started from the main thread.
					new Handler(getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
							// The "type" extra selects the action. 1 checks the version, 2 reloads
							// areas, 3 reloads contacts, 4 reloads schools and 5 logs in again.
							// 100 shows a notification and then logs in again, and 101 sets the
							// badge and shows a notification.
							String idString = msg.extra.get("type");
							int id = Integer.valueOf(idString);
							switch (id) {

							case 1:
								httpRequestForUpdate(context);
								break;
							case 2:
								requestForArea(context);
								break;
							case 3:
								queryContacts(context);
								break;
							case 4:
								requestForSchoolInfo(context);
								break;
							case 5:
								// 重新登陆接口
								httpRequestForLogin(context);
								break;
							// 新消息通知
							case 100:
								// When message notifications are off, this case does nothing,
								// including the re-login.
								if(PreferenceUtils.getInstance(context).getSettingMsgNotification()){
								NotificationManager manager = (NotificationManager) CCApplication.this.getSystemService(Context.NOTIFICATION_SERVICE);
								Bundle bundle = new Bundle();
								Intent intent = null;
								// Role code "0" opens the teacher home screen; any other value
								// opens the parents' one.
								if ("0".equals(getMemberInfo().getRoleCode())) {
									intent = new Intent(context,TeacherMainActivity.class);
								} else {
									intent = new Intent(context,ParentsMainActivity.class);
								}
								intent.putExtras(bundle);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// Request code 0 with FLAG_UPDATE_CURRENT reuses the same
								// PendingIntent and replaces its extras.
								PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
								
								 NotificationCompat.Builder builder = new NotificationCompat.Builder(
			                                getApplicationContext());
									builder.setSmallIcon(R.drawable.app_icon);
									builder.setWhen(System.currentTimeMillis());
									// Builds the defaults bitmask from the settings. For example,
									// sound on and vibrate off gives DEFAULT_SOUND only, and the
									// vibrate pattern is set to null.
									int defaults = 0;
									if (PreferenceUtils.getInstance(context).getSettingMsgSound()) {
										defaults |= Notification.DEFAULT_SOUND;
									} else {

										builder.setSound(null);
									}
									
									if (PreferenceUtils.getInstance(context).getSettingMsgVibrate()) {
										defaults |= Notification.DEFAULT_VIBRATE;
									} else {
										builder.setVibrate(null);
									}
									builder.setDefaults(defaults);

									builder.setAutoCancel(true);
									
									builder.setContentTitle(msg.title);
									builder.setContentText(msg.text);

									builder.setTicker(msg.title + msg.text);

									NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();

									inboxStyle.bigText(msg.text);

									builder.setStyle(inboxStyle);

									builder.setPriority(10);
									Log.d("Tag msg","now is get msg:"+getApplicationContext());

									builder.setContentIntent(pendingIntent);
									// The same id replaces any notification posted earlier from
									// either push branch.
									manager.notify(NOTIFICATION_FLAG, builder.build());
			                      
								//重新登录
								httpRequestForLogin(context);
								}
								break;
							case 101:
								// The id is only logged.
								String HXid = String.valueOf(msg.extra.get("id"));
								Log.i("getNotification id == ==== ============== ", HXid);
								// The unread flag and a badge count of 1 are set even when
								// notifications are turned off.
								mPreferenceUtils.setMessageCount(true);
								BadgeUtil.setBadgeCount(getApplicationContext(), 1);
								if(PreferenceUtils.getInstance(context).getSettingMsgNotification()){
								// 先找通知服务
								NotificationManager nManager = (NotificationManager) CCApplication.this.getSystemService(Context.NOTIFICATION_SERVICE);
								// Clears every notification this app has posted, chat ones
								// included, before posting the new one.
								nManager.cancelAll();

								Bundle bd = new Bundle();
								Intent intent = null;
								if ("0".equals(getMemberInfo().getRoleCode())) {
									intent = new Intent(context,TeacherMainActivity.class);
								} else {
									intent = new Intent(context,ParentsMainActivity.class);
								}
								intent.putExtras(bd);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								PendingIntent pi = PendingIntent.getActivity(context,
												0, intent,
												PendingIntent.FLAG_UPDATE_CURRENT);
								// Uses the older Notification fields and setLatestEventInfo
								// instead of the builder used in case 100.
								Notification baseNF = new Notification();
								baseNF.icon = R.drawable.app_icon;
								baseNF.when = System.currentTimeMillis();
								
								baseNF.setLatestEventInfo(context, msg.title, msg.text, pi);
								if (PreferenceUtils.getInstance(context).getSettingMsgSound()) {
									baseNF.defaults |= Notification.DEFAULT_SOUND;
								} else {

									baseNF.sound = null;
								}

								if (PreferenceUtils.getInstance(context).getSettingMsgVibrate()) {
									baseNF.defaults |= Notification.DEFAULT_VIBRATE;
								} else {
									baseNF.vibrate = null;
								}
								baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
								nManager.notify(NOTIFICATION_FLAG, baseNF);
							}
								break;
							}
						}
					});
				}

			}
		};

		// Routes push messages to the handler above.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setMessageHandler(messageHandler);

	}
	

	/**
	 * 重新登陆接口
	 */
	private void httpRequestForLogin(final Context context) {
		// Credentials come from preferences, and the password is Base64-encoded by DataUtil. This
		// works after logout because clearData restores uid and pwd.
		String passWord = DataUtil.getBase64(getInstance().getPwd());
		JSONObject obj = new JSONObject();
		try {
			obj.put("loginName", getInstance().getUid());
			obj.put("password", passWord);
			obj.put("clientId", getDeviceId());
			obj.put("mobileType", "ANDROID");
			obj.put("version", String.valueOf(getVersion()));
			obj.put("deviceTokens", UmengRegistrar.getRegistrationId(context));

		} catch (JSONException e) {
			// A JSONException is only printed, and the request is still sent with the fields that
			// were added.
			e.printStackTrace();
		}

		new HttpPostRequestBackGroundAsyncTask(obj,
				new HttpRequestAsyncTaskListener() {

					@Override
					public void onRequstComplete(String result) {
						LoginResult member = JsonUtils.fromJson(result,
								LoginResult.class);
						// The reply is stored only when resultCode is 100. setMemberInfo then
						// replaces both the cache and the stored JSON.
						if (member.getResultCode() == 100) {
							CCApplication.getInstance().setMemberInfo(result);
						}
					}

					@Override
					public void onRequstCancelled() {

					}
				}, context).execute(LOGIN_URL);

	}

	/**
	 * Posts userId, sessionId and clientId. On resultCode 100 the contacts are written through
	 * ContactDao, which is where getContact and getChatIntent read them.
	 */
	private void queryContacts(final Context context) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", PreferenceUtils
					.getInstance(CCApplication.this).getUserId());
			jsonObject.put("sessionId", PreferenceUtils.getInstance(
					CCApplication.this).getSessionId());
			jsonObject.put("clientId", CCApplication.getInstance()
					.getDeviceId());
			new HttpPostRequestBackGroundAsyncTask(jsonObject,
					new HttpRequestAsyncTaskListener() {

						@Override
						public void onRequstComplete(String result) {
							ContactResult userPojo = JsonUtils.fromJson(
									result,
									ContactResult.class);
							if (userPojo.getResultCode() == 100) {
								ContactDao contactDao = new ContactDao(context);
								contactDao.saveContactList(userPojo);
							}

						}

						@Override
						public void onRequstCancelled() {

						}
					}, context).execute("/getContactsList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得学校信息接口
	 */
	private void requestForSchoolInfo(final Context context) {
		// Sends an empty JSON body, and the school list is saved only when resultCode is 100.
		JSONObject json = new JSONObject();
		new HttpPostRequestBackGroundAsyncTask(json,
				new HttpRequestAsyncTaskListener() {

					@Override
					public void onRequstComplete(String result) {
						SchoolResult mSchoolResult = JsonUtils.fromJson(
								result, SchoolResult.class);
						ArrayList<School> sclist = new ArrayList<School>();
						if (mSchoolResult.getResultCode() == 100) {
							sclist = mSchoolResult.getSchoolList();
							SchoolDao sd = new SchoolDao(context);
							sd.saveSchoolList(sclist);
						}
					}

					@Override
					public void onRequstCancelled() {

					}
				}, context).execute(GETSCHOOL);
	}

	/**
	 * 获得地区信息接口
	 */
	private void requestForArea(final Context context) {
		// A GET request with parentId "1". The list is saved when resultCode is 100 and the list
		// is not null.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId",
				PreferenceUtils.getInstance(CCApplication.this).getUserId());
		map.put("parentId", "1");

		new HttpGetRequestAsyncTask(map, new HttpRequestAsyncTaskListener() {

			@Override
			public void onRequstComplete(String result) {
				AreaBean areaBean = JsonUtils.fromJson(result, AreaBean.class);
				if (areaBean.getResultCode() == 100) {
					ArrayList<Area> areaList = areaBean.getAreaList();
					if (areaList != null) {
						AreaDao mAreaDao = new AreaDao(context);
						mAreaDao.saveAreaList(areaList);

					}

				}
			}

			@Override
			public void onRequstCancelled() {

			}
		}, context).execute(GETAREALIST);
	}

	/**
	 * 更新版本
	 */
	private void httpRequestForUpdate(final Context context) {
		// Sends the current versionCode. resultCode 0 stores update flag "0"; any other code
		// builds UpdateVer on the oldest tracked screen. If no screen is tracked, nothing is
		// shown.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId",
				PreferenceUtils.getInstance(CCApplication.this).getUserId());
		map.put("sessionId",
				PreferenceUtils.getInstance(CCApplication.this).getSessionId());
		map.put("clientId", getDeviceId());
		map.put("versionType", "ANDROID");
		map.put("versionNumber", String.valueOf(getVersion()));
		new HttpGetRequestBackGroudAsyncTask(map,
				new HttpRequestAsyncTaskListener() {

					@Override
					public void onRequstComplete(String result) {
						VersionResult ret = JsonUtils.fromJson(result,
								VersionResult.class);
						if (ret.getResultCode() == 0) {
							CCApplication.getInstance().setUpdateFlag("0");
						} else {
							if (activityList.size() > 0
									&& activityList.get(0) != null) {
								UpdateVer uv = new UpdateVer(ret, activityList
										.get(0));
								uv.checkVer();
							}
						}

					}

					@Override
					public void onRequstCancelled() {

					}
				}, context).execute(UPDATE_URL);
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	private int getVersion() {
		// Returns the manifest versionCode, or 0 when the lookup throws.
		int i = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			i = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * The telephony device id, also sent as clientId in the requests here.
	 */
	public String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * While true, addActivity and removeActivity are ignored, so activityList is not changed while
	 * finishAllActivity iterates over it.
	 */
	private boolean isDeling = false;

	// 初始化EmobNotify
	private void initEmobNotify() {

		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// 如果app启用了远程的service，此application:onCreate会被调用2次
		// 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
		// 默认的app会在以包名为默认的process name下运行，如果查到的process name不是app的process
		// name就立即返回
		if (processAppName == null
				|| !processAppName
						.equalsIgnoreCase("com.hx.wwy")) {
			Log.e("initEmobNotifyinitEmobNotifyinitEmobNotify",
					"enter the service process!");
			// 则此application::onCreate 是被service 调用的，直接返回
			return;
		}

		// Reached only in the main process; the options below take the preference values as they
		// are at this moment.
		EMChat.getInstance().init(app);
		// 获取到EMChatOptions对象
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// 默认环信是不维护好友关系列表的，如果app依赖环信的好友关系，把这行去掉
		options.setAcceptInvitationAlways(false);
		
		//设置是否需要消息提示，当程序处于后台时有效
        options.setNotificationEnable(mPreferenceUtils
				.getSettingMsgNotification());
		
		//设置是否需要声音提示
        options.setNoticeBySound(mPreferenceUtils.getSettingMsgSound());
		//设置是否需要震动提示
        options.setNoticedByVibrate(mPreferenceUtils.getSettingMsgVibrate());
		//设置是否使用speaker播放语音
		options.setUseSpeaker(true);

		// 程序在后台时也显示通知
		options.setShowNotificationInBackgroud(true);
		// Handles the chat server's connection events; see MyConnectionListener.
		EMChatManager.getInstance().addConnectionListener(
				new MyConnectionListener());
		
		// 设置notification点击listener
		options.setOnNotificationClickListener(new OnNotificationClickListener() {

			@Override
			public Intent onNotificationClick(EMMessage message) {
				// Tapping a chat notification opens the screen built by getChatIntent for that
				// message.
				return getChatIntent(message);

			}
		});

		// 设置通知消息
		options.setNotifyText(new OnMessageNotifyListener() {

			@Override
			public String onSetNotificationTitle(EMMessage message) {
				return "五维云";
			}

			@Override
			public String onNewMessageNotify(EMMessage message) {
				// Clears notifications posted through nm before the SDK shows its own.
				if (null != nm) {
					nm.cancelAll();
				}
				return "五维云发来了一条新消息";
			}

			@Override
			public String onLatestMessageNotify(EMMessage message,
					int fromUsersNum, int messageNum) {
				return "五维云有新的消息";
			}

			@Override
			public int onSetSmallIcon(EMMessage message) {
				return R.drawable.app_icon;
			}
		});

		// The options take effect only once they are handed back here.
		EMChatManager.getInstance().setChatOptions(options);

	}

	/**
	    * 根据进程的pid 查询对应进程的名称
	    * @param pID
	    * @return
	    */
    private String getAppName(int pID) {
        // Scans the running processes for the pid and returns its processName, or null when no
        // entry matches.
        String processName = null;
        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
                    .next());
            // If the application-info lookup throws for the matching process, that entry is
            // skipped and null is returned. initEmobNotify also treats null as a non-main process.
            try {
                if (info.pid == pID) {
                    CharSequence c = pm.getApplicationLabel(pm
                            .getApplicationInfo(info.processName,
                                    PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

   /**
	 * 新消息展示，点击进入聊天页面
	 */
	public void showNotification(EMMessage message, int icon,
			String tickertext, String title, String content) {

		// The manager is created on first use and kept in nm, so onNewMessageNotify can clear its
		// notifications.
		if (null == nm) {
			nm = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		nm.cancelAll();

		Notification baseNF = new Notification();
		baseNF.icon = icon;
		baseNF.tickerText = tickertext;
		baseNF.flags |= Notification.FLAG_AUTO_CANCEL;

		// FLAG_CANCEL_CURRENT replaces the previous PendingIntent, so the tap carries the extras
		// of the newest message.
		PendingIntent pt = PendingIntent.getActivity(this, 0,
				getChatIntent(message), PendingIntent.FLAG_CANCEL_CURRENT);
		baseNF.setLatestEventInfo(this, title, content, pt);

		// Fixed id 100, so each chat notification replaces the previous one.
		nm.notify(notification_id, baseNF);
	}

	/**
	 * Builds the ChatActivity intent from stored contacts. chatType 1 means single chat and
	 * chatType 2 means group chat.
	 */
	public Intent getChatIntent(EMMessage message) {
		Intent intent = new Intent(applicationContext, ChatActivity.class);
		EMMessage.ChatType chatType = message.getChatType();
		Bundle bundle = new Bundle();
		// For a single chat the sender's id is matched against each contact's HxId. If nothing
		// matches, cc stays null and null is stored as "contactList".
		if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
			String userId = message.getFrom();
			intent.putExtra("userId", userId);
			Contact c = getContact();
			ContactList cc = null;
			for (ContactList contactList : c.getContactList()) {
				if(userId.equals(contactList.getHxId())){
					cc = contactList;
					break;
				}
			}
			bundle.putSerializable("contactList", cc);
			intent.putExtra("chatType", 1);
		} else { // 群聊信息
			// message.getTo()为群聊id
			String groupId = message.getTo();
			bundle.putString("groupId", groupId);
			bundle.putSerializable("contactList",getContact());
			Contact c = getContact();
			for (ContactList contactList : c.getContactList()) {
				if(groupId.equals(contactList.getGroupId())){
					bundle.putString("groupName", contactList.getGroupName());
					break;
				}
			}
			intent.putExtra("chatType", 2);

		}
		intent.putExtras(bundle);
		return intent;

	}

	public static CCApplication getInstance() {
		return app;
	}

	/**
	 * 获取成员信息
	 * 
	 * @return
	 */
	public LoginResult getMemberInfo() {
		// Loads from preferences only on first use, or after the cache has been cleared. A null or
		// empty stored value leaves the result null.
		if (memberInfo == null) {
			String member = mPreferenceUtils.getString("member");
			if (!DataUtil.isNull(member)) {
				memberInfo = JsonUtils.fromJson(member, LoginResult.class);
			}
		}
		return memberInfo;
	}

	/**
	 * 更新成员信息
	 * 
	 * @param data
	 */
	public void setMemberInfo(String data) {
		// Passing null clears both the cache and the stored "member" value.
		if (data != null) {
			memberInfo = JsonUtils.fromJson(data, LoginResult.class);
		} else {
			memberInfo = null;
		}
		mPreferenceUtils.putString("member", data);
	}

	/**
	 * 更新成员信息
	 * 
	 * @param member
	 */
	public void setMember(LoginResult member) {
		// A null member is ignored, so neither the cache nor preferences change. Otherwise the
		// member is stored as Gson JSON.
		if (member != null) {
			memberInfo = member;
			Gson gson = new Gson();
			String data = gson.toJson(member);
			mPreferenceUtils.putString("member", data);
		}
	}

	/**
	 * 修改头像
	 */
	public void setUserIcon(String icon) {
		// Same read, change and write-back pattern as the setters below: load through
		// getMemberInfo, set a field, persist through setMember.
		memberInfo = getMemberInfo();
		memberInfo.setPhoto(icon);
		setMember(memberInfo);
	}

	/**
	 * 更新版本标识
	 */
	public void setUpdateFlag(String update) {
		memberInfo = getMemberInfo();
		memberInfo.setUpdateFlag(update);
		setMember(memberInfo);
	}

	/**
	 * 设置注册状态
	 * 
	 * @param state
	 */
	public void setRegisterStatus(String state) {
		memberInfo = getMemberInfo();
		// With no stored member, nothing is set, and setMember(null) then leaves storage
		// untouched.
		if (memberInfo != null) {
			memberInfo.setRegisterStatus(state);
		}
		setMember(memberInfo);
	}

	public void setNameByIdentification(String name) {
		memberInfo = getMemberInfo();
		memberInfo.setUserName(name);
		setMember(memberInfo);

	}

	/**
	 * Copies name, photo, register status and school name from the home-page data into the stored
	 * member.
	 */
	public void setMemberByHomedata(HomePageResult home) {
		memberInfo = getMemberInfo();
		memberInfo.setUserName(home.getName());
		memberInfo.setPhoto(home.getPhoto());
		memberInfo.setRegisterStatus(home.getRegisterStatus());
		memberInfo.setSchoolName(home.getSchoolName());

		setMember(memberInfo);
	}

	public void setStrangerList(Map<String, User> strangerList) {

	}
	
	

	/**
	 * 退出登录,清空数据
	 */
	public void logout() {
		// The chat SDK logout runs only when both chat credentials are stored.
		if (mPreferenceUtils.getHxUserName() != null
				&& mPreferenceUtils.getHxPassword() != null) {
			EMChatManager.getInstance().logout(); // 调用SDK方法注销

		}
		// Stops ChatLoginService and marks the app as logged out before the local data is wiped.
		ChatLoginService.canRun = false;
		isLogout = true;
		clearData();

	}

	/**
	 * 清空本地信息
	 */
	public void clearData() {
		// uid and pwd are read before the wipe and written back after it. Reading them afterwards
		// would return the cleared values.
		String uid = getUid();
		String pw = getPwd();
		DbOpenHelper.getInstance(applicationContext).clearAll();
        setMemberInfo(null);
        mPreferenceUtils.clearAll();
		setUid(uid);
		setPwd(pw);
	}

	/**
	 * 添加Activity到容器中
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		// Ignored while finishAllActivity is running.
		if (!isDeling) {
			activityList.add(activity);
		}

	}

	/**
	 * 从容器中移除Activity
	 * 
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		if (!isDeling) {
			activityList.remove(activity);
		}

	}

	public void finishAllActivity() {
		// Each screen is asked to finish, then the list is emptied, with the guard set for the
		// whole loop.
		isDeling = true;
		for (Activity activity : activityList) {
			if (activity != null) {
				activity.finish();
			}
		}
		activityList.clear();
		isDeling = false;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * 获取环信登陆用户名
	 * 
	 * @return
	 */
	public String getHxUserName() {
		return mPreferenceUtils.getHxUserName();
	}

	/**
	 * 获取环信登陆密码
	 * 
	 * @return
	 */
	public String getHxPassword() {
		return mPreferenceUtils.getHxPassword();
	}

	/**
	 * 设置环信登陆用户名
	 */
	public void setUserName(String hxname) {
		mPreferenceUtils.setUserName(hxname);
	}

	/**
	 * 设置环信登陆密码
	 */
	public void setPassword(String pwd) {
		mPreferenceUtils.setPassword(pwd);
	}

	/**
	 * 获取登陆用户名
	 * 
	 * @return
	 */
	public String getUid() {
		return mPreferenceUtils.getUid();
	}

	/**
	 * 设置登陆用户名
	 */
	public void setUid(String uid) {
		mPreferenceUtils.setUid(uid);
	}

	/**
	 * 获取登陆密码
	 * 
	 * @return
	 */
	public String getPwd() {
		return mPreferenceUtils.getPwd();
	}

	/**
	 * 设置登陆密码
	 */
	public void setPwd(String pwd) {
		mPreferenceUtils.setPwd(pwd);

	}

	/**
	 * 设置孩子id
	 */
	public void setChildId(String id) {
		mPreferenceUtils.setChildId(id);
	}
	
	/** 社会实践的当前活动列表在回到界面时重新加载（报名成功后置位） */
	public static boolean needRefresh;

	private boolean profileUpdated;

	private boolean teacherToParents;

	/** 未登录、以游客身份浏览 */
	public static boolean isGuest = false;

	/**
	 * 当前界面，即最后打开且未关闭的界面
	 */
	public Activity getCurrentActivity() {
		// Returns the most recently added screen that has not been removed, or null when none is
		// tracked.
		return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
	}

	/**
	 * 会话失效：清空登录信息，关闭所有界面，回到登录页
	 */
	public void exitToLogin() {
		// Clears the session first, then closes every screen. FLAG_ACTIVITY_NEW_TASK is needed
		// because the login screen is started from the Application context.
		logout();
		finishAllActivity();
		Intent intent = new Intent(applicationContext, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * The methods from here through saveLoginJson are alternate names. String overloads replace
	 * the member from JSON, and LoginResult overloads go through setMember, which ignores null.
	 */
	public String getClientId() {
		return getDeviceId();
	}

	public int getVersionCode() {
		return getVersion();
	}

	public String getVersionNumber() {
		return String.valueOf(getVersion());
	}

	public LoginResult getLoginResult() {
		return getMemberInfo();
	}

	public LoginResult getLoginUser() {
		return getMemberInfo();
	}

	public LoginResult getUserInfo() {
		return getMemberInfo();
	}

	public LoginResult getUser() {
		return getMemberInfo();
	}

	public LoginResult getCurrentUser() {
		return getMemberInfo();
	}

	public String getLoginAccount() {
		return getUid();
	}

	public boolean isAddStudentMode() {
		return isAddChild();
	}

	public void setLoginResult(LoginResult member) {
		setMember(member);
	}

	public void saveLoginResult(LoginResult member) {
		setMember(member);
	}

	public void saveLoginResult(String data) {
		setMemberInfo(data);
	}

	public void setLoginJson(String data) {
		setMemberInfo(data);
	}

	public void saveLoginJson(String data) {
		setMemberInfo(data);
	}

	public void setRoleCode(String roleCode) {
		memberInfo = getMemberInfo();
		memberInfo.setRoleCode(roleCode);
		setMember(memberInfo);
	}

	public void setTotalPoints(String points) {
		memberInfo = getMemberInfo();
		memberInfo.setPoints(points);
		setMember(memberInfo);
	}

	/**
	 * 扣除已消耗的积分
	 */
	public void updatePoints(int spent) {
		memberInfo = getMemberInfo();
		// An empty points value counts as 0. For example, "120" with 30 spent stores "90", and
		// "20" with 30 spent stores "-10".
		int points = DataUtil.isNull(memberInfo.getPoints()) ? 0 : Integer.parseInt(memberInfo.getPoints());
		memberInfo.setPoints(String.valueOf(points - spent));
		setMember(memberInfo);
	}

	public void setNeedRefresh(boolean needRefresh) {
		CCApplication.needRefresh = needRefresh;
	}

	public void setProfileUpdated(boolean profileUpdated) {
		this.profileUpdated = profileUpdated;
	}

	public void setTeacherToParents(boolean teacherToParents) {
		this.teacherToParents = teacherToParents;
	}

	public Contact getContact() {
		// Builds a new ContactDao and reads every contact on each call.
		ContactDao cd = new ContactDao(getApplicationContext());
		return cd.getContactAll();
	}

	// 实现ConnectionListener接口
	class MyConnectionListener implements ConnectionListener {

		
		@Override
		public void onReConnecting() {
			Log.i("ChatLoginService", "onReConnecting  ");

		}

		@Override
		public void onReConnected() {
			Log.i("ChatLoginService", "onReConnected = ");

		}

		@Override
		public void onDisConnected(String errorString) {
			Log.i("ChatLoginService", "errorString = " + errorString);
			// Only a disconnect message containing "conflict" ends the session. The chat state is
			// marked false, local data is cleared, every screen is closed and the login screen
			// opens with the "conflict" extra. Other errors are only logged.
			if (errorString != null && errorString.contains("conflict")) {
				mPreferenceUtils.setHXState(false);
				/** 清除本地环信信息 */
				logout();

				/** 清除所有的activity */
				finishAllActivity();

				/** 跳转到登录界面 */
				Intent intent = new Intent(applicationContext,LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("conflict", true);
				startActivity(intent);
			}

		}

		@Override
		public void onConnecting(String progress) {

		}

		@Override
		public void onConnected() {
			// Records that the chat connection is up; the conflict branch above sets it back to
			// false.
			mPreferenceUtils.setHXState(true);
		}

	}

}
