/*
 * Hosts a progress web view that shows a topic page or a class-dynamics list and drives it from a
 * native bottom bar with like, share, emoji and reply controls. onCreate finds the views, reads
 * the intent extras and configures the web view, in that order. Native actions reach the page by
 * loading "javascript:" URLs (zan, addStorey, appSendReply, getPicIds), and text values pass
 * through escapeJs first. Share and class-list requests go through JsonPostTask, and the shared
 * requestType field tells onRequstComplete which parser to use. When the "action" extra is
 * present, the screen runs in class mode: the bottom bar is hidden, a tab is built for each class
 * the server returns, and picking a tab loads that class's list.
 */
package com.hx.wwy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.wwy.bean.ShareResult;
import com.hx.wwy.bean.UserClassesListResult;
import com.hx.wwy.bean.UserClassesResult;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.ContentFilter;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.SessionStore;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.NewProgressWebView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NewBaseWebviewActivity class
 * 
 * 是含有js交互的webView容器（可回复评论、点赞、分享、切换班级动态等）。继承自TaskBaseActivity类
 * @see TaskBaseActivity
 * @see NewProgressWebView
 */

@SuppressLint("JavascriptInterface")
public class NewBaseWebviewActivity extends TaskBaseActivity implements View.OnClickListener, RequestListener {
	/**
	 * Set in findViews, which also hands this activity to the view through
	 * setmBaseWebviewActivity.
	 */
	private NewProgressWebView webView = null;
	/**
	 * Page address. initFromIntent fills it in, using a local error page when the extra is missing
	 * and adding versionNumber. loadDynamicList overwrites it. onResume and onPause derive the
	 * analytics page name from it, and onActivityResult reloads it.
	 */
	private String url = null;
	private TextView titleText;
	private LinearLayout backArrow;
	public RelativeLayout bottomBar;
	public ImageView emojiIcon, shareIcon, zanIcon;// 表情,分享,点赞
	private TextView protocolText;
	public LinearLayout agreementLayout;
	public TextView sendText;
	public EditText replyEdit;
	private LinearLayout classChangeLayout;
	private LinearLayout classMenuLayout;
	private Button submitButton;
	TextView zanCountText;
	View addToolView;
	/**
	 * True while addToolView (the emoji panel) is visible. Every path that hides the panel also
	 * clears this flag, and both back handlers check it.
	 */
	boolean addToolShown;
	/**
	 * Extras of the launching intent. Its "action" key turns on class mode, and "typeId" picks the
	 * first tab to select. initClassMode reassigns it whatever findViews stored.
	 */
	private Bundle intentExtras;
	/**
	 * The class currently shown, updated by showClassTabs and ClassTabClickListener.
	 */
	String classesId;
	// 楼中楼回复的目标,为空时回复楼主
	String replyTarget = "";

	/**
	 * From the "isAd" extra, defaulting to false. When true, the title bar is shown and
	 * initWebSettings loads url right away.
	 */
	private Boolean isAd;
	/**
	 * Sent as topicId in the share request and passed to OnekeyShare.
	 */
	private String shareValue;
	/**
	 * isZan 标识点赞的有无 zanCountText 点赞加一
	 */
	private boolean isZan;

	/**
	 * Holds the code of the most recently started request. onRequstComplete compares it with
	 * shareRequestCode and classesRequestCode to choose how to parse the reply.
	 */
	private int requestType;
	private final String topicShareUrl = "/getTopicShare";
	private final String classesListUrl = "/getClassesListForUser";
	private final int shareRequestCode = 100;
	private final int classesRequestCode = 200;

	private JsBridge jsBridge;
	/**
	 * Loaded in initFromIntent and played on zanCountText when the user likes the page.
	 */
	private Animation zanAnimation;

	// 表情按钮: 切换表情面板的显示
	View.OnClickListener emojiClickListener = new View.OnClickListener() {
		// Toggles the panel. The keyboard is hidden before the panel appears and shown again after
		// the panel is hidden, so the two never cover the screen together.
		public void onClick(View v) {
			if (addToolShown) {
				addToolShown = false;
				addToolView.setVisibility(View.GONE);
				showKeyboard();
			} else {
				addToolShown = true;
				hideKeyboard();
				addToolView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Current like state, whether it came from the "isZan" extra or from later clicks.
	 */
	public boolean isZanned() {
		return isZan;
	}

	// 发表评论时所需的参数
	String replyTopicId;
	/**
	 * Filled by setReplyArgs and sent by sendReply. They stay null until setReplyArgs runs.
	 */
	private String replyFloorId, replyUserId, replyIsLandLord;


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findViews must come first because initFromIntent and bindListeners use its fields.
		// initWebSettings comes last because it reads isAd and the url that initFromIntent
		// prepares.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_base_web);
		// 找到相应的View
		findViews();
		initFromIntent();
		bindListeners();

		initWebSettings();
	}

	/*
	 * 监听事件
	 */
	private void bindListeners() {
		// All of these go to this activity's onClick, which dispatches on the view id.
		submitButton.setOnClickListener(this);
		backArrow.setOnClickListener(this);
		zanIcon.setOnClickListener(this);
		shareIcon.setOnClickListener(this);
		sendText.setOnClickListener(this);
		replyEdit.setOnFocusChangeListener(new InputFocusListener());
		replyEdit.setOnTouchListener(new InputTouchListener());
	}

	/**
	 * 在webview中评论成功
	 */
	public void forumSuccess(View view) {
		// 清空楼中楼的回复状态
		replyTarget = "";

		// Returns the bar to its idle state: like and share are visible, and emoji and send are
		// hidden.
		zanIcon.setVisibility(View.VISIBLE);
		emojiIcon.setVisibility(View.INVISIBLE);
		shareIcon.setVisibility(View.VISIBLE);
		sendText.setVisibility(View.INVISIBLE);

		// 清空text,hint
		replyEdit.setText("");
		replyEdit.setHint("回复楼主");
		// 取消焦点
		replyEdit.clearFocus();
	}

	/**
	 * Switches the bar into reply mode and stores depth as replyTarget, which makes the next send
	 * a nested reply. For example, a name of "A" gives the hint "回复A".
	 */
	public void showReplyBox(View view, String name, String depth) {
		// 楼中楼,回复
		replyTarget = depth;

		zanIcon.setVisibility(View.INVISIBLE);
		emojiIcon.setVisibility(View.VISIBLE);
		shareIcon.setVisibility(View.INVISIBLE);
		sendText.setVisibility(View.VISIBLE);

		// 清空text,hint
		replyEdit.setText("");
		replyEdit.setHint("回复" + name);
		// 获取焦点
		replyEdit.requestFocus();
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(replyEdit, 0);
	}

	/**
	 * initClassMode runs first and sets the class-dynamics title. A "name" extra later replaces
	 * that title.
	 */
	private void initFromIntent() {
		// == intent ==
		initClassMode();// 初始化动态

		replyEdit.setHint("回复楼主");

		url = getIntent().getStringExtra("url");
		isAd = getIntent().getBooleanExtra("isAd", false);
		shareValue = getIntent().getStringExtra("shareValue");
		// The extra is a string. Only "1" counts as liked, and null or any other value means not
		// liked.
		String isZan = getIntent().getStringExtra("isZan");
		zanAnimation = AnimationUtils.loadAnimation(this, R.anim.praise);

		if ("1".equals(isZan)) {
			this.isZan = true;
		} else {
			this.isZan = false;
		}

		if (this.isZan) {
			zanIcon.setBackgroundResource(R.drawable.key_zan_c);
		} else {
			zanIcon.setBackgroundResource(R.drawable.key_zan);
		}

		final String name = getIntent().getStringExtra("name");
		// Ad pages show the title bar, plus a sign-up icon when "istopic" is true. Other pages
		// show the title bar only in class mode.
		if (isAd) {
			findViewById(R.id.fogetpassword_title).setVisibility(View.VISIBLE);
			if (name != null) {
				titleText.setText(name);
			}
			if (getIntent().getBooleanExtra("istopic", false)) {
				findViewById(R.id.sign_up_image_iv).setVisibility(View.VISIBLE);
				findViewById(R.id.sign_up_image_iv).setOnClickListener(this);
			}
		} else {
			findViewById(R.id.fogetpassword_title).setVisibility(View.GONE);
			if (intentExtras != null && intentExtras.getString("action") != null) {
				findViewById(R.id.fogetpassword_title).setVisibility(View.VISIBLE);
			}
		}

		// A missing url extra falls back to the bundled error page, so the url field is never null
		// after this method.
		if (url == null) {
			url = "file:///android_asset/www/wrong.html";
		}

		if (name != null)
			titleText.setText(name);

		// 追加版本号参数
		if (!ToastUtil.isEmpty(url)) {
			StringBuffer sb = new StringBuffer(url);
			// For example, "a.html?x=1" becomes "a.html?x=1&versionNumber=N" and "a.html" becomes
			// "a.html?versionNumber=N". The existing-parameter check is made only when the url
			// already has a query string.
			if (url.indexOf("?") != -1) {
				if (url.indexOf("versionNumber=") == -1) {
					sb.append("&versionNumber=" + CCApplication.getInstance().getVersionNumber());
				}
			} else {
				sb.append("?versionNumber=" + CCApplication.getInstance().getVersionNumber());
			}
			url = sb.toString();
		}
	}

	/**
	 * When the user is not logged in, userId and sessionId go out as empty strings.
	 */
	private void requestShare() {
		String userId = "", sessionId = "";
		if ("true".equals(SessionStore.getInstance(NewBaseWebviewActivity.this).getLoginState())) {
			// 已經登陸
			userId = CCApplication.getInstance().getUser().getUserId();
			sessionId = SessionStore.getInstance(NewBaseWebviewActivity.this).getSessionId();
		}

		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("sessionId", sessionId);
			json.put("topicId", shareValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		requestType = shareRequestCode;
		// The reply arrives in onRequstComplete, with requestType set to the share code.
		new JsonPostTask(json, this, this).execute(topicShareUrl);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The page name: the last path segment before the query, even if the query holds a slash.
		int end = url.indexOf("?") > -1 ? url.indexOf("?") : url.length();
		MobclickAgent.onPageStart(url.substring(url.lastIndexOf("/", end) + 1, end));

	}

	@Override
	protected void onPause() {
		super.onPause();

		int end = url.indexOf("?") > -1 ? url.indexOf("?") : url.length();
		// Uses the same name as onResume so that the start and end events pair up.
		MobclickAgent.onPageEnd(url.substring(url.lastIndexOf("/", end) + 1, end));
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.title_arrow_iv:
				finish();
				break;

			case R.id.webview_dianzan_iv:
				// Liking does not check login. It calls zan('1'), shows the "+1" text with an
				// animation and hides it again after 1000 ms. Unliking happens only for a
				// logged-in user, so for anyone else a second tap does nothing.
				if (!isZan) {
					webView.loadUrl("javascript:zan('1')");

					zanIcon.setBackgroundResource(R.drawable.key_zan_c);
					isZan = true;
					zanCountText.setVisibility(View.VISIBLE);
					zanCountText.startAnimation(zanAnimation);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							zanCountText.setVisibility(View.INVISIBLE);
						}
					}, 1000);

				} else {
					if ("true".equals(SessionStore.getInstance(NewBaseWebviewActivity.this).getLoginState())) {
						webView.loadUrl("javascript:zan('0')");
						zanIcon.setBackgroundResource(R.drawable.key_zan);
						isZan = false;
					}
				}
				break;

			case R.id.webview_share:
				requestShare();
				break;

			case R.id.webview_send:
				if ("true".equals(SessionStore.getInstance(NewBaseWebviewActivity.this).getLoginState())) {
					// A muted user sees a dialog that cannot be cancelled, and nothing is sent.
					if (SessionStore.getInstance(NewBaseWebviewActivity.this).isMuted()) { // 已经被禁言
						AlertDialog bannedDialog = new AlertDialog.Builder(NewBaseWebviewActivity.this)
								.setMessage("由于您违规操作，已被禁言！")
								.setPositiveButton("知道了", new WarnDialogListener()).create();
						bannedDialog.setCancelable(false);
						bannedDialog.show();
						return;
					}
					// 过滤特殊字符
					String content = ContentFilter.filter(replyEdit.getText(), NewBaseWebviewActivity.this);

					// Nothing is sent when intentExtras is null. In class mode the reply goes
					// through sendReply, and empty content shows a toast. Otherwise addStorey gets
					// the target with type '2' for a nested reply, or 'null' with type '1' for a
					// reply to the topic. Empty content there is ignored without a message.
					if (intentExtras != null) {
						if (intentExtras.getString("action") != null) {
							if (!ToastUtil.isEmpty(content))
								sendReply(content);
							else
								ToastUtil.showToast("内容不能为空");

						} else {
							if (!ToastUtil.isEmpty(content)) {
								if (!ToastUtil.isEmpty(replyTarget.trim())) {
									webView.loadUrl("javascript:addStorey('" + escapeJs(replyTarget) + "','"
											+ escapeJs(content) + "'," + "'2')");
								} else {
									webView.loadUrl("javascript:addStorey('null','" + escapeJs(content)
											+ "',"
											+ "'1')");
								}

								// Closes the emoji panel after sending.
								if (addToolShown) {
									addToolShown = false;
									addToolView.setVisibility(View.GONE);
								}
							}
						}
					}

				} else {
					AlertDialog loginDialog = new AlertDialog.Builder(NewBaseWebviewActivity.this)
							.setTitle("提示")
							.setMessage("登录后才能使用哦，请先登录!")
							.setPositiveButton("马上登录", new LoginPromptListener())
							.setNegativeButton(
									"稍后再说",
									new LaterLoginListener()).create();
					loginDialog.setCancelable(false);
					loginDialog.show();
				}
				break;

			case R.id.wuweiyunxieyi_text:
				intent = new Intent(NewBaseWebviewActivity.this, BaseWebviewActivity.class);
				intent.putExtra("url", "http://appserv.example/app/14000/gotoUserProtocol");
				startActivity(intent);
				break;

			case R.id.identification_submit:
				// Request code 1. The result comes back to onActivityResult and is forwarded to
				// the page.
				openActivityForResult(PublishClassdynamicActivity.class, new Bundle());
				break;

			/*
			 * 报名面板的 标头function
			 */
			case R.id.sign_up_image_iv:
				AlertDialog signUpDialog = new AlertDialog.Builder(NewBaseWebviewActivity.this)
						.setTitle("提示")
						.setMessage("您好，本报名通道拥堵中，已为您开通绿色高效专用通道——回复活动贴报名，小编在平台等候您哦，我们不见不散！")
						.setPositiveButton("知道了", new ConfirmNoticeListener()).create();
				signUpDialog.setCancelable(false);
				signUpDialog.show();
				break;

			default:
				break;
		}
	}

	private void findViews() {

		bottomBar = (RelativeLayout) findViewById(R.id.webview_rl_bottom);

		classChangeLayout = (LinearLayout) findViewById(R.id.changeclass_linear);
		classMenuLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);

		titleText = (TextView) findViewById(R.id.title_tv);
		backArrow = (LinearLayout) findViewById(R.id.title_arrow_iv);

		zanIcon = (ImageView) findViewById(R.id.webview_dianzan_iv);
		emojiIcon = (ImageView) findViewById(R.id.webview_biaoqing_iv);
		shareIcon = (ImageView) findViewById(R.id.webview_share);
		replyEdit = (EditText) findViewById(R.id.webview_edittext);
		protocolText = (TextView) findViewById(R.id.wuweiyunxieyi_text);
		agreementLayout = (LinearLayout) findViewById(R.id.xieyi_linear);

		sendText = (TextView) findViewById(R.id.webview_send);

		webView = (NewProgressWebView) findViewById(R.id.webview);

		addToolView = findViewById(R.id.add_tool);

		webView.setmBaseWebviewActivity(this);

		protocolText.setOnClickListener(this);
		emojiIcon.setOnClickListener(emojiClickListener);
		zanCountText = (TextView) findViewById(R.id.tv_one);
		submitButton = (Button) findViewById(R.id.identification_submit);

		if (CCApplication.getInstance().getUser() != null) {
			intentExtras = getIntent().getExtras();
			if (intentExtras != null) {
				intentExtras.getString("action");
			}
		}
	}

	/**
	 * Reads getUser() without a null check, so a user must exist before this runs. An empty or
	 * null device id is replaced by a fixed fallback. The reply is handled in onRequstComplete
	 * under classesRequestCode.
	 */
	private void requestClassesList() {
		String userId = CCApplication.getInstance().getUser().getUserId();
		String sessionId = SessionStore.getInstance(this).getSessionId();
		String type = "3";

		// 获取设备Id
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		if (clientId == null || "".equals(clientId)) {
			clientId = "000000";
		}

		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("sessionId", sessionId);
			json.put("clientId", clientId);
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		requestType = classesRequestCode;
		new JsonPostTask(json, this, this).execute(classesListUrl);
	}

	/**
	 * Rebuilds the class menu from scratch, adding one radio button per class. The submit button
	 * is shown if any class reports isHasPush. With a "typeId" extra, the matching tab is checked
	 * and loaded. Without it, the first tab is used. An empty list gives no tabs, hides the submit
	 * button and loads nothing.
	 */
	private void showClassTabs(List<UserClassesResult> classesList) {
		classMenuLayout.removeAllViews();
		classMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
		// 左右
		LinearLayout.LayoutParams layoutParamsWW = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		layoutParamsWW.gravity = Gravity.CENTER_HORIZONTAL;

		RadioGroup rgs = new RadioGroup(this);
		rgs.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
		rgs.setGravity(Gravity.CENTER);
		rgs.setOrientation(LinearLayout.HORIZONTAL);
		boolean hasPublish = false;
		for (int i = 0; i < classesList.size(); i++) {
			if (classesList.get(i).isHasPush()) {
				hasPublish = true;
				break;
			}
		}

		if (hasPublish) {
			submitButton.setVisibility(View.VISIBLE);
		} else {
			submitButton.setVisibility(View.GONE);
		}
		for (int i = 0; i < classesList.size(); i++) {
			RadioButton rbtn = (RadioButton) LayoutInflater.from(this).inflate(
					R.layout.radio_button_item, null);
			if (intentExtras != null) {
				String classId = intentExtras.getString("typeId");
				if (classId != null) {
					// If typeId matches no class, no tab is checked and no list loads until the
					// user taps a tab.
					if (classesList.get(i).getClassesId().equals(classId)) {
						rbtn.setChecked(true);
						this.classesId = classesList.get(i).getClassesId();
						loadDynamicList(classesId);
					}
				} else {
					if (i == 0) {
						rbtn.setChecked(true);
						this.classesId = classesList.get(0).getClassesId();
						loadDynamicList(classesId);
					}
				}
			}
			// The button id equals its list index, which ClassTabClickListener uses to look up the
			// class.
			rbtn.setId(i);
			rbtn.setGravity(Gravity.CENTER);
			rbtn.setText(classesList.get(i).getClassesName());
			
			//监控点击按钮事件的监听器
			rbtn.setOnClickListener(new ClassTabClickListener(classesList, rbtn));
			Drawable drawableL = getResources().getDrawable(R.drawable.main_message_unread_iv_icon);
			drawableL.setBounds(0 - drawableL.getIntrinsicWidth(), 0 - drawableL.getIntrinsicHeight(),
					0, 0);
			// The unread badge appears on the right only when the class has a positive unread
			// count.
			if (classesList.get(i).getUnRead() > 0) {
				rbtn.setCompoundDrawables(null, null, drawableL, null);
			} else {
				rbtn.setCompoundDrawables(null, null, null, null);
			}
			rgs.addView(rbtn);
		}
		classMenuLayout.addView(rgs, layoutParamsWW);
	}

	/**
	 * Sets the class-dynamics title. When the "action" extra is present, it hides the bottom bar,
	 * shows the class switcher and starts the class-list request.
	 */
	public void initClassMode() {
		titleText.setText(R.string.classdynamic_title);

		intentExtras = getIntent().getExtras();
		if (intentExtras != null && intentExtras.getString("action") != null) {
			bottomBar.setVisibility(View.GONE);
			classChangeLayout.setVisibility(View.VISIBLE);
			requestClassesList();
		}
	}

	/**
	 * A null id is ignored. Otherwise url is replaced with the dynamics list for this class, with
	 * studentId left empty. Later analytics and reloads then use this page.
	 */
	private void loadDynamicList(String classesId) {
		if (classesId != null) {
			url = "http://appserv.example/app/14000/sch/dynamic/getDynamicList" + "?userId="
					+ SessionStore.getInstance(this).getUserId() + "&classesId="
					+ classesId + "&studentId=";
			webView.loadUrl(url);
		}
	}

	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Does nothing when no view has focus or the focused view has no window token.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	final void showKeyboard() {
		replyEdit.setFocusable(true);
		InputMethodManager mInputMethodManager = (InputMethodManager) replyEdit.getContext()
				.getSystemService(
						INPUT_METHOD_SERVICE);
		mInputMethodManager.showSoftInput(replyEdit, 0);

	}

	/**
	 * Turns on JavaScript, turns off caching and zoom, and sets the default text encoding to
	 * gb2312. Only ad pages load here. In class mode the page loads through loadDynamicList once
	 * the class list arrives.
	 */
	private void initWebSettings() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setSavePassword(false);
		settings.setDefaultTextEncodingName("gb2312");
		jsBridge = new JsBridge();
		// Exposed to page scripts under the name "android"; JsBridge declares no methods. Only from
		// API 17 on: before it, a page script could reach any Java class through the object.
		if (Build.VERSION.SDK_INT >= 17) {
			webView.addJavascriptInterface(jsBridge, "android");
		}
		if (isAd) {
			webView.loadUrl(url);
		}
	}

	// 提供给网页js的接口对象
	public class JsBridge {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back hands forumNum, the delete flag and the current like state to the caller before
		// finishing; with the emoji panel open it goes on to onBackPressed, which closes the panel.
		// Other keys go to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK && !addToolShown) {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("forumNum", webView.forumNum);
			bundle.putBoolean("isDelete", webView.getIsDelete());
			bundle.putBoolean("isZan", isZan);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	/**
	 * 跳转界面，带回传参数
	 */
	public void openActivityForResult(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);

		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivityForResult(intent, 1);
	}

	@Override
	public void onBackPressed() {
		if (addToolShown) {
			addToolShown = false;
			addToolView.setVisibility(View.GONE);
		} else {
			setResult(RESULT_OK);
			super.onBackPressed();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any request code is handled here. With data, the "uploadResult" list reaches the page as
		// its toString form, such as "[a, b]". With no data, the current url is reloaded.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				ArrayList list = (ArrayList) data.getExtras()
						.getSerializable("uploadResult");
				webView.loadUrl("javascript:getPicIds('" + list + "')");
			} else {
				webView.loadUrl(url);
			}
		}
	}

	@Override
	public void onRequstComplete(String result) {
		// Only result code 100 is acted on. Any other code is ignored without a message.
		if (requestType == shareRequestCode) {
			ShareResult shareResult = JsonUtil.fromJson(result, ShareResult.class);
			if (shareResult.getResultCode() == 100) {// 分享成功
				showShareDialog(shareResult);
			}
		} else if (requestType == classesRequestCode) {
			System.out.println("....result:" + result);
			UserClassesListResult userClasses = JsonUtil.fromJson(result, UserClassesListResult.class);
			if (userClasses.getResultCode() == 100) {
				showClassTabs(userClasses.getClassesList());
			}
		}
	}

	private void showShareDialog(ShareResult shareResult) {
		// 分享
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare(shareValue);

		oks.setTitle(shareResult.getTitle());
		oks.setTitleUrl(shareResult.getUrl());
		oks.setUrl(shareResult.getUrl());
		oks.setText(shareResult.getText());
		oks.setImageUrl(shareResult.getImageUrl());
		// 启动分享GUI
		oks.show(this);
	}

	@Override
	public void onRequstCancelled() {
	}

	/**
	 * Stores the arguments that the next sendReply passes to the page.
	 */
	public void setReplyArgs(String topicId, String floorId, String userId, String isLandLord) {
		replyTopicId = topicId;
		replyFloorId = floorId;
		replyUserId = userId;
		replyIsLandLord = isLandLord;

	}

	/**
	 * Every argument is escaped. A null argument becomes the quoted string 'null' on the page
	 * side. After sending, the bottom bar is hidden and the web view's progress dialog is
	 * dismissed.
	 */
	private void sendReply(String content) {
		// 发送评论传给js
		webView.loadUrl("javascript:appSendReply('" + escapeJs(replyTopicId) + "','" + escapeJs(replyFloorId) + "','"
				+ escapeJs(replyUserId) + "','" + escapeJs(content) + "','" + escapeJs(replyIsLandLord) + "')");
		bottomBar.setVisibility(View.GONE);
		webView.dismissPd();
	}

	// 转义为js单引号字符串中的内容
	private static String escapeJs(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
					|| c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// 输入框获得焦点时收起表情面板
	private class InputFocusListener implements View.OnFocusChangeListener {
		public void onFocusChange(View v, boolean hasFocus) {
			// Closes the emoji panel when the input gains focus, so the panel and the keyboard are
			// not shown together.
			if (hasFocus && addToolShown) {
				addToolShown = false;
				addToolView.setVisibility(View.GONE);
			}
		}
	}

	// 点击输入框时收起表情面板
	private class InputTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			if (addToolShown) {
				addToolShown = false;
				addToolView.setVisibility(View.GONE);
			}
			// Returning false lets the EditText handle the touch itself, so focus and cursor
			// placement still happen.
			return false;
		}
	}

	private class WarnDialogListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	private class LoginPromptListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Opens the login screen without closing the dialog first.
			openActivity(LoginActivity.class, null);
		}
	}

	private class LaterLoginListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	private class ConfirmNoticeListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	// 切换班级后加载该班级的动态
	private class ClassTabClickListener implements View.OnClickListener {
		/**
		 * This is the same list the tabs were built from, so a button id is a valid index into it.
		 */
		private final List<UserClassesResult> classesList;
		private final RadioButton button;

		ClassTabClickListener(List<UserClassesResult> classesList, RadioButton button) {
			this.classesList = classesList;
			this.button = button;
		}

		public void onClick(View v) {
			// Updates the shared classesId before loading the list, so later code sees the newly
			// selected class.
			classesId = classesList.get(button.getId()).getClassesId();
			loadDynamicList(classesId);
		}
	}
}
