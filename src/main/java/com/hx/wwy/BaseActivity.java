/*
 * Common base for the app's screens. On creation it builds the shared image-loading options and
 * reads the device id that subclasses send as clientId. Subclasses call initView after
 * setContentView to bind the title bar, then initEvents so that the back area and back picture
 * hide the keyboard and close the screen. The many init/find/bind/set names all lead to these two
 * methods. Session values are fetched from PreferenceUtils on each call, and the version helpers
 * read package info or a bundled asset, with fixed fallbacks.
 */
package com.hx.wwy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hx.wwy.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class BaseActivity extends TaskBaseActivity
{
  protected boolean isLoading = false;
  protected TextView title_tv;
  protected LinearLayout title_arrow_iv;
  protected ImageView backpic;
  private SharedPreferences sp;
  protected String deviceId;
  protected final int RETURN_DATA = 0;
  protected final int RETURN_CODE = 1;
  protected DisplayImageOptions mOptions;
  /**
   * Request tag for subclasses; a subclass that declares its own action field hides this one.
   */
  protected int action;
 
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Universal Image Loader options: the default icon stands in for empty URIs, failures and
    // while loading. Images are cached in memory and on disk and downsampled by powers of two.
    // They are decoded as RGB_565, 2 bytes per pixel instead of 4 for ARGB_8888, and faded in over
    // 300 ms.
    mOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
        .showImageForEmptyUri(R.drawable.defaulticon)
        .showImageOnFail(R.drawable.defaulticon)
        .showImageOnLoading(R.drawable.defaulticon)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .resetViewBeforeLoading(true) 
        .cacheInMemory(true) 
        .cacheOnDisc(true) 
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
	  TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	  // Read once per creation; AdviceFBActivity puts it in request bodies as clientId.
	  deviceId = telephonyManager.getDeviceId();
  }

  public int getScreenWidth(Activity act)
  {
    WindowManager windowManager = act.getWindowManager();
    Display display = windowManager.getDefaultDisplay();
    // Width in pixels of the default display of the activity passed in, which need not be this
    // one.
    return display.getWidth();
  }


  protected Handler handler = new Handler()
  {
   
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      switch (msg.what)
      {
      default:
        break;
      }
    }
  };
  
  /**
   * Must run after setContentView, since every lookup searches the current layout; a layout
   * without these ids leaves the fields null.
   */
  protected void initView(){
	  title_tv = (TextView)findViewById(R.id.title_tv);
	  title_arrow_iv = (LinearLayout)findViewById(R.id.title_arrow_iv);
	  backpic = (ImageView)findViewById(R.id.backpic);
	  // The same title views are copied into the inherited alias fields, so code using any of
	  // those names sees one set of views. rightView and secondaryView both come from
	  // identification_submit.
	  titleText = title_tv;
	  titleView = title_tv;
	  titleTv = title_tv;
	  backView = title_arrow_iv;
	  customView = title_arrow_iv;
	  backButton = backpic;
	  rightView = findViewById(R.id.identification_submit);
	  secondaryView = rightView;
  }

  protected void initEvents(){
	  // backpic is optional, while title_arrow_iv is used below without a check; setListeners
	  // guards that call.
	  if (backpic != null) {
		  backpic.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
			        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        // Both the focused view and its window token are checked, since either may be
			        // null. HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED
			        // open.
			        if (BaseActivity.this.getCurrentFocus() != null)
			          if (BaseActivity.this.getCurrentFocus().getWindowToken() != null)
			            imm.hideSoftInputFromWindow(
			            		BaseActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			        BaseActivity.this.finish();
			  }
		  });
	  }
    title_arrow_iv.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager)BaseActivity.this.getSystemService(
          Context.INPUT_METHOD_SERVICE);
        if (BaseActivity.this.getCurrentFocus() != null)
          if (BaseActivity.this.getCurrentFocus().getWindowToken() != null)
            imm.hideSoftInputFromWindow(
            		BaseActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        BaseActivity.this.finish();
      }
    });
  }

  /**
   * 找到标题栏：标题、返回区域与右侧按钮
   */
  protected void initViews() {
    // initViews, findViews and bindViews all end in initView, so any of them has the same effect
    // after setContentView.
    initView();
  }

  protected void findViews() {
    initViews();
  }

  protected void bindViews() {
    initViews();
  }

  /**
   * 标题栏返回区域关闭界面
   */
  protected void setListeners() {
    // initEvents is skipped when title_arrow_iv is null, which is also the case when initView
    // never ran. bindListeners, initListeners and initListener all route here.
    if (title_arrow_iv != null) {
      initEvents();
    }
  }

  protected void bindListeners() {
    setListeners();
  }

  protected void initListeners() {
    setListeners();
  }

  protected void initListener() {
    setListeners();
  }

  public void newActivity(Class<?> cls, Bundle bundle)
  {
    // These launchers build the intent from the application context and differ only in extras and
    // result handling. A null bundle or intent starts the target with no extras.
    Intent intent = new Intent(getApplicationContext(), cls);
    if (bundle != null)
      intent.putExtras(bundle);
    startActivity(intent);
  }

  public void newActivityForResult(Class<?> cls, int result, Bundle bundle)
  {
    Intent intent = new Intent(getApplicationContext(), cls);
    if (bundle != null)
      intent.putExtras(bundle);
    startActivityForResult(intent, result);
  }

  public void newActivityForResult(Class<?> cls, int result, Intent extras)
  {
    Intent intent = new Intent(getApplicationContext(), cls);
    if (extras != null)
      intent.putExtras(extras);
    startActivityForResult(intent, result);
  }

  public String getUserId()
  {
    // Nothing is kept in this class; each getter asks PreferenceUtils again.
    return PreferenceUtils.getInstance(this).getUserId();
  }
  
  public String getSessionId()
  {
    return PreferenceUtils.getInstance(this).getSessionId();
  }
  
  public String getPhoto()
  {
    return PreferenceUtils.getInstance(this).getPhoto();
  }
  
  public String getUmengToken()
  {
	  String device_token = UmengRegistrar.getRegistrationId(this);  
	   // A null registration id starts and enables the push agent, then reads once more. That read
	   // may still be null, and it is logged and returned as is.
	   if(device_token==null){  
	       PushAgent.getInstance(this).onAppStart();  
	       PushAgent.getInstance(this).enable();  
	       device_token = UmengRegistrar.getRegistrationId(this);  
	   }  
	   Log.i("LoginActivity", "device_token = " + device_token);
    return device_token;
  }

  public String getChildId()
  {
    return PreferenceUtils.getInstance(this).getChildId();
  }

  public String getTeacherClassId()
  {
    return PreferenceUtils.getInstance(this).getTeacherClassId();
  }
  
  /**
   * 返回当前程序版本号
   */
  public int getVersion() {
      // 0 is returned when the package lookup throws.
      int versionCode = 0;
      try {
          PackageManager manager = this.getPackageManager();
          PackageInfo info = manager.getPackageInfo(this.getPackageName(),0);
          versionCode = info.versionCode;
      } catch (Exception e) {
          e.printStackTrace();
      }
      return versionCode;
  }
  
  /**
   * 返回当前程序版本名
   */
  public String getVersionName() {
      // "1.0" is returned when the package lookup throws.
      String version = "1.0";
      try {
          PackageManager manager = this.getPackageManager();
          PackageInfo info = manager.getPackageInfo(this.getPackageName(),0); 
        	  version = info.versionName;
      } catch (Exception e) {
          e.printStackTrace();
      }
      return version;
  }
  
  public String getCurVersionName() {
      String ver = "1.0";
      Properties prop = new Properties();
      try {
          // Reads the VersionName key from the ver.cfg asset as Java properties, so a line
          // VersionName=2.3 yields "2.3". A missing file, a read error or an absent key all return
          // "1.0"; an absent key makes toString throw on null, and the last catch handles it.
          InputStream is =getAssets().open("ver.cfg");
          prop.load(is);
          ver = prop.get("VersionName").toString();
          System.out.println("ver is :"+ver);
      } catch (FileNotFoundException e1) {
          return ver;
      } catch (IOException e) {
          return ver;
      } catch (Exception e) {
          return ver;
      }
      return ver;
  }
}
