/*
 * Drives the settings screen: three slide switches for message notification, sound and vibration,
 * plus rows for cache clearing, help, feedback, version check and about. Each switch change goes
 * through a setter that writes the chat options back to the chat manager and saves the flag in
 * PreferenceUtils, and judgeSwitchButton replays the stored flags at startup so the two stay in
 * step. Cache clearing runs on a worker thread that deletes files under Constants.CACHE_PATH while
 * a cancellable progress dialog shares the volatile cancelClear flag with it. The version check
 * sends a GET request, and its reply is routed through onRequstComplete by the inherited action
 * field.
 */
package com.hx.wwy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.hx.wwy.asynctask.HttpGetRequestAsyncTask;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.VersionResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.Constants;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;
import com.hx.wwy.util.PreferenceUtils;
import com.hx.wwy.util.SlipButton;
import com.hx.wwy.util.UpdateVer;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		HttpRequestAsyncTaskListener {
	/**
	 * Log tag used by parseUpdateData to print the raw reply and its result code.
	 */
	static String TAG = "testPh";
	private RelativeLayout help, opinion, update, about, delete;
	private TextView versionTv,myset_delete_count;
	/**
	 * Relative path given to HttpGetRequestAsyncTask as its execute argument for the version
	 * check.
	 */
	private final String UPDATE_URL = "/versionUpdate";
	/**
	 * Stored in the inherited action field before the update request, so onRequstComplete knows
	 * which reply it has received.
	 */
	private final int ACTION_UPDATE = 2;
	private EMChatOptions chatOption;
	private SlipButton messageSwitch, voiceSwitch, shakeSwitch;

	// 清除缓存Dialog
	private android.app.AlertDialog.Builder clearCacheBuilder;
	// 清除缓存Pd
	public ProgressDialog pd;
	// 取消缓存
	private volatile boolean cancelClear = false;
	/**
	 * Divisor between size units is decimal 1000, not 1024, so 1,000,000 bytes shows as 1.00MB.
	 */
	private double memoryUnit = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_layout);
		// initView must run before initData and initEvents, since both of them use the views it
		// looks up.
		initView();
		initData();
		initEvents();
	}

	@Override
	protected void initView() {
		super.initView();
		help = (RelativeLayout) findViewById(R.id.myset_use_help);
		opinion = (RelativeLayout) findViewById(R.id.myset_opinion);
		update = (RelativeLayout) findViewById(R.id.myset_update);
		about = (RelativeLayout) findViewById(R.id.myset_about);
		delete = (RelativeLayout) findViewById(R.id.myset_delete);

		
		versionTv = (TextView) findViewById(R.id.myset_update_version);
		myset_delete_count = (TextView) findViewById(R.id.myset_delete_count);
		messageSwitch = (SlipButton) findViewById(R.id.myset_message_btn);
		voiceSwitch = (SlipButton) findViewById(R.id.myset_message_voice_btn);
		shakeSwitch = (SlipButton) findViewById(R.id.myset_message_shake_btn);
		// Called only after the three switch views are found, because it sets their checked state.
		judgeSwitchButton();
	}

	/**
	 * 判断滑动按钮的状态
	 */
	private void judgeSwitchButton() {
		// chatOption must be loaded before setNotification, setVoice and setShake, which write into
		// it. Reapplying each stored preference keeps the chat options in line with the switches
		// whenever this screen opens.
		chatOption = EMChatManager.getInstance().getChatOptions();
		// Each branch sets the switch and replays the same value through its setter, which also
		// writes the unchanged value back to preferences.
		if (!PreferenceUtils.getInstance(SettingActivity.this)
				.getSettingMsgNotification()) {
			messageSwitch.setCheck(false);
			setNotification(false);
		} else {
			messageSwitch.setCheck(true);
			setNotification(true);
		}
		if (!PreferenceUtils.getInstance(SettingActivity.this)
				.getSettingMsgVibrate()) {
			shakeSwitch.setCheck(false);
			setShake(false);
		} else {
			shakeSwitch.setCheck(true);
			setShake(true);
		}
		if (!PreferenceUtils.getInstance(this).getSettingMsgSound()) {
			voiceSwitch.setCheck(false);
			setVoice(false);
		} else {
			voiceSwitch.setCheck(true);
			setVoice(true);
		}

	}

	/**
	 * 设置消息的通知
	 * 
	 * @param isOn
	 */
	private void setNotification(boolean isOn) {
		chatOption.setNotificationEnable(isOn);
		// The shared options object is changed in place and then handed back so the chat manager
		// applies it; the flag is then saved so judgeSwitchButton restores it next time.
		EMChatManager.getInstance().setChatOptions(chatOption);
		PreferenceUtils.getInstance(SettingActivity.this).setSettingMsgNotification(isOn);
	}

	/**
	 * 设置消息的声音
	 * 
	 * @param isOn
	 */
	private void setVoice(boolean isOn) {
		chatOption.setNoticeBySound(isOn);
		EMChatManager.getInstance().setChatOptions(chatOption);
		PreferenceUtils.getInstance(this).setSettingMsgSound(isOn);
	}

	/**
	 * 设置消息的震动
	 * 
	 * @param isOn
	 */
	private void setShake(boolean isOn) {
		chatOption.setNoticedByVibrate(isOn);
		EMChatManager.getInstance().setChatOptions(chatOption);
		PreferenceUtils.getInstance(this).setSettingMsgVibrate(isOn);
	}

	private void initData() {
		title_tv.setText("设置");
		versionTv.setText("V" + getVersionName());
		
		
		// Shows the cache size when the screen opens; if CACHE_PATH does not exist, getFolderSize
		// returns 0 and the label reads 0.0Byte(s).
		myset_delete_count.setText(this.getFormatSize(getFolderSize(new File(Constants.CACHE_PATH))));
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		
		 delete.setOnClickListener(this);
		 help.setOnClickListener(this);
		 opinion.setOnClickListener(this);
		 update.setOnClickListener(this);
		 about.setOnClickListener(this);
		 // Each listener maps the new check state straight onto its setter, so a toggle changes
		 // the chat options and the stored preference together.
		 messageSwitch.SetOnChangedListener(new SlipButton.OnChangedListener() {
		 
		 public void OnChanged(boolean CheckState) {
		 if (CheckState == false) {
		 setNotification(false);
		 } else if (CheckState == true) {
		 setNotification(true);
		 }
		 
		 }
		 });
		 shakeSwitch.SetOnChangedListener(new SlipButton.OnChangedListener() {
		 
		 public void OnChanged(boolean CheckState) {
		 if (CheckState == false) {
		 setShake(false);
		 } else if (CheckState == true) {
		 setShake(true);
		 }
		 
		 }
		 });
		 voiceSwitch.SetOnChangedListener(new SlipButton.OnChangedListener() {
		 
		 public void OnChanged(boolean CheckState) {
		 if (CheckState == false) {
		 setVoice(false);
		 } else if (CheckState == true) {
		 setVoice(true);
		 }
		 
		 }
		 });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myset_delete:
			showClearCacheDialog();
			break;
		case R.id.myset_use_help:
			 Bundle bundle1 = new Bundle();
			 // Help and About both open BaseWebviewActivity, passing the page address under the
			 // bundle key url.
			 String url1 = "http://app.example/app" + "/gotoHelp";
			 bundle1.putString("url", url1);
			 newActivity(BaseWebviewActivity.class, bundle1);
			break;
		case R.id.myset_opinion:
			newActivity(AdviceFBActivity.class, null);
			break;
		case R.id.myset_update:
			// Starts the network version check; its answer arrives later in onRequstComplete.
			httpBusiInerfaceForVersionUpDate();
			break;
		case R.id.myset_about:
			 Bundle bundle = new Bundle();
			 String url = "http://app.example/app" + "/gotoAbout";
			 bundle.putString("url", url);
			 newActivity(BaseWebviewActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	private void parseUpdateData(String ret) {
		Log.d(TAG, "http ret is: " + ret);
		VersionResult vr = JsonUtils.fromJson(ret, VersionResult.class);
		Log.d(TAG, "http ret is " + vr.getResultCode());
		// Result code 0 means no newer version, so the cached member's update flag is set to 0 and
		// a toast is shown; any other code hands the result to UpdateVer to check and prompt.
		if (vr.getResultCode() == 0) {
			LoginResult member = CCApplication.getInstance().getMemberInfo();
			member.setUpdateFlag("0");
			CCApplication.getInstance().setMember(member);
			DataUtil.getToast("当前已是最新版本");
		} else {
			UpdateVer uv = new UpdateVer(vr, this);
			uv.checkVer();
		}
	}

	/**
	 * 清除缓存对话框
	 */
	private void showClearCacheDialog() {
		try {
			// The builder is kept while the dialog is open, and both buttons reset it to null, so
			// the next tap builds a fresh one.
			if (clearCacheBuilder == null) {
				clearCacheBuilder = new android.app.AlertDialog.Builder(this);
			}
			clearCacheBuilder.setTitle(null);
			clearCacheBuilder.setMessage("确认删除缓存？");
			clearCacheBuilder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							clearCacheBuilder = null;
							// clearCache opens its own progress dialog, so the confirm dialog is
							// dismissed before it is called.
							clearCache();
						}
					});
			clearCacheBuilder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							clearCacheBuilder = null;
						}
					});
			clearCacheBuilder.setCancelable(true);
			clearCacheBuilder.create().show();
		} catch (Exception e) {
		}
	}

	/**
	 * 显示进度条
	 * 
	 * @param context
	 * @param dialogContent
	 */
	public void showDialog(Context context, String dialogContent) {
		// A new dialog is created only when none is showing, so repeated calls do not stack
		// dialogs.
		if (pd == null || !pd.isShowing()) {
			pd = ProgressDialog.show(context, null, dialogContent, true, true);
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling sets cancelClear, which deleteFolderFile checks before each
					// entry; the label is then recomputed to show what is left.
					cancelClear = true;
					myset_delete_count.setText(getFormatSize(getFolderSize(new File(Constants.CACHE_PATH))));
				}
			});
			pd.show();
		}
	}

	/**
	 * 清理缓存
	 */
	public void clearCache() {
		// The flag is reset first so that a cancel from an earlier run does not stop this one.
		cancelClear = false;
		showDialog(this, "正在清除缓存");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Deletion runs off the UI thread; the size label is refreshed through
				// runOnUiThread because views may only be touched on the UI thread.
				deleteFolderFile(Constants.CACHE_PATH);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myset_delete_count.setText(getFormatSize(getFolderSize(new File(Constants.CACHE_PATH))));
					}
				});
			}
		}).start();
	}

	/**
	 * 获取文件夹大小
	 * 
	 * @param file
	 *            File实例
	 * @return long 单位为Byte
	 */
	public long getFolderSize(File file) {
		long size = 0;
		try {
			// listFiles returns null for a missing path or a plain file; the exception this causes
			// is caught, and the method returns what was summed so far, 0 in that case.
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					// Recurses into subfolders and adds plain file lengths, so the total is the
					// byte count of every file below the given folder.
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 删除文件夹中的所有文件
	 * 
	 * @param filePath
	 */
	public void deleteFolderFile(String filePath) {
		try {
			if (!TextUtils.isEmpty(filePath)) {
				File file = new File(filePath);
				// Folders are walked but never deleted: only non-directory entries reach
				// file.delete, so the folder tree under CACHE_PATH remains after clearing.
				if (file.isDirectory()) {// 判断是否是文件夹
					File[] files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						// Checked before each child, so a cancel stops the walk between entries;
						// files already deleted stay deleted.
						if (cancelClear) {
							break;
						}
						deleteFolderFile(files[i].getAbsolutePath());
					}
				}
				if (!cancelClear && !file.isDirectory()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 转换文件大小单位(b/kb/mb/gb/tb)
	 */
	public String getFormatSize(double size) {
		// Each step divides by memoryUnit and returns at the first unit whose value is below 1.
		// Example: 1,536,000 bytes gives 1536 KB, then 1.536 MB, then 0.001536 GB, so the method
		// returns 1.54MB after rounding half up to two places.
		double kiloByte = size / memoryUnit;
		if (kiloByte < 1) {
			// Below 1000 bytes the raw double is concatenated, so 512 prints as 512.0Byte(s).
			return size + "Byte(s)";
		}
		double megaByte = kiloByte / memoryUnit;
		if (megaByte < 1) {
			// Building the BigDecimal from Double.toString rounds the printed decimal value rather
			// than the exact binary value of the double.
			BigDecimal result2 = new BigDecimal(Double.toString(kiloByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
		}
		double gigaByte = megaByte / memoryUnit;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
		}
		double teraBytes = gigaByte / memoryUnit;
		if (teraBytes < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(gigaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
	}

	private void httpBusiInerfaceForVersionUpDate() {
		Map<String, String> requestKeyValue = new HashMap<String, String>();
		// The request carries the user and session ids, the device id, the platform and the
		// current numeric version.
		requestKeyValue.put("userId", this.getUserId());
		requestKeyValue.put("sessionId",
				this.getSessionId());
		requestKeyValue.put("clientId", deviceId);
		requestKeyValue.put("versionType", "ANDROID");
		requestKeyValue.put("versionNumber", String.valueOf(this.getVersion()));
		// action is set before execute so that the completion callback sends this reply to
		// parseUpdateData.
		action = ACTION_UPDATE;
		new HttpGetRequestAsyncTask(requestKeyValue, this, this).execute(UPDATE_URL);
	}

	@Override
	public void onRequstComplete(String result) {
		// Dispatches on the last request type stored in action; any value without a case is
		// ignored.
		switch (action) {
		case ACTION_UPDATE:
			parseUpdateData(result);
			break;
		case R.id.title_arrow_iv:
			Log.d("testph", " ret back");
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequstCancelled() {
	}

}
