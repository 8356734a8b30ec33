/*
 * Shows a community home screen with an auto-rotating ad banner and dot indicators, three tiles
 * that open post lists, and a publish button that opens a bottom popup of categories. onCreate
 * finds the views, sizes the banner from the screen width, installs an empty pager adapter and the
 * listeners, then sends one request. onRequstComplete routes the reply through requestCode to
 * handleCommunityResult, which stores the ban flag and deal types, rebuilds the dots and swaps in
 * a new adapter. A Handler moves the banner forward every delayMillis while the activity is
 * resumed and the pager is idle. The ban flag, the cached login result and the session login flag
 * decide whether a publish action opens an editor or shows a dialog.
 */
package com.hx.wwy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.adapter.MainViewPagerAdapter;
import com.hx.wwy.bean.AdResult;
import com.hx.wwy.bean.Community;
import com.hx.wwy.bean.DealType;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.SessionStore;
import com.hx.wwy.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener, RequestListener {
	/**
	 * Records which request is in flight so onRequstComplete can route the reply; only
	 * mainRequestCode is ever assigned here.
	 */
	private int requestCode;
	/**
	 * Ban flag from the server reply. It stays false until a successful reply arrives, so the
	 * publish checks pass before then.
	 */
	private boolean inhibited;
	/**
	 * Null until a successful reply. The treasure screens receive it only when it is non-null.
	 */
	private ArrayList<DealType> dealTypes;
	private Button submitButton;

	private View rootView;

	/**
	 * Created lazily by showPopup. dismissPopup is called only from the popup's own buttons, so by
	 * then it exists.
	 */
	PopupWindow popupWindow;

	ViewPager viewPager;
	private MainViewPagerAdapter pagerAdapter;
	ArrayList<AdResult> adList; //广告实体类集合
	/**
	 * Banner height is screen width times this ratio. The same value is handed to every pager
	 * adapter.
	 */
	private double heightRatio = 0.5 ;//图片高度比例

	private FrameLayout teacherFrame;//viewpager外层
	private LinearLayout dotLayout; //装viewpager小点的容器
	/**
	 * One indicator per ad, built by setupBannerDots. onPageSelected and selectDot index into it.
	 */
	private ImageView[] dots;//viewpager的小点

	private DisplayImageOptions imageOptions;
	private LoginResult loginResult;
	private RelativeLayout studyLayout;
	private RelativeLayout lifeLayout;
	private RelativeLayout treasureLayout;
	
	/**
	 * 5 * 1000 = 5000 ms between automatic banner page changes.
	 */
	private final long delayMillis = 5 * 1000; //自动滚动时间间隔
	private final int initialPage = 0;   
	private final int mainRequestCode = 1000;  //教育论坛首页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a field because showPopup anchors the popup window to this root view.
		rootView = LayoutInflater.from(this).inflate(R.layout.community_main_activity, null);
		setContentView(rootView);
		heightRatio = 0.5;
		
		// Order matters: the views found by initViews are used by adjustBannerHeight and
		// bindListeners. initPagerData loads loginResult before requestForumFirstPage reads its
		// role code.
		initViews(); //初始化控件
		adjustBannerHeight();//调整viewpager的高度
		initPagerData();//初始化viewpager
		bindListeners(); //初始化监听器

		//发出请求获取数据
		requestForumFirstPage();

	}
	
	/**
	 * Sets the banner frame's height on its existing layout params, without creating new params.
	 */
	private void adjustBannerHeight() {
		// 调整高度
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) teacherFrame.getLayoutParams();
		int width = getScreenWidth(this);
		// Example: a 1080 px wide screen with ratio 0.5 gives a 540 px tall banner.
		int height = (int) (width * heightRatio);
		params.height = height;
	}
	
	/**
	 * 建立viewpager小点
	 * 
	 * @param size
	 */
	private void setupBannerDots(int size) {
		// A single ad stops the rotation and leaves the dot row as it was. A size of 0 takes the
		// else branch, which clears the row and leaves an empty array.
		if (size == 1) { // 只有一个系不需要小点
			// 停止自动轮换
			autoScrollHandler.removeMessages(0);
		} else {
			dots = new ImageView[size];
			// Clears the dots from any earlier reply so that repeated replies do not stack rows.
			dotLayout.removeAllViews();
			for (int i = 0; i < dots.length; i++) {
				ImageView imageview = new ImageView(this);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				imageview.setLayoutParams(params);
				dots[i] = imageview;
				// The first dot starts highlighted to match page 0 of the freshly set adapter.
				dots[i].setBackgroundResource(i == 0 ? R.drawable.banner_dot_selected
						: R.drawable.banner_dot_normal);
				LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				// Margins are in raw pixels, so each dot gets 5 px of space on each side.
				layoutparams.leftMargin = 5;
				layoutparams.rightMargin = 5;
				dotLayout.addView(imageview, layoutparams);
			}
		}
	}
	
	/**
	 * 初始化控件
	 */
	@Override
	protected void initViews() {
		// The shared submit button is restyled here as this screen's post button, with no text.
		super.initViews();
		
		viewPager = (ViewPager)findViewById(R.id.vPager);
		teacherFrame = (FrameLayout) findViewById(R.id.teacher_main_activity_fl);
		dotLayout = (LinearLayout)findViewById(R.id.ll_banner_dot);
		studyLayout = (RelativeLayout)findViewById(R.id.community_study_rl);
		lifeLayout = (RelativeLayout)findViewById(R.id.community_life_rl);
		treasureLayout = (RelativeLayout)findViewById(R.id.community_treasure_rl);
		submitButton = (Button)findViewById(R.id.identification_submit);
		submitButton.setBackgroundResource(R.drawable.post_btn_selector);
		submitButton.setText("");
		submitButton.setVisibility(View.VISIBLE);
	}


	/**
	 * Builds the JSON body for the forum first-page request from session values. The role code
	 * comes from the cached login result, or from SessionStore when that is null.
	 */
	private void requestForumFirstPage(){
		JSONObject json = new JSONObject();
		try {
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("clientId", clientId);
			json.put("studentId", getStudentId());
			json.put("adImageType", 1);
			json.put("deviceTokens", getDeviceTokens());
			json.put("roleCode", loginResult==null?SessionStore.get(this).getRoleCode():loginResult.getRoleCode());
		} catch (JSONException e) {
			// On a JSONException the request is still sent, carrying only the fields put before
			// the failure.
			e.printStackTrace();
		}
		// Set before execute so the reply reaches handleCommunityResult.
		requestCode = mainRequestCode;
		JsonPostTask task = new JsonPostTask(json, this, this);
		task.execute("/getForumFirstPage");
	}
	
	/**
	 * 五秒的定时器 更新viewpager的页码
	 */
	Handler autoScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message moves forward one page and wraps around. With 3 pages on page 2, (2 +
			// 1) % 3 = 0. With no pages the move is skipped, but the message still reposts.
			int count = pagerAdapter.getCount();
			if (count > 0) {
				int current = (viewPager.getCurrentItem() + 1) % count;
				viewPager.setCurrentItem(current, true);
			}
			// Reposting keeps a single chain of messages alive. removeMessages(0) is the only
			// thing that ends it.
			autoScrollHandler.sendEmptyMessageDelayed(0, delayMillis);
		}
	};
	
	@Override
	protected void onResume() {
		// Rotation runs only while the activity is in the foreground. onPause removes the pending
		// message.
		super.onResume();
		// 自动滚动
		autoScrollHandler.sendEmptyMessageDelayed(0, delayMillis);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 移除自动滚动
		autoScrollHandler.removeMessages(0);
	}
	
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismissPopup();
			break;
		// The study and life tiles open the same list screen with a different type code and title,
		// and pass the ban flag along.
		case R.id.community_study_rl:
			bundle.putString("type", "4");
			bundle.putString("title", "教育学习");
			bundle.putBoolean("inhibitStatus", inhibited);
			startPage(PostActivity.class, bundle);
			break;
		case R.id.community_life_rl:
			Bundle b = new Bundle();
			b.putString("type", "6");
			b.putString("title", "乐享生活");
			b.putBoolean("inhibitStatus", inhibited);
			startPage(PostActivity.class, b);
			break;

		// Deal types are attached only after a reply has supplied them.
		case R.id.community_treasure_rl:
			Bundle c = new Bundle();
			if(dealTypes!=null){
				c.putSerializable("dealtype",dealTypes);
			}
			c.putBoolean("inhibitStatus", inhibited);
			startPage(BabyMastersActivty.class,c);
			break;
		// Each popup button closes the popup first, then checks the ban before opening the editor.
		case R.id.btn_study:
			dismissPopup();
			if (inhibited) {
				showBanDialog();
			} else {
				Bundle s = new Bundle();
				s.putString("type", "4");
				s.putString("title", "教育学习");
				s.putString("publishType", "0");
				startPage(PublishPostActivity.class, s);
			}

			break;
		case R.id.btn_life:
			dismissPopup();
			if (inhibited) {
				showBanDialog();
			} else {
				Bundle l = new Bundle();
				l.putString("type", "6");
				l.putString("title", "乐享生活");
				l.putString("publishType", "0");
				startPage(PublishPostActivity.class, l);
			}
			break;
		case R.id.btn_treasure:
			dismissPopup();
			if (inhibited) {
				showBanDialog();
			} else {
				// The login flag is stored as the string "false", not a boolean. Without a cached
				// login result there is no status to check either, so the user is asked to log in.
				if(SessionStore.get(this).getLoginFlag().equals("false") || loginResult == null){
					this.showLoginDialog();
				}else{
					// Checked in this order. Teacher status "0"/"2" with parents status "0" shows
					// the certify dialog for role "0" and the profile dialog otherwise. Empty
					// teacher status with parents "0" shows the profile dialog. Teacher "0"/"2"
					// with empty parents status shows the certify dialog. Every other combination
					// may publish.
					if ((loginResult.getTeacherStatus().equals("0") ||
							"2".equals(loginResult.getTeacherStatus()))
							&& loginResult.getParentsStatus().equals("0")) {
						if (loginResult.getRoleCode().equals("0")) {
							//自己的认证审核中没有通过不能使用
							showCertifyDialog();
						} else {
							showProfileDialog();
						}
					} else if (loginResult.getTeacherStatus().equals("")
							&& loginResult.getParentsStatus().equals("0")) {
						showProfileDialog();
					} else {
						if ((loginResult.getTeacherStatus().equals("0") ||
								"2".equals(loginResult.getTeacherStatus()))
								&& loginResult.getParentsStatus().equals("")) {
							showCertifyDialog();
						} else {
							// Reached only when the user is logged in, not banned, and no status
							// combination requires a dialog.
							Bundle t = new Bundle();
							if(dealTypes!=null){
								t.putSerializable("dealtype",dealTypes);
							}
							startPage(PublishBabyMasterActivity.class, t);
						}
					}
				}
			}

			break;
		// The ban is checked before login, so a banned user sees the ban dialog even when logged
		// out. Only the session login flag is checked here, not loginResult.
		case R.id.identification_submit:
			if (inhibited) {
				showBanDialog();
			} else if(SessionStore.get(this).getLoginFlag().equals("false")){
				this.showLoginDialog();
			}else{
				showPopup();
			}
			break;
		default:
			break;
		}
	}
	
	public void dismissPopup() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Builds the popup once and reuses it afterwards. It is shown at the bottom of rootView only
	 * if it is not already visible.
	 */
	public void showPopup() {
		if (popupWindow == null) {
			initPopup();
		}
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * Inflates the category popup and routes its four buttons back to this activity's onClick.
	 */
	private void initPopup() {
		
		View popupView = getLayoutInflater().inflate(R.layout.popview_for_community, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		popupWindow.setFocusable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.animation);

		Button studyBtn = (Button)popupView.findViewById(R.id.btn_study);
		Button lifeBtn = (Button)popupView.findViewById(R.id.btn_life);
		Button cancelBtn =(Button)popupView.findViewById(R.id.btn_cancel);
		Button treasureBtn = (Button)popupView.findViewById(R.id.btn_treasure);
		
		studyBtn.setOnClickListener(this);
		lifeBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		treasureBtn.setOnClickListener(this);
		
	}
	
	/**
	 * 用户未登录 显示提示登录对话框
	 */
	private void showLoginDialog(){
		// Not cancelable, so the user must choose: the positive button only closes the dialog, and
		// the negative one opens LoginActivity.
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("登录用户才能操作，请先去登录！")
				.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				})
				.setNegativeButton("马上登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startPage(LoginActivity.class);
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 显示用户不能操作认证对话框
	 */
	public void showCertifyDialog(){
		// A teacher status of "2" shows only a toast asking the user to wait. Any other status
		// shows the dialog.
		if("2".equals(loginResult.getTeacherStatus())){
			ToastUtil.show("认证完成后才能使用，请耐心等待！");
			return;
		}
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("认证用户才能操作，请先去完善资料！")
				.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				})
				.setNegativeButton("马上去完善", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 显示禁言提示框
	 */
	public void showBanDialog(){
		// Single-button notice that cannot be dismissed by the back key or an outside tap.
		Dialog dialog = new AlertDialog.Builder(this)
		.setMessage("由于您违规操作，已被禁言！")
		.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 显示用户不能操作资料完善框
	 */
	public void showProfileDialog(){
		// The negative button leads to ProfileActivity; the positive one only closes the dialog.
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("认证用户才能操作，请先去完善资料！")
				.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				})
				.setNegativeButton("马上去完善", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startPage(ProfileActivity.class);
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	protected void bindListeners() {
		super.bindListeners();
		// Page changes drive both the dot highlight and the pausing of auto-scroll.
		viewPager.setOnPageChangeListener(this);
		
		studyLayout.setOnClickListener(this);
		lifeLayout.setOnClickListener(this);
		treasureLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);

	}
	
	/**
	 * 初始化viewpager中的数据
	 */
	private void initPagerData() {
		titleView.setText("示例社区");
		imageOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true) // 内存缓存
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true) // 考虑旋转角度
				.displayer(new FadeInBitmapDisplayer(300))// 设置显示逐渐显示的动画时间
				.build();
		
		// The pager gets an adapter over an empty list so it is usable before the reply arrives.
		adList = new ArrayList<AdResult>(); //先初始化一个空的集合
		// The login result is read once here. Both the request body and the treasure publish
		// checks use this copy.
		loginResult = CCApplication.getInstance().getLoginResult();
		pagerAdapter = new MainViewPagerAdapter(adList, this, heightRatio);
		viewPager.setAdapter(pagerAdapter);//添加空数据
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The position wraps over the dot count. For example, with 4 dots, position 5 highlights
		// dot 1.
		selectDot(position % dots.length);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 设置自动滚动
		setAutoScroll(state == ViewPager.SCROLL_STATE_IDLE);
	}
	
	/**
	 * 设置自动滚动
	 * 
	 * @param autoScroll
	 */
	protected void setAutoScroll(boolean autoScroll) {
		if (autoScroll) {
			autoScrollHandler.sendEmptyMessageDelayed(0, delayMillis);
		} else {
			autoScrollHandler.removeMessages(0);
		}
	}

	@Override
	public void onRequstComplete(String json) {
		// Replies to any request code other than mainRequestCode are ignored.
		switch (requestCode) {
		case mainRequestCode:
			handleCommunityResult(json);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 解析返回的结果
	 * 
	 * @param json
	 */
	private void handleCommunityResult(String json) {
		// A reply that fails to parse into a result is ignored silently. Code 100 is success; any
		// other code shows the server's message.
		Community communityResult = JsonUtil.fromJson(json, Community.class);
		if(communityResult != null && communityResult.getResultCode() ==100){
			if(communityResult !=null){
				inhibited = communityResult.isInhibitStatus();
				dealTypes = communityResult.getDealTypeList();
				// Dots are built from the same list that the new adapter receives, so their counts
				// match.
				setupBannerDots(communityResult.getAdvertisementList().size());
				updateAdapter(communityResult.getAdvertisementList());
			}
		}else if(communityResult != null){
			ToastUtil.show(communityResult.getResultInfo());
		}
	}
	
	/**
	 * 更新viewpager的内容
	 * 
	 * @param list
	 */
	private void updateAdapter(ArrayList<AdResult> list) {
		// A new adapter is built for every response.
		pagerAdapter = new MainViewPagerAdapter(list, this, heightRatio);
        viewPager.setAdapter(pagerAdapter);
        	
	}
	
	/**
	 * Highlights exactly the dot at index i and resets all the others.
	 */
	private void selectDot(int i) {
		for (int j = 0; j < dots.length; j++) {
			dots[j].setBackgroundResource(j == i ? R.drawable.banner_dot_selected : R.drawable.banner_dot_normal);
		}
	}

	@Override
	public void onRequstCancelled() {
		
	}
	
	@Override
	public void onBackPressed() {
		// finish is called after the default back handling.
		super.onBackPressed();
		finish();
	}
}
