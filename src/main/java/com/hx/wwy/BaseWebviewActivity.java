/*
 * Hosts a web page in a ProgressWebView and lets its scripts call into the app through
 * JsInterface, which JavaScript sees as "android". The page address, the ad flag and the title
 * come from the launching intent, and the title bar shows only for ads. Script calls can open
 * another instance of this activity under a fixed site base, dial a number, store the chosen child
 * id, close the screen, reload, or call page functions back. On the back key the caller receives
 * RESULT_OK with the web view's forumNum.
 */
package com.hx.wwy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hx.wwy.bean.PictureURL;
import com.hx.wwy.widget.ProgressWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class BaseWebviewActivity extends TaskBaseActivity implements
View.OnClickListener
{
	private JsInterface jsInterface;
	private ProgressWebView contentWebView = null;
	private String url = null;
	private TextView title_tv;
	private LinearLayout title_arrow_iv;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_web);
		initView();
		url = getIntent().getStringExtra("url");// 获取传递的url
		isAd = getIntent().getBooleanExtra("isAd",false);
		String name = getIntent().getStringExtra("name");
		// Only ad pages show the title bar. name sets its text, and a null name keeps the layout's
		// own text.
		if(isAd)
		{ 
			findViewById(R.id.fogetpassword_title).setVisibility(View.VISIBLE);
			if(name!=null)title_tv.setText(name);
		}
		else
		{
			findViewById(R.id.fogetpassword_title).setVisibility(View.GONE);
		}
		// Without a url extra, the bundled error page in assets/www is loaded instead.
		if (url == null)
			url = "file:///android_asset/www/wrong.html";

		contentWebView = (ProgressWebView) findViewById(R.id.webview);
		// The web view gets this activity before setWebView loads anything.
		contentWebView.setmBaseWebviewActivity(this);
		setWebView();

	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_arrow_iv:
				this.finish();
				break;
		}
	}

	private void initView()
	{
		title_tv = (TextView)findViewById(R.id.title_tv);
		title_arrow_iv = (LinearLayout)findViewById(R.id.title_arrow_iv);
		title_arrow_iv.setOnClickListener(this);
	}
	
	public class JsInterface
	{


		@SuppressLint("JavascriptInterface")
		public void goWebActivity(String url)
		{
			Intent intent = new Intent();
			intent.setClass(BaseWebviewActivity.this,
					BaseWebviewActivity.class);
			// The script's path is appended to a fixed site base, so "news.html" opens under that
			// base. No isAd extra is passed, so the new page opens without a title bar.
			intent.putExtra("url", "http://app.school.example/app/"+url);
			startActivity(intent);
		}

		@SuppressLint("JavascriptInterface")
		public void finishActivity()
		{
			finish();
		}

		/**
		 * ACTION_DIAL with a "tel:" URI built from the raw number only fills in the dialer.
		 */
		@SuppressLint("JavascriptInterface")
		public void call(String telnumber)
		{
			// 打开拨号界面，由用户确认后再拨出
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ telnumber));
			startActivity(intent);
		}

		@SuppressLint("JavascriptInterface")
		public void goOtherActivity(int activityFlag)
		{

		}

		@SuppressLint("JavascriptInterface")
		public void jumpSlideActicity(String url,String onClickImageIndex)
		{
			String[] imageUrls = url.split(",");
			List<PictureURL> datas = new ArrayList<PictureURL>();
			for(int i=0;i<imageUrls.length;i++)
			{
				PictureURL pictureURL = new PictureURL();
				pictureURL.setPictureURL("http://app.school.example/"+imageUrls[i]);
				Log.d("wcyc", "url:http://app.school.example/"+imageUrls[i]);
				datas.add(pictureURL);
			}

		}

		@SuppressLint("JavascriptInterface")
		public void ChangeChild(String param)
		{
			// Stores childID in the userData.dat preferences; commit writes synchronously before
			// returning.
			SharedPreferences sp = getSharedPreferences("userData.dat", MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("childID", param);
			ed.commit();

		}
		
		@SuppressLint("JavascriptInterface")
		public void callJs()
		{
			contentWebView.loadUrl("javascript:javacalljs()");
		}
		
		@SuppressLint("JavascriptInterface")
		public void callJs(String param)
		{
			// JSONObject.quote wraps the argument in double quotes and escapes quotes and
			// backslashes. The argument therefore reaches javacalljswithargs as a single string
			// literal.
			contentWebView.loadUrl("javascript:javacalljswithargs("+JSONObject.quote(param)+")");
		}
		
		@SuppressLint("JavascriptInterface")
		public void refesh()
		{
			// Reloads whatever address getNewUrl of the web view reports.
			contentWebView.loadUrl(contentWebView.getNewUrl());
		}
		

	}

	/**
	 * Boxed flag set in onCreate from getBooleanExtra, which gives false when the extra is absent,
	 * before the if statement unboxes it.
	 */
	private Boolean isAd;
	private void setWebView()
	{
		/* JS交互相关代码 */
		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 可用JS
		// Every load bypasses the cache, and zoom is off. Pages that declare no charset are
		// decoded as gb2312.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSavePassword(false);
		webSettings.setDefaultTextEncodingName("gb2312"); // 设置网页的默认编码格式
		jsInterface = new JsInterface();
		// The interface is attached before loadUrl, so the first page can already call the android
		// methods.
		contentWebView.addJavascriptInterface(jsInterface, "android");
		contentWebView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// The back key is consumed here: the result carries forumNum from the web view, the
		// activity finishes, and returning true stops the event.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent dataIntent = new Intent();
			Bundle dataBundle = new Bundle();
			dataBundle.putInt("forumNum", contentWebView.forumNum);
			dataIntent.putExtras(dataBundle);
			setResult(Activity.RESULT_OK, dataIntent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void newActivity(Class<?> cls, Bundle bundle)
	{
		Intent intent = new Intent(this, cls);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
	}

	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// RESULT_OK is set here without a data intent.
		setResult(Activity.RESULT_OK);
		finish();
	}
}
