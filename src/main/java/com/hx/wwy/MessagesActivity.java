/*
 * Shows a paged list of messages in two tabs, system messages (request type "1") and replies to
 * the user (type "2"), which share one list view, one backing list and one page counter. Tab
 * clicks, returns from an opened message, pull-to-refresh and load-more all set the paging state
 * and call loadMessages, which records the tab in requestType. The server reply comes back through
 * onRequstComplete, which picks the tab's handler by requestType. Each handler merges the page
 * into messages, updates both unread badges and the session's unread flag, then calls
 * finishRefresh to collapse any pull animation. After the first pull gesture, currentRefreshLayout
 * is set and requests go through ContactsListTask instead of JsonPostTask.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.adapter.MessageReplyAdapter;
import com.hx.wwy.adapter.MessageSystemAdapter;
import com.hx.parenting.asynctask.ContactsListTask;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.wwy.bean.MessageList;
import com.hx.wwy.bean.MessageResult;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.SessionStore;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.MeasureListView;
import com.hx.wwy.widget.PullFinishHandler;
import com.hx.wwy.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesActivity extends BaseActivity implements View.OnClickListener, RequestListener,
		PullToRefreshLayout.OnRefreshListener {

	private RelativeLayout systemLayout, replyLayout;
	private ImageView systemIcon, replyIcon;
	private TextView systemText, replyText;
	/**
	 * Last parsed response, overwritten by whichever handler ran most recently.
	 */
	MessageResult result;

	private MeasureListView messageListView;
	private TextView emptyText;
	private LinearLayout emptyLayout;

	/**
	 * Tab of the latest request, systemRequestCode (300) or replyRequestCode (200). It decides
	 * which handler parses a reply, which tab a refresh reloads, and which request code an opened
	 * message is started with.
	 */
	int requestType;
	private MessageSystemAdapter systemAdapter;
	private MessageReplyAdapter replyAdapter;
	private final String messageListUrl = "/getMessageList";
	private final int replyRequestCode = 200;
	private final int systemRequestCode = 300;
	/**
	 * Rows of the current tab, indexed by position in the item click listener. Tab switches
	 * replace the list rather than clear it, and a new adapter is built over the new list, so
	 * adapter and field always hold the same list.
	 */
	List<MessageList> messages = new ArrayList<MessageList>();
	/**
	 * 1-based page sent to the server; onLoadMore increments it before the request and every
	 * reload path sets it back to 1.
	 */
	int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Server total for the current tab. Integer.MAX_VALUE until the first reply, so the first
	 * load-more check cannot report that all rows are loaded.
	 */
	private int totalCount = Integer.MAX_VALUE;
	/**
	 * Set by onLoadMore; finishRefresh reads it to choose between collapsing the footer and
	 * collapsing the header.
	 */
	private boolean loadingMore = false;
	private ImageView unreadSystemIcon;
	private ImageView unreadReplyIcon;
	private PullToRefreshLayout refreshLayout;
	/**
	 * Null until the first pull gesture. Once set, it switches every later request to
	 * ContactsListTask and makes finishRefresh schedule a collapse.
	 */
	PullToRefreshLayout currentRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		// initViews must run before initData and initListeners, because both use the views it
		// looks up.
		initViews();
		initData();
		initListeners();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whichever tab requestType holds, whatever the requestCode or resultCode, so any
		// return from an opened message starts that tab again from page 1.
		if (requestType == systemRequestCode) {
			messages = new ArrayList<MessageList>();
			systemAdapter = new MessageSystemAdapter(this, messages);
			messageListView.setAdapter(systemAdapter);
			switchTab(0);
			pageNo = 1;
			totalCount = Integer.MAX_VALUE;
			loadMessages("1");
		} else if (requestType == replyRequestCode) {
			messages = new ArrayList<MessageList>();
			replyAdapter = new MessageReplyAdapter(this, messages);
			messageListView.setAdapter(replyAdapter);
			switchTab(1);
			pageNo = 1;
			totalCount = Integer.MAX_VALUE;
			loadMessages("2");
		}
	}

	/**
	 * Builds the JSON body from the session values and the current paging state, then posts it to
	 * the message list endpoint. Type "1" marks the request as the system tab and "2" as the reply
	 * tab. Any other string leaves requestType as it was.
	 */
	private void loadMessages(String type) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", getUserId());
			params.put("clientId", clientId);
			params.put("sessionId", getSessionId());
			params.put("pageSize", pageSize);
			params.put("pageNo", pageNo);
			params.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (type.equals("1")) {
			requestType = systemRequestCode;
		} else if (type.equals("2")) {
			requestType = replyRequestCode;
		}
		// A reply is handled only while its tab is still the current one: a tab switched to since
		// has sent its own request.
		final int sentType = requestType;
		RequestListener listener = new RequestListener() {
			@Override
			public void onRequstComplete(String result) {
				if (sentType == requestType) {
					MessagesActivity.this.onRequstComplete(result);
				}
			}

			@Override
			public void onRequstCancelled() {
				MessagesActivity.this.onRequstCancelled();
			}
		};
		// The task class depends only on whether a pull gesture has happened yet, not on the kind
		// of request.
		if (currentRefreshLayout != null) {
			new ContactsListTask(params, listener, this).execute(messageListUrl);
		} else {
			new JsonPostTask(params, listener, this).execute(messageListUrl);
		}
	}

	/**
	 * Only result code 100 is merged. Page 1 clears the list and later pages append only while
	 * fewer rows are held than the server total. Example: total 25 and pageSize 10 give 10, 20 and
	 * 25 rows after pages 1 to 3. After that, onLoadMore sees 25 <= 25 and stops.
	 */
	private void handleSystemResult(String result) {
		this.result = JsonUtil.fromJson(result, MessageResult.class);
		if (this.result.getResultCode() == 100) {
			List<MessageList> list = this.result.getMessageList();
			if (pageNo == 1) {
				messages.clear();
			}

			totalCount = this.result.getMessageTotal();
			if (messages.size() < totalCount) {
				messages.addAll(list);
			}

			// Scans every loaded row, not only the new page. Each type "420" row pushes its typeId
			// to the application as total points, so the last such row in list order wins.
			for (int i = 0; i < messages.size(); i++) {
				String type = messages.get(i).getType();
				if (type.equals("420")) {
					CCApplication.getInstance().setTotalPoints(messages.get(i).getTypeId());
				}
			}
			// The empty view follows the server total, not the list size.
			emptyLayout.setVisibility(this.result.getMessageTotal() == 0 ? View.VISIBLE : View.GONE);
			emptyText.setText("暂时还没有系统消息");
			if (this.result.getMessageUnread() > 0) {
				unreadSystemIcon.setVisibility(View.VISIBLE);
			} else {
				unreadSystemIcon.setVisibility(View.GONE);
			}
			int replyUnread = this.result.getReplyUnread();
			if (replyUnread > 0) {
				unreadReplyIcon.setVisibility(View.VISIBLE);
			} else {
				unreadReplyIcon.setVisibility(View.GONE);
			}
			// The session flag combines both tabs' unread counts, so a reply to either tab keeps
			// it current.
			int unread = this.result.getMessageUnread() + replyUnread;
			if (unread > 0) {
				SessionStore.getInstance(this).setHasUnreadMessage(true);
			} else {
				SessionStore.getInstance(this).setHasUnreadMessage(false);
			}

			systemAdapter.setData(messages);
		} else {
			ToastUtil.show(this.result.getResultInfo());

		}
		// Runs on both the success and the error path, so a pull animation is collapsed either
		// way.
		finishRefresh();
	}

	/**
	 * Same merge rules as handleSystemResult, without the points scan and with the reply tab's
	 * empty text.
	 */
	private void handleReplyResult(String result) {
		this.result = JsonUtil.fromJson(result, MessageResult.class);
		if (this.result.getResultCode() == 100) {

			if (this.result != null) {
				List<MessageList> list = this.result.getMessageList();
				if (pageNo == 1) {
					messages.clear();
				}

				totalCount = this.result.getMessageTotal();
				if (messages.size() < totalCount) {
					messages.addAll(list);
				}

				emptyLayout.setVisibility(this.result.getMessageTotal() == 0 ? View.VISIBLE : View.GONE);
				emptyText.setText("暂时还没有回复我的消息");
				int messageUnread = this.result.getMessageUnread();
				if (messageUnread > 0) {
					unreadSystemIcon.setVisibility(View.VISIBLE);
				} else {
					unreadSystemIcon.setVisibility(View.GONE);
				}
				int replyUnread = this.result.getReplyUnread();
				if (replyUnread > 0) {
					unreadReplyIcon.setVisibility(View.VISIBLE);
				} else {
					unreadReplyIcon.setVisibility(View.GONE);
				}
				int unread = messageUnread + replyUnread;
				if (unread > 0) {
					SessionStore.getInstance(this).setHasUnreadMessage(true);
				} else {
					SessionStore.getInstance(this).setHasUnreadMessage(false);
				}

				replyAdapter.setData(messages);
			}
		} else {
			ToastUtil.show(this.result.getResultInfo());
		}
		finishRefresh();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		replyLayout.setOnClickListener(this);
		systemLayout.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		// The listener reads activity.messages when a row is tapped, so it follows tab switches
		// without being replaced.
		messageListView.setOnItemClickListener(new MessagesItemClickListener(this));
	}

	/**
	 * The screen opens on the system tab at page 1 with totalCount still at Integer.MAX_VALUE.
	 */
	private void initData() {
		titleText.setText("消息");
		systemAdapter = new MessageSystemAdapter(this, messages);
		messageListView.setAdapter(systemAdapter);
		switchTab(0);
		loadMessages("1");

	}

	@Override
	protected void initViews() {
		super.initViews();
		systemLayout = (RelativeLayout) findViewById(R.id.ll_message_system);
		replyLayout = (RelativeLayout) findViewById(R.id.rl_message_replay);
		systemText = (TextView) findViewById(R.id.message_system_tv);
		replyText = (TextView) findViewById(R.id.message_replay_tv);
		systemIcon = (ImageView) findViewById(R.id.message_system_iv);
		replyIcon = (ImageView) findViewById(R.id.message_replay_iv);
		messageListView = (MeasureListView) findViewById(R.id.message_activity_listview);
		emptyText = (TextView) findViewById(R.id.message_activity_default_text);
		emptyLayout = (LinearLayout) findViewById(R.id.message_activity_default_ll);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.swipe_container);
		unreadSystemIcon = (ImageView) findViewById(R.id.unread_message_system_iv);
		unreadReplyIcon = (ImageView) findViewById(R.id.unread_message_replay_iv);
	}

	/**
	 * Every tab click, including one on the tab already shown, discards the list and reloads from
	 * page 1.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_message_system:// 系统消息
			messages = new ArrayList<MessageList>();
			systemAdapter = new MessageSystemAdapter(this, messages);
			messageListView.setAdapter(systemAdapter);
			switchTab(0);
			pageNo = 1;
			totalCount = Integer.MAX_VALUE;
			loadMessages("1");
			break;
		case R.id.rl_message_replay:// 回复我的
			messages = new ArrayList<MessageList>();
			replyAdapter = new MessageReplyAdapter(this, messages);
			messageListView.setAdapter(replyAdapter);
			switchTab(1);
			pageNo = 1;
			totalCount = Integer.MAX_VALUE;
			loadMessages("2");
			break;
		default:
			break;
		}
	}

	/**
	 * Calls finishRefresh first, so a pull animation pending from the previous tab is collapsed.
	 * Tab 0 (system) or tab 1 (reply) gets font_blue text and a blue indicator; the other tab gets
	 * black text and a white indicator.
	 */
	private void switchTab(int tabNumber) {
		finishRefresh();
		switch (tabNumber) {
		case 0:
			systemText.setTextColor(getResources().getColorStateList(R.color.font_blue));
			replyText.setTextColor(getResources().getColorStateList(R.color.font_black));
			systemIcon.setBackgroundResource(R.color.font_blue);
			replyIcon.setBackgroundResource(R.color.white);
			break;
		case 1:
			systemText.setTextColor(getResources().getColorStateList(R.color.font_black));
			replyText.setTextColor(getResources().getColorStateList(R.color.font_blue));
			systemIcon.setBackgroundResource(R.color.white);
			replyIcon.setBackgroundResource(R.color.font_blue);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequstComplete(String result) {
		// Only the two tab codes are dispatched; a reply arriving with any other requestType is
		// dropped.
		switch (requestType) {
		case systemRequestCode:// 系统消息
			handleSystemResult(result);
			break;
		case replyRequestCode:// 回复我的
			handleReplyResult(result);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequstCancelled() {
		this.finish();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		currentRefreshLayout = pullToRefreshLayout;
		// The reload waits one second. Paging is reset in MessagesRefreshDelayRunnable when it
		// runs, not here.
		new Handler().postDelayed(new MessagesRefreshDelayRunnable(this), 1000);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		currentRefreshLayout = pullToRefreshLayout;
		loadingMore = true;
		if (requestType == replyRequestCode) {
			// totalCount <= messages.size() means every row is held. In that case no request is
			// sent, a toast shows, and the footer collapses after one second. Otherwise the next
			// page of the reply tab is requested.
			if (totalCount <= messages.size()) {
				ToastUtil.show(getString(R.string.no_more_data));
				new ReplyLoadMoreEndHandler(this, pullToRefreshLayout).sendEmptyMessageDelayed(0, 1000);
				// Cleared right away, because no reply will arrive for finishRefresh to clear it.
				loadingMore = false;
			} else {
				pageNo++;
				loadMessages("2");
			}

		} else {
			// Same end-of-list check for the system tab, which is also used for any requestType
			// other than the reply code.
			if (totalCount <= messages.size()) {
				ToastUtil.show(getString(R.string.no_more_data));
				new SystemLoadMoreEndHandler(this, pullToRefreshLayout).sendEmptyMessageDelayed(0, 1000);
				loadingMore = false;
			} else {

				pageNo++;
				loadMessages("1");
			}
		}
	}

	/**
	 * Does nothing before the first pull gesture. Otherwise it collapses the footer (load-more) or
	 * the header (refresh) after one second, reporting SUCCEED from both the success and the error
	 * branch of the handlers.
	 */
	private void finishRefresh() {
		if (currentRefreshLayout != null) {
			if (loadingMore) {
				new LoadMoreDoneHandler(this).sendEmptyMessageDelayed(0, 1000);
				loadingMore = false;
			} else {
				new RefreshDoneHandler(this).sendEmptyMessageDelayed(0, 1000);
			}
		}
	}


	/**
	 * 点一条消息打开它所指的内容（startActivityForResult，回来后onActivityResult从第一页重新加载）：
	 * 回复我的打开被回复的帖子（带"action"时，在帖子页的回复发给这条回复）；系统消息中云豆变动（type
	 * "420"）打开我的云豆，其他带详情地址的打开该网页
	 */
	static class MessagesItemClickListener implements AdapterView.OnItemClickListener {

		private final MessagesActivity activity;

		MessagesItemClickListener(MessagesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes activity.messages directly; this is the same list the current
			// adapter shows.
			MessageList message = activity.messages.get(position);
			Intent intent = null;
			if (activity.requestType == activity.replyRequestCode) {
				intent = new Intent(activity, WebviewActivity.class);
				intent.putExtra("action", "reply");
				intent.putExtra("shareValue", message.getTypeId());
				intent.putExtra("url", message.getUrl());
			} else if ("420".equals(message.getType())) {
				intent = new Intent(activity, MypointsActivity.class);
			} else if (!ToastUtil.isEmpty(message.getUrl())) {
				intent = new Intent(activity, BaseWebviewActivity.class);
				intent.putExtra("url", message.getUrl());
			}
			if (intent != null) {
				// The tab's requestType is the request code, and onActivityResult reloads from the
				// requestType field.
				activity.startActivityForResult(intent, activity.requestType);
			}
		}
	}

	/**
	 * 下拉刷新：当前页签从第一页重新加载
	 */
	static class MessagesRefreshDelayRunnable implements Runnable {

		private final MessagesActivity activity;

		MessagesRefreshDelayRunnable(MessagesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.pageNo = 1;
			// Any requestType other than the reply code reloads the system tab.
			activity.loadMessages(activity.requestType == activity.replyRequestCode ? "2" : "1");
		}
	}

	/**
	 * 收起下拉刷新的头部
	 */
	static class RefreshDoneHandler extends PullFinishHandler {
		RefreshDoneHandler(MessagesActivity activity) {
			// The layout is read from currentRefreshLayout when the handler is constructed, one
			// second before it fires.
			super(activity.currentRefreshLayout, false, PullToRefreshLayout.SUCCEED);
		}
	}

	/**
	 * 收起加载更多的底部
	 */
	static class LoadMoreDoneHandler extends PullFinishHandler {
		LoadMoreDoneHandler(MessagesActivity activity) {
			super(activity.currentRefreshLayout, true, PullToRefreshLayout.SUCCEED);
		}
	}

	/**
	 * 已全部加载、没有下一页时收起加载更多的底部
	 */
	static class SystemLoadMoreEndHandler extends PullFinishHandler {
		SystemLoadMoreEndHandler(MessagesActivity activity, PullToRefreshLayout layout) {
			// Uses the layout passed in from onLoadMore rather than currentRefreshLayout.
			super(layout, true, PullToRefreshLayout.SUCCEED);
		}
	}

	static class ReplyLoadMoreEndHandler extends PullFinishHandler {
		ReplyLoadMoreEndHandler(MessagesActivity activity, PullToRefreshLayout layout) {
			super(layout, true, PullToRefreshLayout.SUCCEED);
		}
	}
}
