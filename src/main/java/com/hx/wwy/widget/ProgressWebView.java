package com.hx.wwy.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hx.wwy.BaseWebviewActivity;
import com.hx.wwy.HomeWorkPDActivity;
import com.hx.wwy.ImageViewerActivity;
import com.hx.wwy.R;
import com.hx.wwy.util.HttpHelper;

import java.net.URLDecoder;
import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class ProgressWebView extends WebView {
	private BaseWebviewActivity mBaseWebviewActivity;
	private ProgressDialog pd;
	private Context context;
	private String newUrl=null;
	/**
	 * Loading this page shows no dialog and does not replace the recorded URL.
	 */
	private final String ERRORURL="file:///android_asset/www/wrong.html";

	public int forumNum;
	/**
	 * Becomes true once a deleteTopicForApp URL is followed; nothing here sets it back.
	 */
	private Boolean isDelete=false;
	public void setmBaseWebviewActivity(BaseWebviewActivity mBaseWebviewActivity) {
		this.mBaseWebviewActivity = mBaseWebviewActivity;
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebChromeClient(new WebChromeClient());
        setWebViewClient(new WebClient());
        this.context = context;
		this.pd = new ProgressDialog(context);
	}
	
	@Override
	public void loadUrl(final String url) {
		super.loadUrl(url);
		if(url!=null){
			// Skipping the error page keeps onReceivedError's own loadUrl from raising a new
			// dialog or overwriting newUrl.
			if(!url.equals(ERRORURL)){
				newUrl=url;
				pd.setCanceledOnTouchOutside(false);
				pd.setCancelable(true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dismissPd();
					}
				});
		        pd.show();
		        pd.setContentView(R.layout.progress_bar);
				pd.getWindow().setGravity(Gravity.CENTER);
				pd.getWindow().setBackgroundDrawableResource(R.color.transparent);
			}
		}
	}
	public String getNewUrl() {
		return newUrl;
	}
	public void setNewUrl(String newUrl) {
		this.newUrl = newUrl;
	}
	private void dismissPd() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	public class WebChromeClient extends android.webkit.WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Dismissing here covers normal completion; the cancel listener and onReceivedError
			// cover the other exits.
			if (newProgress >= 100) {
				dismissPd();
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	public class WebClient extends WebViewClient{
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			view.stopLoading(); // 停止加载当前页面
			view.clearView(); // 清理页面
			view.loadUrl(ERRORURL);
			dismissPd();
		}
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if ("app://back".equals(url) ) {
				Intent dataIntent=new Intent();
				Bundle dataBundle = new Bundle();
				dataBundle.putBoolean("isDelete", isDelete);
				dataBundle.putInt("forumNum", forumNum);
				dataIntent.putExtras(dataBundle);
				mBaseWebviewActivity.setResult(Activity.RESULT_OK,dataIntent);
				mBaseWebviewActivity.finish();
				return true;
			}else if(url!=null&&url.indexOf("app://publishHomework")>-1){
				String prepareId = url.substring(url.indexOf("=")+1, url.length());
				Bundle bundle = new Bundle();
				bundle.putString("prepareId", prepareId);
				Log.i("prepareId", prepareId);
				mBaseWebviewActivity.newActivity(HomeWorkPDActivity.class, bundle);
				return true;
			}else if(url!=null&&url.indexOf("app://imageShow")>-1){
				String decodedUrl = URLDecoder.decode(url);//解码urlEncode
				String imageUrls = decodedUrl.substring(decodedUrl.indexOf("http"), decodedUrl.lastIndexOf("&"));
				ArrayList<String> picPath = new ArrayList<String>();
				String[] urlArr=imageUrls.split(",");
				Bundle bundle = new Bundle();
				for(int i=0;i<urlArr.length;i++){
					picPath.add(urlArr[i]);
				}
				bundle.putInt("clickPosition",Integer.parseInt(decodedUrl.substring(decodedUrl.lastIndexOf("=")+1, decodedUrl.length())));
				bundle.putStringArrayList("url_array", picPath);
				mBaseWebviewActivity.newActivity(ImageViewerActivity.class, bundle);
				return true;		
			}else if(url != null&&url.indexOf("app://getCreditId")>-1){
				String creditId = url.substring(url.indexOf("=")+1, url.length());
				Intent intent = new Intent();
				intent.putExtra("creditId", creditId);
				mBaseWebviewActivity.setResult(Activity.RESULT_OK, intent);
				mBaseWebviewActivity.finish();
				return true;
			}else{
				if(url != null&&url.indexOf("app/deleteTopicForApp")>-1){
					isDelete =true;
				}
				// 回帖数的变化只计数，不是要加载的页面
				if("app://forum".equals(url)){
					forumNum++;
					return true;
				}
				if("app://deleteForum".equals(url)){
					forumNum--;
					return true;
				}
				if ("app://refresh".equals(url)) {//刷新页面
					// Reloads the last recorded page.
					url=newUrl;
				}else if(!url.equals(ERRORURL)){//如果加载的页面不是错误页面，记录该页面的url
					newUrl=url;
				}
				// When offline the error page is shown, but newUrl still holds the real page, so a
				// later refresh retries it.
				if (!HttpHelper.isNetworkAvailable(context)) {
					url=ERRORURL;
				}
				// This goes through the overridden loadUrl, so the dialog shows; returning true
				// stops the WebView from loading the URL a second time.
				view.loadUrl(url);
				return true;
			}
		}
		
	}
	
}
