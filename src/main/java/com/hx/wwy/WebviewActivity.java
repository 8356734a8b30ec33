/*
 * Shows a web page, usually a forum topic, and lets a logged-in user reply to it, share it, or put
 * emoji into the reply box. onCreate finds the views, reads the launch extras into the url and
 * topic fields, binds listeners, and then loads the page. The activity calls into the page through
 * javascript: URLs whose arguments pass through escapeJs, while showReplyBox, forumSuccess and
 * setReplyTarget change who a reply goes to. The reply target, the faceVisible emoji-panel flag
 * and the views are shared with the static listener classes, each of which holds the activity.
 * Sharing posts a JSON request, and its answer opens the share panel in onRequstComplete.
 */
package com.hx.wwy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.wwy.bean.ShareResult;
import com.hx.parenting.listener.ActivityListener;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.listener.DismissListener;
import com.hx.wwy.util.Constants;
import com.hx.wwy.util.ContentFilter;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.SessionStore;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.ProgressWebViewForWebview;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class WebviewActivity extends TaskBaseActivity implements
		View.OnClickListener, RequestListener {
	private ProgressWebViewForWebview webView = null;
	private String url = null;

	/**
	 * 话题分享url路径
	 */
	private final String topicShareUrl = "/getTopicShare";
	/**
	 * Topic id taken from the shareValue extra; it is sent in the share request and also passed to
	 * OnekeyShare.
	 */
	private String topicId;
	/**
	 * Storey, user and landlord flag for a reply in action mode, stored by setReplyTarget and sent
	 * by sendReply.
	 */
	private String replyStoreyId;
	private String replyUserId;
	private String replyIsLandLord;
	/**
	 * Returned to the caller under the isZan key when the back key closes the page.
	 */
	private boolean isZan;
	/**
	 * Launch extras; an "action" string in them hides the bottom bar and sends replies through
	 * sendReply instead of addStorey.
	 */
	private Bundle intentExtras;
	public ImageView shareButton;
	public ImageView emojiButton;
	public EditText replyEdit;
	public TextView sendButton;
	public RelativeLayout bottomLayout;
	/**
	 * Set from getBooleanExtra with a false default, so it is never null once initData has run.
	 */
	private Boolean isAd;

	public boolean isZan() {
		return isZan;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initViews must run first because initData and bindListeners use the views it finds;
		// initWebView runs last because it loads the url that initData builds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		initViews();
		initData();
		bindListeners();
		initWebView();
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		// 绑定回复框的焦点事件监听器
		replyEdit.setOnFocusChangeListener(new ReplyFocusListener(this));
	}

	// 重置回复对象，恢复为回复楼主
	public void forumSuccess(View view) {
		// An empty replyTarget makes the next send call addStorey with 'null' and type '1', which
		// is a reply to the landlord.
		replyTarget = "";
		shareButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.INVISIBLE);
		replyEdit.setText("");
		replyEdit.setHint("回复楼主");
		replyEdit.clearFocus();
	}

	public void showReplyBox(View view, String userName, String target) {
		// The target is passed back as the first argument of addStorey with type '2' when the user
		// sends.
		replyTarget = target;
		shareButton.setVisibility(View.INVISIBLE);
		sendButton.setVisibility(View.VISIBLE);
		replyEdit.setText("");
		replyEdit.setHint("回复" + userName);
		// 请求获得焦点
		replyEdit.requestFocus();
		// 获得系统服务
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 显示输入法
		imm.showSoftInput(replyEdit, 0);
	}

	private void initData() {
		replyEdit.setHint("回复楼主");
		boolean isbabyMaster = getIntent().getBooleanExtra("isBabyMaster",
				false);
		String text = "";
		if (isbabyMaster) {
			text = "《示例用户服务协议》";
		} else {
			text = "《示例用户服务协议》";
		}
		// Clicking this label opens the user protocol page through onClick.
		protocolText.setText(text);

		url = getIntent().getStringExtra("url");
		isAd = getIntent().getBooleanExtra("isAd", false);
		topicId = getIntent().getStringExtra("shareValue");
		String title = getIntent().getStringExtra("name");
		// Ad pages show the title bar, and topic ad pages also show the sign-up image, whose click
		// opens the sign-up notice.
		if (isAd) {
			findViewById(R.id.fogetpassword_title).setVisibility(View.VISIBLE);
			if (title != null) {
				titleView.setText(title);
			}
			boolean istopic = getIntent().getBooleanExtra("istopic", false);
			// 分享的是话题
			if (istopic) {
				findViewById(R.id.sign_up_image_iv).setVisibility(View.VISIBLE);
				findViewById(R.id.sign_up_image_iv).setOnClickListener(this);
			}
		} else {
			findViewById(R.id.fogetpassword_title).setVisibility(View.GONE);
		}
		// A missing url falls back to the bundled error page before the version is added, so it
		// loads as wrong.html?versionNumber=N.
		if (url == null) {
			url = "file:///android_asset/www/wrong.html";
		}
		if (title != null) {
			titleView.setText(title);
		}

		// Adds the app version as a query parameter: "a.html" becomes "a.html?versionNumber=N" and
		// "a.html?x=1" becomes "a.html?x=1&versionNumber=N". A url that already has versionNumber
		// is left as it is. An empty url stays empty.
		if (!ToastUtil.isEmpty(url)) {
			StringBuffer sb = new StringBuffer(url);
			if (url.indexOf("?") != -1) {
				if (url.indexOf("versionNumber=") == -1) {
					sb.append("&versionNumber="
							+ CCApplication.getInstance().getVersionNumber());
				}
			} else {
				sb.append("?versionNumber=" + CCApplication.getInstance().getVersionNumber());
			}
			url = sb.toString();
		}
	}

	private void shareTopic() {
		String userId = "";
		String sessionId = "";
		// Without a login, empty userId and sessionId are still sent, so the share request goes
		// out either way.
		if ("true".equals(SessionStore.getInstance(this).getLoginState())) {
			userId = CCApplication.getInstance().getUser().getUserId();
			sessionId = SessionStore.getInstance(this)
					.getSessionId();
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", userId);
			jo.put("sessionId", sessionId);
			jo.put("topicId", topicId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posts to the share path with this activity as listener, so the answer arrives in
		// onRequstComplete.
		new JsonPostTask(jo, this, this).execute(topicShareUrl);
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
		// The same name as in onResume, so each onPageStart has a matching onPageEnd.
		MobclickAgent.onPageEnd(url.substring(url.lastIndexOf("/", end) + 1, end));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_arrow_iv:
			finish();
			break;
		case R.id.webview_share:
			// 分享话题
			shareTopic();
			break;
		case R.id.webview_send:
			// Sending needs a login; a banned user gets a notice that cannot be cancelled, and any
			// other user's text goes through ContentFilter, with an empty result sending nothing.
			if ("true".equals(SessionStore.getInstance(this)
					.getLoginState())) {
				if (SessionStore.getInstance(this)
						.isBanned()) {
					AlertDialog bannedDialog = new AlertDialog.Builder(this)
							.setMessage("由于您违规操作，已被禁言！")
							.setPositiveButton("知道了",
									new BannedDialogListener(this)).create();
					bannedDialog.setCancelable(false);
					bannedDialog.show();
				} else {
					String result = ContentFilter.filter(replyEdit.getText(),
							this);
					// With no extras at all, nothing is sent; an "action" extra sends through
					// sendReply, and otherwise addStorey posts a new floor.
					if(intentExtras!=null){
						if(intentExtras.getString("action")!=null){
							if (!ToastUtil.isEmpty(result)) {
								sendReply(result);
							}
						}else{
							if (!ToastUtil.isEmpty(result)) {
								// 如果为空，说明回复的是楼主
								if (!ToastUtil.isEmpty(replyTarget.trim())) {
									webView.loadUrl("javascript:addStorey('"
											+ escapeJs(replyTarget) + "','" + escapeJs(result)
											+ "','2')");
								} else {
									webView.loadUrl("javascript:addStorey('null"
											+ "','" + escapeJs(result) + "','1')");
								}
								// Closes the emoji panel once the floor is posted.
								if (faceVisible) {
									faceVisible = false;
									addToolView.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			} else {
				// "Later" only closes the dialog; "Log in now" opens LoginActivity through
				// navigate.
				AlertDialog loginDialog = new AlertDialog.Builder(this)
						.setTitle("提示").setMessage("登录后才能使用哦，请先登录!")
						.setPositiveButton("稍后再说", new LaterLoginListener(this))
						.setNegativeButton("马上登录", new GoLoginListener(this))
						.create();
				loginDialog.setCancelable(false);
				loginDialog.show();
			}
			break;
		case R.id.wuweiyunxieyi_text:
			Intent intent = new Intent(this, BaseWebviewActivity.class);
			boolean isbabyMaster = getIntent().getBooleanExtra("isBabyMaster",
					false);
			if (isbabyMaster) {
				intent.putExtra(
						"url",
						isbabyMaster ? "http://appserv.example/app/14000/gotoUserProtocol"
								: "http://appserv.example/app/14000/gotoUserProtocol");
			} else {
				intent.putExtra("url",
						"http://appserv.example/app/14000/gotoUserProtocol");
			}
			this.startActivity(intent);
			break;
		case R.id.sign_up_image_iv:
			AlertDialog signUpDialog = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage(
							"您好，本报名通道拥堵中，已为您开通绿色高效专用通道——回复活动贴报名，小编在平台等候您哦，我们不见不散！")
					.setPositiveButton("知道了", new SignUpDialogListener(this))
					.create();
			signUpDialog.setCancelable(false);
			signUpDialog.show();
			break;
		default:
			break;
		}
	}

	private LinearLayout backLayout;
	private TextView titleView;
	private TextView protocolText;

	private void initViews() {
		bottomLayout = (RelativeLayout) findViewById(R.id.webview_rl_bottom);
		// Read here rather than in initData because the bottom bar has to be hidden when the views
		// are first found.
		intentExtras = getIntent().getExtras();
		if(intentExtras!=null){
			if(intentExtras.getString("action")!=null){
				bottomLayout.setVisibility(View.GONE);
			}
		}
		titleView = (TextView) findViewById(R.id.title_tv);
		backLayout = (LinearLayout) findViewById(R.id.title_arrow_iv);
		emojiButton = (ImageView) findViewById(R.id.webview_biaoqing_iv);
		shareButton = (ImageView) findViewById(R.id.webview_share);
		replyEdit = (EditText) findViewById(R.id.webview_edittext);
		protocolText = (TextView) findViewById(R.id.wuweiyunxieyi_text);
		sendButton = (TextView) findViewById(R.id.webview_send);
		webView = (ProgressWebViewForWebview) findViewById(R.id.webview);
		// The emoji panel; faceVisible tracks whether it is shown.
		addToolView = findViewById(R.id.add_tool);
		// Gives the web view a way back to this activity.
		webView.setmBaseWebviewActivity(this);
		protocolText.setOnClickListener(this);
		emojiButton.setOnClickListener(emojiClickListener);
	}

	View addToolView;
	boolean faceVisible;

	View.OnClickListener emojiClickListener = new EmojiClickListener(this);


	/**
	 * Uses the window token of the focused view; when nothing has focus, no call is made.
	 */
	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	final void showKeyboard() {
		replyEdit.setFocusable(true);
		InputMethodManager imm = (InputMethodManager) replyEdit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(replyEdit, 0);
	}
	
	private JsBridge jsBridge;

	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Every load fetches the page again without the cache, so reloading in onActivityResult
		// shows fresh content.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setSavePassword(false);

		// Used only for pages that do not declare their own charset.
		settings.setDefaultTextEncodingName("gb2312");
		jsBridge = new JsBridge();
		// The bridge is registered before loadUrl so the first page can already call it as
		// "android". Only from API 17 on: before it, a page script could reach any Java class
		// through the object.
		if (Build.VERSION.SDK_INT >= 17) {
			webView.addJavascriptInterface(jsBridge, "android");
		}
		webView.loadUrl(url);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns forumNum, isDelete and isZan to the caller so it can update its
		// list; with the emoji panel open it goes on to onBackPressed, which closes the panel.
		if (keyCode == KeyEvent.KEYCODE_BACK && !faceVisible) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("forumNum", webView.forumNum);
			bundle.putBoolean("isDelete", webView.getIsDelete());
			bundle.putBoolean("isZan", isZan);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		// Other keys go to the system.
		return super.onKeyDown(keyCode, event);
	}

	ActivityListener pageEventSource;
	private String replyTopicId;
	
	/**
	 * Has no methods, so the page sees an empty "android" object.
	 */
	public class JsBridge {
	}

	@Override
	public void navigate(Class<?> destActivity, Bundle targetBundle) {
		Intent intent = new Intent(this, destActivity);
		if (targetBundle != null) {
			intent.putExtras(targetBundle);
		}
		this.startActivity(intent);
	}

	public void navigateForResult(Class<?> destActivity, Bundle targetBundle,
			int requestCode) {
		Intent intent = new Intent(this, destActivity);
		if (targetBundle != null) {
			intent.putExtras(targetBundle);
		}
		this.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onBackPressed() {
		System.out.println("....isVisbilityFace:" + faceVisible);
		if (faceVisible) {
			faceVisible = false;
			addToolView.setVisibility(View.GONE);
		} else {
			setResult(RESULT_OK);
			super.onBackPressed();
		}
	}

	ActivityListener.EmojiPanelCallback pageListener = new PageEventHandler(this);

	/**
	 * Request codes for navigateForResult, which are handled in onActivityResult.
	 */
	public final int requestUpload = 1000;
	public final int requestFinish = 2000;
	public final int requestRefresh = 3000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 //标识从那个页面返回的回调
		if (resultCode == Activity.RESULT_OK) {
			 switch (requestCode) {
			 case requestUpload:
				 if (data != null) {
					 Bundle bundle = data.getExtras();  
					 @SuppressWarnings("unchecked")
					 ArrayList<String> uploadResult = (ArrayList<String>) bundle .getSerializable("uploadResult");  
					 // The list is sent in its String.valueOf form, for example "[a, b]", and a
					 // missing key becomes "null"; with no data at all the page is reloaded
					 // instead.
					 webView.loadUrl("javascript:getPicIds('"+escapeJs(String.valueOf(uploadResult))+"')");
				 }else{
					 webView.loadUrl(url);
				 }
				 break;
			 case requestFinish:
				 finish();
				 break;
			 case requestRefresh:
				 webView.loadUrl(url);
				 break;
			 }
		 }
	}

	@Override
	public void onRequstComplete(String result) {
		ShareResult shareResult = JsonUtil.fromJson(result, ShareResult.class);
		int resultCode = shareResult.getResultCode();
		// Only result code 100 opens the share panel, and any other code does nothing.
		if (resultCode == 100) {
			showShare(shareResult);
		}
	}

	/**
	 * 分享
	 * 
	 * @param shareResult
	 */
	private void showShare(ShareResult shareResult) {
		// The SDK is set up before OnekeyShare is built; the share url fills both the title link
		// and the link.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare(topicId);
		oks.setTitle(shareResult.getTitle());
		oks.setTitleUrl(shareResult.getUrl());
		oks.setUrl(shareResult.getUrl());
		oks.setText(shareResult.getText());
		oks.setImageUrl(shareResult.getImageUrl());
		oks.show(this);
	}

	@Override
	public void onRequstCancelled() {

	}

	/**
	 * Stores only the fields for sendReply, while replyTarget, which addStorey uses, stays as it
	 * was.
	 */
	public void setReplyTarget(String topicId, String storyId, String userId,
			String isLandLord) {
		replyTopicId = topicId;
		replyStoreyId = storyId;
		replyUserId = userId;
		replyIsLandLord = isLandLord;
	}

	/**
	 * Empty means a reply to the landlord; ReplyFocusListener also reads it to decide whether to
	 * restore the share button.
	 */
	String replyTarget = "";

	/**
	 * 回复
	 * 
	 * @param result
	 */
	private void sendReply(String result) {
		// All five values are escaped and passed as single-quoted strings, in this order, to the
		// page's appSendReply.
		webView.loadUrl("javascript:appSendReply('" + escapeJs(replyTopicId) + "','"
				+ escapeJs(replyStoreyId) + "','" + escapeJs(replyUserId) + "','" + escapeJs(result) + "','"
				+ escapeJs(replyIsLandLord) + "')");
		// The bottom bar is hidden once the reply is sent.
		bottomLayout.setVisibility(View.GONE);
		webView.dismissPd();
	}

	private static String escapeJs(String value) {
		// String.valueOf turns a null value into the text "null".
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Quotes and backslash would end or break the single-quoted literal, control
			// characters and U+2028/2029 would break the script line, and %, <, > and & are
			// encoded too, so the text keeps its form inside a javascript: URL.
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%'
					|| c == '<' || c == '>' || c == '&' || c == 0x2028
					|| c == 0x2029) {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 话题详情页的地址，页面由学校服务器提供
	 */
	static String topicUrl(BaseActivity activity, String topicId) {
		// topicId is added as it is, with no URL encoding.
		return Constants.WEBVIEW_URL + "/getForumTopicDetail?topicId=" + topicId + "&userId="
				+ activity.getUserId() + "&sessionId=" + activity.getSessionId() + "&clientId="
				+ activity.clientId + "&mobileType=ANDROID";
	}

	/**
	 * 打开话题详情页：页面地址、标题，话题ID用于分享
	 */
	static Intent topicIntent(BaseActivity activity, Class<?> page, String topicId, String title) {
		Intent intent = new Intent(activity, page);
		// The extras use the keys url, name and shareValue that initData reads.
		intent.putExtra("url", topicUrl(activity, topicId));
		intent.putExtra("name", title);
		intent.putExtra("shareValue", topicId);
		return intent;
	}

	// 输入框获得焦点时切换为回复状态，失去焦点且未输入时恢复分享按钮
	static class ReplyFocusListener implements View.OnFocusChangeListener {
		private final WebviewActivity activity;

		ReplyFocusListener(WebviewActivity activity) {
			this.activity = activity;
		}

		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				activity.shareButton.setVisibility(View.INVISIBLE);
				activity.sendButton.setVisibility(View.VISIBLE);
				activity.emojiButton.setVisibility(View.VISIBLE);
				activity.faceVisible = false;
				activity.addToolView.setVisibility(View.GONE);
			} else if (activity.replyEdit.getText().length() == 0 && activity.replyTarget.length() == 0) {
				activity.shareButton.setVisibility(View.VISIBLE);
				activity.sendButton.setVisibility(View.INVISIBLE);
				activity.emojiButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	// 表情按钮: 切换表情面板的显示，面板与键盘不同时出现
	static class EmojiClickListener implements View.OnClickListener {
		private final WebviewActivity activity;

		EmojiClickListener(WebviewActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// The panel and the keyboard swap places, so only one of them is shown at a time.
			if (activity.faceVisible) {
				activity.faceVisible = false;
				activity.addToolView.setVisibility(View.GONE);
				activity.showKeyboard();
			} else {
				activity.faceVisible = true;
				activity.hideKeyboard();
				activity.addToolView.setVisibility(View.VISIBLE);
			}
		}
	}

	static class BannedDialogListener extends DismissListener {
		BannedDialogListener(WebviewActivity activity) {
		}
	}

	static class LaterLoginListener extends DismissListener {
		LaterLoginListener(WebviewActivity activity) {
		}
	}

	static class SignUpDialogListener extends DismissListener {
		SignUpDialogListener(WebviewActivity activity) {
		}
	}

	// 去登录
	static class GoLoginListener implements DialogInterface.OnClickListener {
		private final WebviewActivity activity;

		GoLoginListener(WebviewActivity activity) {
			this.activity = activity;
		}

		/**
		 * Closes the dialog and then opens the login page with no extras.
		 */
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activity.navigate(LoginActivity.class, null);
		}
	}

	// 选中的表情插入回复框的光标处
	static class PageEventHandler implements ActivityListener.EmojiPanelCallback {
		private final WebviewActivity activity;

		PageEventHandler(WebviewActivity activity) {
			this.activity = activity;
		}

		public void onEmojiSelected(String emoji) {
			// getSelectionStart gives -1 when the box has no cursor, so the value is clamped to 0
			// and the emoji goes at the start.
			int start = Math.max(activity.replyEdit.getSelectionStart(), 0);
			activity.replyEdit.getText().insert(start, emoji);
		}
	}
}
