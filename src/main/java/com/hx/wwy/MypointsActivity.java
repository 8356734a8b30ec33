/*
 * Shows the user's points: an explanation text, the total, and a list of point sources, all loaded
 * from "/getPointsDescPush". The data is requested from onCreate and again from every onResume. A
 * reply flows from onRequstComplete through handlePointsResult to updatePoints, which refills
 * pointsSources in place for the adapter and may copy the total to the application. Tapping a
 * source either opens a bottom popup with two post categories or opens the invite screen. The
 * popup's buttons open the publishing screen, unless the session is muted, in which case a ban
 * dialog shows instead.
 */
package com.hx.wwy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hx.wwy.adapter.PointsListAdapter;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.PointsDescResult;
import com.hx.wwy.bean.PointsSourcePush;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.listener.DismissListener;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.SessionStore;
import com.hx.wwy.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MypointsActivity extends BaseActivity implements View.OnClickListener, RequestListener {
	PopupWindow popupWindow;
	private TextView explainText;
	private ImageView conversionIcon;
	private Button detailButton;
	private PointsDescResult pointsDesc;
	private ListView listView;
	private PointsListAdapter adapter;
	private View rootView;
	private TextView totalPointsText;
	private final String pointsUrl = "/getPointsDescPush";
	private final int requestCode = 3000;
	/**
	 * Shared with the adapter, so it is refilled in place and never replaced.
	 */
	ArrayList<PointsSourcePush> pointsSources = new ArrayList<PointsSourcePush>();

	// 请求云豆规则和云豆来源详情数据
	private void requestPoints() {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", getUserId());
			params.put("clientId", clientId);
			params.put("sessionId", getSessionId());
			params.put("currentRole", CCApplication.getInstance().getLoginResult().getRoleCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// onRequstComplete dispatches on currentRequestType, so it must be set before the task
		// starts.
		currentRequestType = requestCode;
		new JsonPostTask(params, this, this).execute(pointsUrl);
	}

	@Override
	public void onRequstComplete(String result) {
		// Only the points request code (3000) is handled; replies carrying any other code are
		// ignored.
		switch (currentRequestType) {
		case requestCode:
			handlePointsResult(result);
			break;
		default:
			break;
		}
	}

	// 处理云豆规则和云豆来源详情数据
	private void handlePointsResult(String result) {
		PointsDescResult pointsDescResult = JsonUtil.fromJson(result, PointsDescResult.class);
		// On a non-100 code, the previous pointsDesc and list stay on screen and only resultInfo
		// is shown.
		if (pointsDescResult.getResultCode() != 100) {
			ToastUtil.show(pointsDescResult.getResultInfo());
			return;
		}
		pointsDesc = pointsDescResult;
		updatePoints();
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestPoints();
	}

	// 绑定界面数据
	private void updatePoints() {
		explainText.setText(pointsDesc.getExplaining());
		pointsSources.clear();
		// The flag is true when the role code is "0" and either teacherStatus is not "1" or the
		// classes list is empty. In that case, sources of type "4" and "5" are left out of the
		// list.
		boolean isTeacherWithoutSchool = false;
		LoginResult loginResult = CCApplication.getInstance().getLoginResult();
		if (loginResult != null && "0".equals(loginResult.getRoleCode())) {
			if ("1".equals(loginResult.getTeacherStatus())) {
			} else {
				isTeacherWithoutSchool = true;
			}
			if (loginResult.getClassesList().size() == 0) {
				isTeacherWithoutSchool = true;
			}

		}
		if (isTeacherWithoutSchool) {
			for (PointsSourcePush pointsSourcePush : pointsDesc.getPointsSourceList()) {
				if (!"4".equals(pointsSourcePush.getType()) && !"5".equals(pointsSourcePush.getType())) {
					// 都不相等，该记录保留
					pointsSources.add(pointsSourcePush);
				}
			}
		} else {
			pointsSources.addAll(pointsDesc.getPointsSourceList());
		}
		// The adapter holds pointsSources itself, so notifying it is enough to redraw the refilled
		// list.
		adapter.notifyDataSetChanged();
		totalPointsText.setText(pointsDesc.getTotalPoints());
		// The total is copied to the application only when the session's points sync flag is the
		// string "true".
		if ("true".equals(SessionStore.getInstance(this).getPointsSyncFlag())) {
			CCApplication.getInstance().setTotalPoints(pointsDesc.getTotalPoints());
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root view is kept because showPopup anchors the popup at it.
		rootView = LayoutInflater.from(this).inflate(R.layout.mypoints_activity, null);
		setContentView(rootView);
		initViews();
		// Must follow initViews, because it sets the title and attaches the adapter to listView.
		initAdapter();
		initListeners();
		requestPoints(); // 请求云豆规则和来源数据
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		conversionIcon.setOnClickListener(this);
		detailButton.setOnClickListener(this);
		listView.setOnItemClickListener(new PointsItemClickListener(this));
	}

	// 初始化“学习”和“生活”两个按钮
	@SuppressWarnings("deprecation")
	private void initPopup() {
		// Built lazily on the first showPopup and reused afterwards. Its three buttons route back
		// into onClick.
		View view = getLayoutInflater().inflate(R.layout.popview_s_pic, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		// 设置PopupWindow的背景
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.animation);
		Button studyButton = (Button) view.findViewById(R.id.btn_study);
		Button lifeButton = (Button) view.findViewById(R.id.btn_life);
		Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		studyButton.setOnClickListener(this);
		lifeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	// 显示界面上的”学习“和”生活“ 按钮
	public void showPopup() {
		// Only the popup's own buttons call dismissPopup, so the popup exists whenever that method
		// runs.
		if (popupWindow == null) {
			initPopup();
		}
		// 设置PopupWindow显示的位置
		if (!popupWindow.isShowing())
			popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	// 隐藏界面上的”学习“和”生活“ 按钮
	public void dismissPopup() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private void initAdapter() {
		titleText.setText("我的云豆");
		adapter = new PointsListAdapter(this, pointsSources);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initViews() {
		super.initViews();
		explainText = (TextView) findViewById(R.id.my_points_explain_tv);
		conversionIcon = (ImageView) findViewById(R.id.my_points_conversion_iv);
		detailButton = (Button) findViewById(R.id.my_points_detail_bt);
		listView = (ListView) findViewById(R.id.my_points_listview);
		totalPointsText = (TextView) findViewById(R.id.integral_title_tv);
		detailButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_points_conversion_iv:
			Intent intent = new Intent(this, BaseWebviewActivity.class);
			// The exchange page address is built from the login result's userId and roleCode.
			intent.putExtra("url", "http://appserv.example/app/14000/gotoExchange?userId="
					+ CCApplication.getInstance().getLoginResult().getUserId() + "&roleCode="
					+ CCApplication.getInstance().getLoginResult().getRoleCode());
			startActivity(intent);
			break;
		case R.id.my_points_detail_bt:
			openActivity(IntegralActivity.class, null);
			break;
		case R.id.btn_study:// 如果点击学习,来到发布学习优质帖界面
			// Both post categories close the popup before checking the mute state. The bundle then
			// selects the category with type "4" or "6", and publishType "0".
			dismissPopup();
			if (SessionStore.getInstance(this).isMuted()) {
				showBanDialog();
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("type", "4");
				bundle.putString("title", "教育学习");
				bundle.putString("publishType", "0");
				openActivity(PublishPostActivity.class, bundle);
			}
			break;
		case R.id.btn_life:// 如果点击生活,来到发布生活优质帖界面
			dismissPopup();
			if (SessionStore.getInstance(this).isMuted()) {
				showBanDialog();
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("type", "6");
				bundle.putString("title", "乐享生活");
				bundle.putString("publishType", "0");
				openActivity(PublishPostActivity.class, bundle);
			}
			break;
		case R.id.btn_cancel:// 点击取消
			dismissPopup();
			break;
		}
	}

	public void showBanDialog() {
		Dialog dialog = new AlertDialog.Builder(this).setMessage("由于您违规操作，已被禁言！").setPositiveButton("知道了", new BanDialogOkListener(this)).create();
		// The dialog cannot be cancelled, so only its button closes it.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onRequstCancelled() {
		this.finish();
	}


	/**
	 * 点一项云豆来源去做它说的事：发帖（type "3"）弹出“学习”“生活”的发帖选择，
	 * 邀请好友（type "2"）打开邀请页；其他来源（如每日登录）没有要做的事
	 */
	static class PointsItemClickListener implements AdapterView.OnItemClickListener {

		private final MypointsActivity activity;

		PointsItemClickListener(MypointsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes pointsSources, the possibly filtered list the adapter shows, so
			// rows that were left out never shift positions.
			String type = activity.pointsSources.get(position).getType();
			if ("3".equals(type)) {
				activity.showPopup();
			} else if ("2".equals(type)) {
				activity.openActivity(InviteActivity.class, null);
			}
		}
	}

	/**
	 * 禁言提示的“知道了”：关闭提示
	 */
	static class BanDialogOkListener extends DismissListener {
		BanDialogOkListener(MypointsActivity activity) {
		}
	}
}
