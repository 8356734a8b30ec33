package com.hx.wwy.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.hx.wwy.BaseWebviewActivity;
import com.hx.wwy.HomeWorkPDActivity;
import com.hx.wwy.ImageViewerActivity;
import com.hx.wwy.NewBaseWebviewActivity;
import com.hx.wwy.PublishClassdynamicActivity;
import com.hx.wwy.R;
import com.hx.wwy.SelectImageActivity;
import com.hx.wwy.util.NetworkUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class NewProgressWebView extends WebView {
	private ProgressDialog pd;
	private String newUrl = null;
	private final String ERRORURL="file:///android_asset/www/wrong.html";
	private NewBaseWebviewActivity mBaseWebviewActivity;
	/**
	 * Set by the back link's flag or by following the delete-topic page, and reported when the
	 * back link finishes the activity; nothing here sets it back to false.
	 */
	private Boolean isDelete = false;
	private final String GET_INVITE_URL = "/getTopicShare";
private final String GET_TESTRESITSHARE = "/getTestResultShare"; // 获取测试结果Url
private final String GET_SHARE_URL = "/getStudentGrowShare"; // 获取 学生成长分享URL
private final String GETSHARE = "/getShare";
	private Context context;
	public int forumNum;

	public NewProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebChromeClient(new WebChromeClient());
		setWebViewClient(new WebClient());
		this.context = context;
		// One dialog is reused for every load; loadUrl shows it and dismissPd only hides it, so it
		// is never recreated.
		pd = new ProgressDialog(context);
	}

	public Boolean getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void showDialog() {
		Dialog dialog = new AlertDialog.Builder(context).setMessage("由于您违规操作，已被禁言！")
				.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	public class WebClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Stops the failed load and shows the bundled error page instead; loadUrl shows no
			// progress dialog for that address, so the dialog of the failed load is closed here.
			view.stopLoading();
			view.clearView();
			view.loadUrl(ERRORURL);
			dismissPd();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && url.indexOf("app://back") > -1) {
				System.out.println("....url:" + url);
				if (url.indexOf("?isDelete=") > -1) {
					// Offset 10 is the length of "?isDelete=", so a back link ending in
					// ?isDelete=1 yields "1"; any other value leaves isDelete as it was.
					String deleteFlag = url.substring(url.indexOf("?isDelete=") + 10);
					if (deleteFlag.equals("1")) {
						isDelete = true;
					}
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The result carries the delete flag, the activity's like state and the reply
				// count back to the screen that started this one.
				bundle.putBoolean("isDelete", isDelete);
				bundle.putBoolean("isZan", mBaseWebviewActivity.isZanned());
				bundle.putInt("forumNum", forumNum);
				intent.putExtras(bundle);
				mBaseWebviewActivity.setResult(Activity.RESULT_OK, intent);
				mBaseWebviewActivity.finish();
			} else if (url != null && url.indexOf("app://forum") > -1 && !"app://forum".equals(url)) {
				String forumUrl = "";
				try {
					forumUrl = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A status=1 parameter shows the muted-user notice instead of acting, type=1
				// reports a successful post, and anything else opens a reply box.
				if (forumUrl.indexOf("status=1") > -1) {
					showDialog();
				} else if (forumUrl.indexOf("type=1") > -1) {
					mBaseWebviewActivity.forumSuccess(view);
				} else {
					// The offset 9 skips the "storeyId=" and "userName=" markers; storeyId runs up
					// to the first '&' and userName up to the last '&', so their position in the
					// link matters.
					String storeyId = forumUrl.substring(forumUrl.indexOf("storeyId=") + 9,
							forumUrl.indexOf("&"));
					String userName = forumUrl.substring(forumUrl.indexOf("userName=") + 9,
							forumUrl.lastIndexOf("&"));
					mBaseWebviewActivity.showReplyBox(view, userName, storeyId);
				}
				dismissPd();
			} else if (url != null && url.indexOf("app://share?") > -1) {
				String shareUrl = "";
				try {
					shareUrl = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String title = "";
				// Each share field is cut from the decoded link between its own marker and the
				// markers that may follow it.
				if (shareUrl.indexOf("?title=") > -1) {
					title = ProgressWebViewForWebview.shareField(shareUrl, "?title=", "&url=", "&text=", "&imageUrl=");
				}
				String shareUrls = "";
				if (shareUrl.indexOf("&url=") > -1) {
					shareUrls = ProgressWebViewForWebview.shareField(shareUrl, "&url=", "&text=", "&imageUrl=");
				}
				String text = "";
				if (shareUrl.indexOf("&text=") > -1) {
					text = ProgressWebViewForWebview.shareField(shareUrl, "&text=", "&imageUrl=");
				}
				String imageUrl = "";
				if (shareUrl.indexOf("&imageUrl=") > -1) {
					// imageUrl is taken as the last field, running from just past the 10-character
					// "&imageUrl=" to the end of the link.
					imageUrl = shareUrl.substring(shareUrl.indexOf("&imageUrl=") + 10);
				}
				showShare(title, shareUrls, text, imageUrl);
			} else if (url != null && url.indexOf("app://sendDynamic") > -1) {
				if (url.indexOf("?classId=") > -1) {
					// Everything after "?classId=", which is 9 characters long, is taken as the
					// class id; without that marker nothing opens.
					String classesId = url.substring(url.indexOf("?classId=") + 9);
					Bundle bundle = new Bundle();
					bundle.putString("classesId", classesId);
					mBaseWebviewActivity.openActivityForResult(PublishClassdynamicActivity.class, bundle);
				}
			} else if (url != null && url.indexOf("app://publishHomework") > -1) {
				// The id is everything after the first '=' in the link.
				String prepareId = url.substring(url.indexOf("=") + 1, url.length());
				Bundle bundle = new Bundle();
				bundle.putString("prepareId", prepareId);
				Log.i("prepareId", prepareId);
				mBaseWebviewActivity.openActivity(HomeWorkPDActivity.class, bundle);
			} else if (url != null && url.indexOf("app://imageShow") > -1) {
				String surl = "";
				try {
					surl = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// The image addresses run from the first "http" up to the last '&' and are split
				// on commas; the number after the last '=' is the index of the tapped image in
				// that list.
				String str = surl.substring(surl.indexOf("http"), surl.lastIndexOf("&"));
				ArrayList<String> list = new ArrayList<String>();
				String[] strs = str.split(",");
				Bundle bundle = new Bundle();
				for (int i = 0; i < strs.length; i++) {
					list.add(strs[i]);
				}
				bundle.putInt("clickPosition",
						Integer.parseInt(surl.substring(surl.lastIndexOf("=") + 1, surl.length())));
				bundle.putStringArrayList("url_array", list);
				mBaseWebviewActivity.openActivity(ImageViewerActivity.class, bundle);
				return true;
			} else if (url != null && url.indexOf("app://imageUploadForH5") > -1) {
				Bundle bundle = new Bundle();
				bundle.putInt("imageNum", 0);
				bundle.putString("action", "upload");
				mBaseWebviewActivity.openActivityForResult(SelectImageActivity.class, bundle);
			} else if (url != null && url.indexOf("app://imageUploadComplete") > -1) {
				// 图片上传完成，隐藏进度对话框
				dismissPd();
			} else if (url != null && url.indexOf("app://gotoForumProtocol") > -1) {
				// 打开论坛公约
				Intent intent = new Intent(mBaseWebviewActivity, BaseWebviewActivity.class);
				// The forum rules open in a separate BaseWebviewActivity rather than in this view.
				intent.putExtra("url", "http://appserv.example/app/14000/gotoUserProtocol");
				mBaseWebviewActivity.startActivity(intent);
			} else if (url != null && url.indexOf("app://getCreditId") > -1) {
				// The credit id after the first '=' is handed back as the result, and the activity
				// closes.
				String creditId = url.substring(url.indexOf("=") + 1, url.length());
				Intent intent = new Intent();
				intent.putExtra("creditId", creditId);
				mBaseWebviewActivity.setResult(Activity.RESULT_OK, intent);
				mBaseWebviewActivity.finish();
			} else if (url != null && url.indexOf("app://dynamicComment") > -1) { // 论坛详情回复
				// Each value is cut between fixed markers, so the link must give useName,
				// dynamicId, replyId and responseUserId in that order, with isLandLord last.
				String userName = url.substring(url.indexOf("useName=") + 8, url.indexOf("&"));
				String dynamicId = url.substring(url.indexOf("dynamicId=") + 10, url.indexOf("&replyId"));
				String replyId = url.substring(url.indexOf("replyId=") + 8, url.indexOf("&responseUserId"));
				String responseUserId = url.substring(url.indexOf("responseUserId=") + 15, url.lastIndexOf("&"));
				String isLandLord = url.substring(url.indexOf("isLandLord=") + 11, url.length());
				mBaseWebviewActivity.setReplyArgs(dynamicId, replyId, responseUserId, isLandLord);
				// Puts the bottom bar into reply mode: like and share are hidden, send and emoji
				// are shown, and the hint names the user being answered.
				mBaseWebviewActivity.bottomBar.setVisibility(View.VISIBLE);
				String replyName = URLDecoder.decode(userName);
				mBaseWebviewActivity.zanIcon.setVisibility(View.INVISIBLE);
				mBaseWebviewActivity.shareIcon.setVisibility(View.INVISIBLE);
				mBaseWebviewActivity.sendText.setVisibility(View.VISIBLE);
				mBaseWebviewActivity.emojiIcon.setVisibility(View.VISIBLE);
				if (replyName.equals("")) {
					mBaseWebviewActivity.replyEdit.setHint("说点什么吧...");
				} else {
					mBaseWebviewActivity.replyEdit.setHint("回复" + replyName);

				}
				// The input is focused first so showSoftInput has a focused view to open the
				// keyboard on; the text is then emptied for a fresh reply.
				mBaseWebviewActivity.replyEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.showSoftInput(mBaseWebviewActivity.replyEdit, 0); 
				mBaseWebviewActivity.replyEdit.setText("");
				mBaseWebviewActivity.agreementLayout.setVisibility(View.GONE);
			} else {
				// Following the delete-topic page marks the topic as deleted, and the page still
				// loads below.
				if (url != null && url.indexOf("app/14000/deleteTopicForApp") > -1) {
					isDelete = true;
				}
				// 回帖数的变化只计数，不是要加载的页面
				if ("app://forum".equals(url)) {
					forumNum++;
					return true;
				}
				if ("app://deleteForum".equals(url)) {
					forumNum--;
					return true;
				}
				if ("app://refresh".equals(url)) {
					url = newUrl;
				} else {
					if (!url.equals(ERRORURL))
						newUrl = url;
				}
				// With no connection the error page is loaded instead; both go through the
				// overridden loadUrl.
				view.loadUrl(NetworkUtil.isNetworkAvailable(context) ? url : ERRORURL);
			}
			return true;
		}

		private void saveUrl(String url) {
			BufferedWriter writer = null;
			try {
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					String str = Environment.getExternalStorageDirectory().getPath();
					str += "/wwy/log/";
					File filedir = new File(str);
					if (!filedir.exists())
						filedir.mkdirs();
					String filepath = str + "url.txt";
					File file = new File(filepath);
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
					writer.write(url);

				}
			} catch (Exception e) {
				Log.e("ADURL", "an error occured while writing file...", e);
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Closes the progress dialog only when loading completes; partial progress leaves it
			// up.
			if (newProgress >= 100) {
				dismissPd();
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	public void setmBaseWebviewActivity(NewBaseWebviewActivity mBaseWebviewActivity) {
		this.mBaseWebviewActivity = mBaseWebviewActivity;
	}

	@Override
	public void loadUrl(final String url) {
		super.loadUrl(url);
		// The error page and javascript:zan( calls load with no dialog and leave newUrl alone, so
		// a like action neither blocks the page nor changes what refresh reloads.
		if (url != null && !url.equals(ERRORURL)&&url.indexOf("javascript:zan(")==-1) {
			newUrl = url;
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dismissPd();
				}
			});
			// setContentView comes after show and replaces the default progress layout with a
			// custom one on a centered, transparent window.
			pd.show();
			pd.setContentView(R.layout.progress_bar);
			pd.getWindow().setGravity(Gravity.CENTER);
			pd.getWindow().setBackgroundDrawableResource(R.color.transparent);
		}
	}
	public String getNewUrl() {
		return newUrl;
	}

	public void setNewUrl(String newUrl) {
		this.newUrl = newUrl;
	}

	/**
	 * 隐藏进度对话框
	 */
	public void dismissPd() {
		// The isShowing check makes repeated calls from the error, progress, cancel and page paths
		// do nothing once the dialog is closed.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}



	private void showShare(String title, String url, String text, String imageUrl) {
		// The SDK is set up on every share before the one-key share panel opens, and the same link
		// is used as the title link and as the shared link.
		ShareSDK.initSDK(mBaseWebviewActivity);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setUrl(url);
		oks.setText(text);
		oks.setImageUrl(imageUrl);
		// 启动分享GUI
		oks.show(mBaseWebviewActivity);
	}
}
