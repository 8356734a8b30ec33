package com.hx.wwy.widget;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.hx.wwy.ActiveApplyActivity;
import com.hx.wwy.ActiveApplyVerificationActicity;
import com.hx.wwy.BaseWebviewActivity;
import com.hx.wwy.HomeWorkPDActivity;
import com.hx.wwy.ImageViewerActivity;
import com.hx.wwy.PublishClassdynamicActivity;
import com.hx.wwy.R;
import com.hx.wwy.SelectImageActivity;
import com.hx.wwy.WebviewActivity;
import com.hx.wwy.util.NetworkUtil;
import com.hx.wwy.util.SessionStore;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ProgressWebViewForWebview extends WebView{

	/**
	 * Host activity that receives results, navigation requests and reply-box changes; it stays
	 * null until setmBaseWebviewActivity is called.
	 */
	private WebviewActivity mBaseWebviewActivity;
	
	/**
	 * Created once in the constructor and reused for every load.
	 */
	private ProgressDialog pd;
	private String newUrl = null ;
	/**
	 * Local asset page shown on load errors or when there is no network; loading it does not show
	 * the progress dialog.
	 */
	private final String ERRORURL = "file:///android_asset/www/wrong.html";
	public int forumNum;
	/**
	 * Once set true by a back link with isDelete=1 or by a deleteTopicForApp page, nothing in this
	 * class sets it back to false.
	 */
	private Boolean isDelete = false;
	private Context context;
	private final String GET_INVITE_URL = "/getTopicShare"; 
	private final String GET_TESTRESITSHARE = "/getTestResultShare";
	private final String GET_SHARE_URL = "/getStudentGrowShare";
	private final String GETSHARE = "/getShare";

	public ProgressWebViewForWebview(Context context, AttributeSet attrs){
		super(context, attrs);  
		//设置webChromeClient对象  
		this.setWebChromeClient(new WebChromeClient());  
		// WebClient receives every navigation, so all link clicks pass through
		// shouldOverrideUrlLoading.
		this.setWebViewClient(new WebClient());
		this.context = context;
		pd = new ProgressDialog(context);
	}

	public Boolean getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	
	/**
	 * Non-cancelable notice that the user has been muted, closed only with its button; shown when
	 * a forum link carries status=1.
	 */
	public void showDialog(){
		AlertDialog dia = new AlertDialog.Builder(context).setMessage("由于您违规操作，已被禁言！").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();	
	    dia.setCancelable(false);
	    dia.show();
	}
	
	public void setmBaseWebviewActivity(WebviewActivity mBaseWebviewActivity) {
		this.mBaseWebviewActivity = mBaseWebviewActivity;
	}

	/**
	 * Starts the load first, then shows the dialog. It skips the dialog, and leaves newUrl
	 * unchanged, when the URL is null, the error page, or a javascript:zan( call.
	 */
	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
		if(url != null && !url.equals(ERRORURL) ){
			if(url.indexOf("javascript:zan(") != -1){
				return;
			}
			this.newUrl = url; 
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(true);
			// Cancelling with back only hides the dialog; the page keeps loading.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissPd();
				}
			});
			pd.show();
			// The custom layout and transparent background are applied after show(), replacing the
			// dialog's default progress content.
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

	public class WebChromeClient extends android.webkit.WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress runs from 0 to 100, so the dialog stays up until the page reports
			// completion.
			if(newProgress >= 100){
				dismissPd();
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	

	public class WebClient extends WebViewClient{
		
		/**
		 * Swaps the failed page for the error page; because loadUrl skips the dialog for that
		 * page, only the current dialog is dismissed.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.stopLoading();        
	        view.clearView();    
	        view.loadUrl(ERRORURL);    
			dismissPd();
		}
		
		@Override
	     public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			 if(url != null && (url.indexOf("app://back") > -1)){
				 
				 if(url.indexOf("?isDelete=") > -1){
					 String flag = url.substring(url.indexOf("?isDelete=")+10);
					 if(flag.equals("1")){
						 isDelete = true;
					 }
				 }
				 
				 Intent data=new Intent();
				 Bundle bd=new Bundle();
				 bd.putBoolean("isDelete", isDelete);
				 bd.putBoolean("isZan", mBaseWebviewActivity.isZan());
				 bd.putInt("forumNum", forumNum); 
				 data.putExtras(bd);
				 mBaseWebviewActivity.setResult(Activity.RESULT_OK, data);
				 mBaseWebviewActivity.finish();
			 }	else if(url != null && (url.indexOf("app://deleteTopic") > -1)){
				 Intent data=new Intent();
				 Bundle bd=new Bundle();
				 bd.putBoolean("isDelete", true);
				 data.putExtras(bd);
				 mBaseWebviewActivity.setResult(Activity.RESULT_OK, data);
				 mBaseWebviewActivity.finish();
			 }else if(url != null && (url.indexOf("app://forum") > -1) && !"app://forum".equals(url)){
				 String url_deal = "";
				 try {
					 url_deal = URLDecoder.decode(url,"UTF-8");
				 } catch (UnsupportedEncodingException e) {
					 e.printStackTrace();
				 }
				 // Checked in order: status=1 shows the mute notice, type=1 reports success, and
				 // anything else opens a reply.
				 if(url_deal.indexOf("status=1") > -1 ){
					 showDialog();
				 }else if(url_deal.indexOf("type=1") > -1){
					 mBaseWebviewActivity.forumSuccess(view);
				 }else{
					 int startIndex = url_deal.indexOf("storeyId=")+9;
			         int endIndex = url_deal.indexOf("&");
			         String storeyId = url_deal.substring(startIndex, endIndex);
			         int startIndex1 = url_deal.indexOf("userName=")+9;
			         int endIndex1 = url_deal.lastIndexOf("&");
			         String userName = url_deal.substring(startIndex1, endIndex1);
			         mBaseWebviewActivity.showReplyBox(view,userName,storeyId);
				 }
				 dismissPd();
			 }else if(url != null && (url.indexOf("app://activeapply") > -1)){
				 String topicId = "";
				 String points = "";
				 if(url.indexOf("&id=")  > -1){
					 topicId = url.substring(url.indexOf("&id=")+4);
				 }
				 if(url.indexOf("&id=")  > -1){
					 points = url.substring(url.indexOf("?points=")+8,url.indexOf("&id="));
				 }
				 
				 // Only the stored flag "true" opens ActiveApplyActivity with request code 3000;
				 // any other value opens the verification screen with code 2000.
				 String intfApplyFlag = SessionStore.getInstance(context).getApplyFlag();
				 if("true".equals(intfApplyFlag)){
					 Bundle bundle = new Bundle();
					 bundle.putString("topicId", topicId);
					 bundle.putString("points", points);
					 mBaseWebviewActivity.navigateForResult(ActiveApplyActivity.class, bundle, 3000);
				 }else{
					 Bundle bundle = new Bundle();
					 bundle.putString("topicId", topicId);
					 bundle.putString("points", points);
					 mBaseWebviewActivity.navigateForResult(ActiveApplyVerificationActicity.class, bundle, 2000);
				 }
				 
			 }else if(url != null && (url.indexOf("app://share?") > -1)){
				 String url_deal = "";
				 try {
					 url_deal = URLDecoder.decode(url,"UTF-8");
				 } catch (UnsupportedEncodingException e) {
					 e.printStackTrace();
				 }  
				 String title = "";
				 String shareUrl = "";
				 String text = "";
				 String imageUrl = "";
				 if(url_deal.indexOf("?title=") > -1){
					 title = shareField(url_deal, "?title=", "&url=", "&text=", "&imageUrl=");
				 }
				 if(url_deal.indexOf("&url=") > -1){
					 shareUrl = shareField(url_deal, "&url=", "&text=", "&imageUrl=");
				 }
				 
				 if(url_deal.indexOf("&text=") > -1){
					 text = shareField(url_deal, "&text=", "&imageUrl=");
				 }
				 if(url_deal.indexOf("&imageUrl=") > -1){
					 imageUrl = url_deal.substring(url_deal.indexOf("&imageUrl=")+10);
				 }
				showShare(title, shareUrl, text, imageUrl);
			 }else if (url != null && (url.indexOf("app://sendDynamic") > -1)) {
				 // classId is everything after "?classId=" and is sent under the key classesId;
				 // without that parameter the link does nothing.
				 if(url.indexOf("?classId=") > -1){
					 String classId = url.substring(url.indexOf("?classId=")+9);
					 Bundle bundle = new Bundle();
					 bundle.putString("classesId", classId);
					 mBaseWebviewActivity.navigateForResult(PublishClassdynamicActivity.class, bundle, 1000);
				 }
			 }else if (url != null && (url.indexOf("app://publishHomework") > -1)) {
				 // prepareId is everything after the first '=' in the link.
				 String prepareId = url.substring(url.indexOf("=")+1,url.length());
				 Bundle bundle = new Bundle();
				 bundle.putString("prepareId", prepareId);	
				 Log.i("prepareId", prepareId);
				 mBaseWebviewActivity.navigate(HomeWorkPDActivity.class, bundle);
			}else if (url != null && (url.indexOf("app://imageShow") > -1)) {
				// The image list runs from the first "http" to the last '&' and is split on
				// commas. The click position is the integer after the last '=', so two
				// comma-separated addresses followed by &pos=1 give a two-item list and position
				// 1; a non-numeric position throws NumberFormatException.
				String url_deal = URLDecoder.decode(url);
				int startIndex = url_deal.indexOf("http");
		        int endIndex = url_deal.lastIndexOf("&");
		        String imageUrls = url_deal.substring(startIndex, endIndex);
		        ArrayList<String> url_array = new ArrayList<String>();
		        String[] items = imageUrls.split(",");
				Bundle bundle = new Bundle();
				for (int i = 0; i < items.length; i++) {
					url_array.add(items[i]);
				}
				int clickPosition = Integer.parseInt(url_deal.substring(url_deal.lastIndexOf("=")+1,url_deal.length()));
				bundle.putInt("clickPosition", clickPosition);
				bundle.putStringArrayList("url_array", url_array);
				mBaseWebviewActivity.navigate(ImageViewerActivity.class, bundle);
				return true;
			}else if (url != null && (url.indexOf("app://imageUploadForH5") > -1)){
				Bundle bundle = new Bundle();
				// Uses request code 1000, the same code as the sendDynamic branch.
				bundle.putInt("imageNum", 0);
				bundle.putString("action", "upload");
				mBaseWebviewActivity.navigateForResult(SelectImageActivity.class, bundle, 1000);
			}else if(url != null && (url.indexOf("app://imageUploadComplete") > -1)){
				 dismissPd();
			}else if(url != null && (url.indexOf("app://gotoForumProtocol") > -1)){
				// Opens the protocol page in a new BaseWebviewActivity instead of in this view.
				Intent intent = new Intent(mBaseWebviewActivity,BaseWebviewActivity.class);
				intent.putExtra("url","http://appserv.example/app/14000/gotoUserProtocol");//url传值
				mBaseWebviewActivity.startActivity(intent);
			}else if(url != null && (url.indexOf("app://getCreditId") > -1)){
				// Everything after the first '=' is returned as creditId, and the activity
				// finishes.
				String creditId = url.substring(url.indexOf("=")+1,url.length());
				Intent data=new Intent();
				data.putExtra("creditId", creditId);
				mBaseWebviewActivity.setResult(Activity.RESULT_OK, data);
				mBaseWebviewActivity.finish();
			}else if (url != null && (url.indexOf("app://dynamicComment") > -1)) {
				// Fields are cut between fixed markers. For example,
				// useName=&dynamicId=5&replyId=6&responseUserId=7&isLandLord=1 gives an empty
				// userName, dynamicId 5, replyId 6, responseUserId 7 and isLandLord 1;
				// responseUserId ends at the last '&'.
				String userName = url.substring(url.indexOf("useName=")+8,url.indexOf("&"));
				String dynamicId = url.substring(url.indexOf("dynamicId=")+10,url.indexOf("&replyId"));
				String replyId = url.substring(url.indexOf("replyId=")+8,url.indexOf("&responseUserId"));
				String responseUserId = url.substring(url.indexOf("responseUserId=")+15,url.lastIndexOf("&"));
				String isLandLord =url.substring(url.indexOf("isLandLord=")+11,url.length());
				mBaseWebviewActivity.setReplyTarget(dynamicId,replyId,responseUserId,isLandLord);
				// Puts the bottom bar into reply mode: share is hidden, and send and emoji are
				// shown.
				mBaseWebviewActivity.bottomLayout.setVisibility(View.VISIBLE);
				String userName_deal = URLDecoder.decode(userName);
				mBaseWebviewActivity.shareButton.setVisibility(View.INVISIBLE);					 
				mBaseWebviewActivity.sendButton.setVisibility(View.VISIBLE);
				mBaseWebviewActivity.emojiButton.setVisibility(View.VISIBLE);
				// An empty name means the reply goes to the original poster, and the hint is
				// labelled that way.
				if(userName_deal.equals("")){
					userName_deal="楼主";
				}
				mBaseWebviewActivity.replyEdit.setHint("回复"+userName_deal);
			}else{
				// A deleteTopicForApp page marks the topic deleted and still loads normally.
				if(url != null && url.indexOf("app/deleteTopicForApp") > -1){
					isDelete = true;
				}
				// 回帖数的变化只计数，不是要加载的页面
				if("app://forum".equals(url)){
					forumNum = forumNum+1;
					return true;
				}
				if("app://deleteForum".equals(url)){
					forumNum = forumNum-1;
					return true;
				}
				// Because the error page is never remembered, a refresh after an error returns to
				// the last real page.
				if("app://refresh".equals(url)){
					url = newUrl;
				}else if(!url.equals(ERRORURL)){
					newUrl = url;
				}
				// newUrl is already updated before this check, so a later refresh retries the
				// intended page once the network is back.
				if(!NetworkUtil.isNetworkAvailable(context)){
					url = ERRORURL;
				}
				// Goes through the overriding loadUrl, so the progress dialog shows again.
				view.loadUrl(url);  
			}
			 return true;
		}
		/**
		 * Appends the URL, with no separator, to url.txt under wwy/log on external storage,
		 * creating the folder if needed; it returns early when storage is not mounted, and write
		 * errors are only logged.
		 */
		private void saveUrl(String url){
			BufferedWriter out = null;
			try {
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					return;
				} 
				String sdPath = Environment.getExternalStorageDirectory().getPath() + "/wwy/log/";
				File file = new File(sdPath);
				if(!file.exists()) {
					file.mkdirs();
				}
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(sdPath + "url.txt"),true)));
				out.write(url);
			} catch (Exception e) {
				Log.e("ADURL", "an error occured while writing file...", e);
			} finally {
				try {
					if (null != out){
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
		}
	}
	
	/**
	 * Initialises ShareSDK with the host activity and opens the one-key share screen; the same
	 * link serves as both the title link and the shared URL.
	 */
	private void showShare(String title,String url,String text,String imageUrl) {
		ShareSDK.initSDK(mBaseWebviewActivity);
		OnekeyShare oks = new OnekeyShare();
		//分享标题
		oks.setTitle(title);
		//分享标题跳转url
		oks.setTitleUrl(url);
		oks.setUrl(url);
		oks.setText(text);
		//分享网络图片
		oks.setImageUrl(imageUrl);
		// 启动分享GUI
		oks.show(mBaseWebviewActivity);
	}
	
	/** 分享链接中一项的值：从项名之后到下一项，链接缺了下一项时到再下一项，后面的项都没有时到链接末尾 */
	static String shareField(String link, String name, String... laterNames) {
		// Callers first check that name is present. For "?title=A&text=B" with name "?title=" and
		// later names "&url=" and "&text=", start is 7; "&url=" is absent and "&text=" is at 8, so
		// the result is "A".
		int start = link.indexOf(name) + name.length();
		for (String later : laterNames) {
			if (link.indexOf(later, start) > -1) {
				return link.substring(start, link.indexOf(later, start));
			}
		}
		return link.substring(start);
	}

	/** 隐藏进度条 */
	public void dismissPd() {
		// Does nothing when the dialog is already hidden, so the several callers may overlap.
		if(pd!=null && pd.isShowing()){
			pd.dismiss();
		}
	}	
}
