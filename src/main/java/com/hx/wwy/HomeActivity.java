/*
 * Base for the home screens: a subclass supplies the layout and handles clicks on the entry
 * buttons. onCreate wires every child of main_entries to onClick and starts TempUmService.
 * onResume fetches the home data each time the screen comes to the front. The reply fills the
 * name, school and photo and is stored in CCApplication.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.HomePageResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.service.TempUmService;
import com.hx.wwy.util.Constants;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页的共同部分：从服务器取首页数据，显示姓名、头像和学校；入口按钮在main_entries中，由子类处理点击；
 * 登录后启动TempUmService把设备标识交给服务器
 */
public abstract class HomeActivity extends BaseActivity implements
		HttpRequestAsyncTaskListener, View.OnClickListener {

	private ImageView photoIv;
	private TextView nameTv;
	private TextView schoolTv;

	/**
	 * The layout must contain main_photo_iv, main_name_tv, main_school_tv and main_entries, which
	 * onCreate looks up.
	 */
	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initView();
		title_tv.setText(R.string.app_name);
		title_arrow_iv.setVisibility(View.INVISIBLE);
		photoIv = (ImageView) findViewById(R.id.main_photo_iv);
		nameTv = (TextView) findViewById(R.id.main_name_tv);
		schoolTv = (TextView) findViewById(R.id.main_school_tv);
		ViewGroup entries = (ViewGroup) findViewById(R.id.main_entries);
		// Only direct children are wired, so an entry nested inside another layout gets no click
		// listener.
		for (int i = 0; i < entries.getChildCount(); i++) {
			entries.getChildAt(i).setOnClickListener(this);
		}
		startService(new Intent(this, TempUmService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		JSONObject json = new JSONObject();
		try {
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("clientId", clientId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Because this runs in onResume, the data is refreshed after returning from any other
		// screen.
		new HttpPostRequestAsyncTask(json, this, this).execute(Constants.URL_HOME_DATA);
	}

	@Override
	public void onRequstComplete(String result) {
		// 已退出登录、关闭了首页时不再处理
		if (isFinishing()) {
			return;
		}
		HomePageResult home = JsonUtils.fromJson(result, HomePageResult.class);
		if (home.getResultCode() != 100) {
			// On failure, the server's own message is shown and the views keep their old values.
			DataUtil.getToast(home.getResultInfo());
			return;
		}
		// The data is stored in the application before the views are filled, so other screens can
		// read the same member data.
		CCApplication.getInstance().setMemberByHomedata(home);
		nameTv.setText(home.getName());
		schoolTv.setText(home.getSchoolName());
		ImageLoader.getInstance().displayImage(home.getPhoto(), photoIv, mOptions);
	}

	@Override
	public void onRequstCancelled() {
	}
}
