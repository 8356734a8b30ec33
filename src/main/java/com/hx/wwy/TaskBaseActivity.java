/*
 * Base for the app's screens. Each instance registers with CCApplication on create and unregisters
 * on destroy, and reads the client ID once. It also offers shortcuts for reading the stored user
 * and child IDs and for starting other screens with optional extras. Several navigation methods
 * are aliases that route to openActivity or openActivityForResult.
 */
package com.hx.wwy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.PreferenceUtils;
import com.umeng.message.UmengRegistrar;

/**
 * 所有界面的基类：登记到CCApplication的界面栈，持有标题栏控件、设备标识和常用的跳转方法
 */
public abstract class TaskBaseActivity extends Activity {

	/** 设备标识，随请求发给服务器 */
	protected String clientId;

	/** 标题栏的标题 */
	protected TextView titleText;
	protected TextView titleView;
	protected TextView titleTv;

	/** 标题栏的返回区域与右侧按钮 */
	protected View backView;
	protected View backButton;
	protected View rightView;
	protected View customView;
	protected View secondaryView;

	/** 区分同一回调中的多种请求 */
	protected int requestType;
	protected int requestId;
	protected int currentRequestType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so CCApplication's list follows the screens
		// that are alive.
		CCApplication.getInstance().addActivity(this);
		clientId = CCApplication.getInstance().getClientId();
	}

	@Override
	protected void onDestroy() {
		CCApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public String getUserId() {
		return PreferenceUtils.getInstance(this).getUserId();
	}

	/** 当前选择的孩子 */
	public String getStudentId() {
		// Read from preferences on every call, so a child chosen on another screen is seen at
		// once.
		return PreferenceUtils.getInstance(this).getChildId();
	}

	public String getSelectedChildId() {
		return getStudentId();
	}

	public String getOwnStudentId() {
		return getStudentId();
	}

	public String getDeviceTokens() {
		return UmengRegistrar.getRegistrationId(this);
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle starts the screen with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void openActivity(Class<?> cls, int requestCode, Bundle bundle) {
		openActivityForResult(cls, requestCode, bundle);
	}

	public void openActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	public void navigate(Class<?> cls, Bundle bundle) {
		openActivity(cls, bundle);
	}

	public void startPage(Class<?> cls) {
		openActivity(cls, null);
	}

	public void startPage(Class<?> cls, Bundle bundle) {
		openActivity(cls, bundle);
	}

	/**
	 * 把结果交给本界面，交之前把requestType设回该请求发出时的类型：后发的请求会先改掉它
	 */
	protected RequestListener sentAs(final int type) {
		// Only a subclass that implements RequestListener may call this; for any other subclass
		// the cast throws ClassCastException.
		final RequestListener listener = (RequestListener) this;
		return new RequestListener() {
			@Override
			public void onRequstComplete(String result) {
				// Restored just before delivery. If a type-2 request is sent and then a type-3
				// one, the type-2 reply still arrives with requestType 2.
				requestType = type;
				listener.onRequstComplete(result);
			}

			@Override
			public void onRequstCancelled() {
				listener.onRequstCancelled();
			}
		};
	}
}
