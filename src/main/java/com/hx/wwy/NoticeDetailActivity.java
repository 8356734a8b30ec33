/*
 * Loads one notice through the notices-list endpoint and fills the topic, time, content and
 * picture grid from the first entry. The reply is kept in detail so the unread-count click can
 * pass the notice's date and count on. Until the reply arrives, that click does nothing. pictures
 * is the list shared with NoticeDetailPicAdapter and is refilled on each reply.
 */
package com.hx.wwy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hx.wwy.adapter.NoticeDetailPicAdapter;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.NoticeDetailResult;
import com.hx.wwy.bean.Picture;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.BadgeUtil;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;
import com.hx.wwy.widget.MeasureGridView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知详情：以noticeId向通知列表接口取这一条通知的全文，标题、时间、内容与图片，点图片进入图片预览。打开即为已读。
 * 老师端（带"classId"）另显示未查看的家长人数，点击查看名单（以通知的发布时间与班级取未查看的家长）
 */
public class NoticeDetailActivity extends BaseActivity implements HttpRequestAsyncTaskListener,
		NoticeDetailPicAdapter.OnOptionClickListener, View.OnClickListener {

	private static final String NOTICEDETAIL_URL = "/getNoticesList";

	private TextView topicTv;
	private TextView timeTv;
	private TextView contentTv;
	private TextView unreadTv;
	private MeasureGridView picGridView;
	private NoticeDetailPicAdapter picAdapter;
	private ArrayList<Picture> pictures = new ArrayList<Picture>();
	private String noticeId;
	private String classId;
	private NoticeDetailResult detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail_activity);
		// initView must run first, because it finds the grid that the adapter is set on.
		initView();
		initEvents();
		noticeId = getIntent().getStringExtra("noticeId");
		classId = getIntent().getStringExtra("classId");
		title_tv.setText("通知详情");
		picAdapter = new NoticeDetailPicAdapter(this, pictures, this);
		picGridView.setAdapter(picAdapter);
		getNoticeDetail();
	}

	@Override
	protected void initView() {
		super.initView();
		topicTv = (TextView) findViewById(R.id.notice_detail_topic_tv);
		timeTv = (TextView) findViewById(R.id.notice_detail_time_tv);
		contentTv = (TextView) findViewById(R.id.notice_detail_content_tv);
		unreadTv = (TextView) findViewById(R.id.notice_detail_unread_tv);
		picGridView = (MeasureGridView) findViewById(R.id.notice_detail_pic_gv);
		unreadTv.setOnClickListener(this);
	}

	private void getNoticeDetail() {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", getUserId());
			json.put("sessionId", getSessionId());
			json.put("clientId", deviceId);
			json.put("noticeId", noticeId);
			// org.json removes a key whose value is null, so a parent's request, which has no
			// "classId" extra, carries no classId at all.
			json.put("classId", classId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpPostRequestAsyncTask(json, this, this).execute(NOTICEDETAIL_URL);
	}

	@Override
	public void onRequstComplete(String result) {
		NoticeDetailResult list = JsonUtils.fromJson(result, NoticeDetailResult.class);
		// A failure code or an empty list shows the server message and leaves the screen as it
		// was.
		if (list.getResultCode() != 100 || list.getNoticeList() == null || list.getNoticeList().isEmpty()) {
			DataUtil.getToast(list.getResultInfo());
			return;
		}
		// Only the first entry is used.
		detail = list.getNoticeList().get(0);
		// The app badge count is reset as soon as a notice has loaded.
		BadgeUtil.resetBadgeCount(getApplicationContext());
		topicTv.setText(detail.getNoticeTopic());
		// With a publisher, the line reads publisher, two spaces, then the update date; without
		// one, only the date is shown.
		timeTv.setText(detail.getPublisher() == null ? detail.getNoticeUpdateDate()
				: detail.getPublisher() + "  " + detail.getNoticeUpdateDate());
		contentTv.setText(detail.getNoticeContent());
		// The shared list is cleared before refilling, so a reload does not repeat pictures.
		pictures.clear();
		if (detail.getPictures() != null) {
			pictures.addAll(detail.getPictures());
		}
		picAdapter.setNoticeData(pictures);
		// Only the teacher side, which passes classId, sees the unread count.
		if (classId != null) {
			unreadTv.setVisibility(View.VISIBLE);
			unreadTv.setText(detail.getUnReadCount() + "位家长未查看");
		}
	}

	@Override
	public void onRequstCancelled() {
	}

	/**
	 * 点击图片：预览全部图片
	 */
	@Override
	public void onClick(int position) {
		ArrayList<String> urls = new ArrayList<String>();
		// The URLs keep the order of pictures, so clickPosition points at the same image.
		for (Picture picture : pictures) {
			urls.add(picture.getPicUrl());
		}
		Bundle bundle = new Bundle();
		bundle.putInt("clickPosition", position);
		bundle.putStringArrayList("url_array", urls);
		newActivity(ImageViewerActivity.class, bundle);
	}

	/**
	 * 点击未查看人数：查看未查看的家长名单
	 */
	@Override
	public void onClick(View v) {
		// The click is ignored until a reply has set detail.
		if (v.getId() == R.id.notice_detail_unread_tv && detail != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("count", detail.getUnReadCount());
			bundle.putString("classId", classId);
			// The notice's update date is passed as "todayDate", along with the class, for listing
			// the parents who have not read it.
			bundle.putString("todayDate", detail.getNoticeUpdateDate());
			newActivity(NotWatchActivity.class, bundle);
		}
	}
}
