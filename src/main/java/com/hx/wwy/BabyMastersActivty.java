/*
 * Shows a paged, searchable list of topics fetched from /getDealTopicList. A title spinner
 * switches the isMine filter, the list supports pull-to-refresh and load-more, and a submit button
 * opens the publishing screen. Every list load goes through loadTopics, which reads the shared
 * pageNumber, searchTitle and mineFilter fields. onRequstComplete then merges the reply into
 * topicList, which backs the adapter. The topic request and the user-detail request both report to
 * onRequstComplete, so the inherited requestType field is set just before each request to choose
 * the branch. Screens opened for a result come back through onActivityResult, which reloads user
 * details, drops a deleted row or restarts from page one.
 */
package com.hx.wwy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.wwy.adapter.DealTypeAdapter;
import com.hx.wwy.adapter.TopicAdapter2;
import com.hx.parenting.asynctask.ContactsListTask;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.parenting.asynctask.UserDetailTask;
import com.hx.wwy.bean.BabyMasterResult;
import com.hx.wwy.bean.DealType;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.TopicList;
import com.hx.parenting.listener.ContactsListCallback;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.listener.DismissListener;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.SessionStore;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.MeasureListView;
import com.hx.wwy.widget.PullFinishHandler;
import com.hx.wwy.widget.PullToRefreshLayout;
import com.hx.wwy.widget.SpinnerButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyMastersActivty extends BaseActivity implements RequestListener, PullToRefreshLayout.OnRefreshListener {

	private final String dealTopicPath = "/getDealTopicList";
	
	private MeasureListView babyMasterList;
	
	private PullToRefreshLayout swipeRefreshLayout;
	
	EditText searchEditText;
	private Button searchButton;
	
	private Button submitButton;
	
	SpinnerButton titleSpinner;
	/**
	 * Null until the first pull gesture and never cleared afterwards. Once set, loadTopics uses
	 * ContactsListTask, and replies post finish handlers for this layout, even for loads started
	 * by a search or category change.
	 */
	PullToRefreshLayout currentRefreshLayout;
	
	private TopicAdapter2 topicAdapter; 
	/**
	 * 1-based page sent as pageNo. refreshTopics resets it to 1, onLoadMore adds one, and a failed
	 * load-more subtracts one again.
	 */
	private int pageNumber = 1;
	private int pageSize = 20;
	/**
	 * Backs topicAdapter. A page-1 reply replaces its contents and later pages are appended.
	 */
	ArrayList<TopicList> topicList = new ArrayList<TopicList>();
	
	/**
	 * Row index of the last opened topic, used to remove that row when the detail screen reports a
	 * deletion.
	 */
	int selectedPosition;
	
	/**
	 * Set once topicList holds at least allCount rows; only refreshTopics clears it.
	 */
	boolean allLoaded = false;   //是否全部加载完成
	
	/**
	 * Sent as isMine. It is "1" after picking spinner row 1 and "0" otherwise, and it also picks
	 * the empty-list message.
	 */
	String mineFilter = "0";
	
	String searchTitle;             //搜索词
	
	/**
	 * Tells onRequstComplete which finish handler to post; cleared once that reply is handled.
	 */
	private boolean loadingMore = false;   //是否是加载更多
	
	private final int editRequestCode = 200;
	
	/**
	 * Cached user state read by the submit checks. It is taken from the application at setup and
	 * replaced when a user-detail reply succeeds.
	 */
	LoginResult loginResult;
	
	private final int loginRequestCode = 1111;
	private final String userDetailPath = "/getUserDetail";   //获取登陆结果
	private final int userDetailRequestType = 101;            //获取用户详情的请求类型
	
	/**
	 * Handed to the publishing screen. It is read from the launching intent, or else taken from
	 * the first non-empty topic reply.
	 */
	ArrayList<DealType> dealTypes;
	ListView categoryListView;
	ArrayList<String> categoryNames;
	DealTypeAdapter dealTypeAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.babymaster_activity);
		// Views must be bound before setupViews uses them, and setupViews creates topicAdapter
		// before setListeners attaches the row listeners.
		bindViews();
		setupViews();
		setListeners();
	}

	/**
	 * Swaps the title text for the spinner, starts loading page one with an empty search term,
	 * then reads the deal types passed by the launching screen.
	 */
	private void setupViews(){
		loginResult = CCApplication.getInstance().getLoginResult();
		
		titleText.setVisibility(View.GONE);
		titleSpinner.setVisibility(View.VISIBLE);
		titleSpinner.setText(R.string.babymaster_title);
		// The spinner builds this layout and hands it to SpinnerLayoutListener, which fills
		// categoryListView, categoryNames and dealTypeAdapter.
		titleSpinner.setResIdAndViewCreatedListener(R.layout.babymaster_spinner_layout, new SpinnerLayoutListener(this), true);
		
		Drawable drawable = getResources().getDrawable(R.drawable.corner_forward_bottom);
		// setCompoundDrawables draws only within these bounds. Starting them at y = 5 moves the
		// arrow's top edge down by 5 px.
		drawable.setBounds(0, 5, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		titleSpinner.setText("全部物品");
		titleSpinner.setCompoundDrawables(null, null, drawable, null);
		
		// The same arrow drawable is reapplied after each category pick so the title keeps its
		// look.
		categoryListView.setOnItemClickListener(new CategoryItemClickListener(this, drawable));

		topicAdapter = new TopicAdapter2(this, topicList);
		babyMasterList.setAdapter(topicAdapter);
		// SearchTextWatcher compares against this term to decide whether clearing the box needs a
		// reload.
		searchTitle = "";
		loadTopics(searchTitle);
		
		// getExtras() is dereferenced directly, so this screen must be started with extras.
		dealTypes = (ArrayList<DealType>) getIntent().getExtras().getSerializable("dealtype");
	}
	
	@Override
	protected void setListeners(){
		super.setListeners();
		submitButton.setOnClickListener(new SubmitClickListener(this));
		swipeRefreshLayout.setOnRefreshListener(this);
		searchButton.setOnClickListener(new SearchClickListener(this));
		babyMasterList.setOnItemClickListener(new TopicItemClickListener(this));
		searchEditText.addTextChangedListener(new SearchTextWatcher(this));
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must press a button. The negative one starts
	 * LoginActivity under loginRequestCode, and a successful login then reloads user details.
	 */
	final void showLoginDialog(){
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("提示").setMessage("登录用户才能操作，请先去登录！")
		.setPositiveButton("以后再说", new LoginDialogLaterListener(this))
		.setNegativeButton("马上登录", new LoginDialogLoginListener(this))
		.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	public void showForbiddenDialog(){
		Dialog dialog = new AlertDialog.Builder(this)
			.setMessage("由于您违规操作，已被禁言！")
			.setPositiveButton("知道了", new ForbiddenDialogListener(this))
			.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Teacher status "2" gets only a toast. Any other status gets a dialog whose edit button opens
	 * IdentificationActivity with roleCode "0" under editRequestCode.
	 */
	public void checkTeacherStatus(){
		if("2".equals(loginResult.getTeacherStatus())){
			ToastUtil.showToast("认证完成后才能使用，请耐心等待！");
		}else{
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle("提示").setMessage("认证用户才能操作，请先去完善资料！")
			.setPositiveButton("以后再说", new TeacherDialogLaterListener(this))
			.setNegativeButton("马上去完善", new TeacherDialogEditListener(this))
			.create();
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	
	/**
	 * Same prompt as the non-"2" branch of checkTeacherStatus, but its edit button opens
	 * ProfileActivity. Both come back under editRequestCode.
	 */
	public void showCertDialog(){
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle("提示").setMessage("认证用户才能操作，请先去完善资料！")
			.setPositiveButton("以后再说", new CertDialogLaterListener(this))
			.setNegativeButton("马上去完善", new CertDialogEditListener(this))
			.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled screen leaves the list and user state
		// unchanged.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case editRequestCode:
				// Clears the application's profile-updated flag before fetching details again.
				CCApplication.getInstance().setProfileUpdated(false);
				//刷新个人的资料
				loadUserDetail();
				break;
			case loginRequestCode:
				loadUserDetail();
				break;
			// 2854 is the code TopicItemClickListener uses to open the detail page. A true
			// isDelete extra removes the row at selectedPosition.
			case 2854:
				boolean isDelete = false;
				Bundle extras = data.getExtras();
				if (extras != null){
					isDelete = extras.getBoolean("isDelete",false);
				}
				// The size check keeps remove() off an empty list. The adapter is notified whether
				// or not a row was removed.
				if(topicList.size() > 0 && isDelete){
					topicList.remove(selectedPosition);
				}
				topicAdapter.notifyDataSetChanged();
				break;
			// 2855 is the publishing screen's code. Clearing the search and reloading page one
			// lets the new post appear.
			case 2855:
				searchTitle = "";
				refreshTopics();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * requestType is set before the task starts, so onRequstComplete sends this reply to
	 * handleLoginResult and then fetches contacts.
	 */
	private void loadUserDetail(){
		JSONObject object = new JSONObject();
		try {
			object.put("userId", getUserId());
			object.put("sessionId", getSessionId());
			object.put("clientId", clientId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestType = userDetailRequestType;
		new UserDetailTask(object, this, this).execute(userDetailPath);
	}

	@Override
	protected void bindViews() {
		super.bindViews();
		searchEditText = (EditText) findViewById(R.id.searchbabymaster_auto);
		searchButton = (Button) findViewById(R.id.searchbabymaster_iv);
		babyMasterList = (MeasureListView) findViewById(R.id.babymaster_lv);
		swipeRefreshLayout = (PullToRefreshLayout) findViewById(R.id.swipe_container);
		submitButton = (Button) findViewById(R.id.identification_submit);
		submitButton.setVisibility(View.VISIBLE);
		titleSpinner = (SpinnerButton) findViewById(R.id.title2_spinner);
	}
	
	/**
	 * Builds the request only from fields, so callers set those fields first: refreshTopics resets
	 * the page and onLoadMore advances it.
	 */
	private void loadTopics(String searchTitle){
		JSONObject object = new JSONObject();
		try {
			object.put("userId", getUserId());
			object.put("sessionId", getSessionId());
			object.put("clientId", clientId);
			object.put("pageSize", pageSize);
			object.put("pageNo", pageNumber);
			object.put("searchTitle", searchTitle);
			object.put("isMine", mineFilter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Not the user-detail type, so the reply takes the topic-list branch.
		requestType = 0;
		// The task class depends only on whether a pull gesture has happened yet; both tasks get
		// this activity as listener.
		if(currentRefreshLayout != null){
			new ContactsListTask(object, this, this).execute(dealTopicPath);
		}else{
			new JsonPostTask(object, this, this).execute(dealTopicPath);
		}
	}
	
	@Override
	public void onRequstComplete(String result) {
		// Routing relies on requestType, which loadUserDetail and loadTopics each set before
		// their request starts.
		if(requestType == userDetailRequestType){
			handleLoginResult(result);
			loadContacts(this);  //加载联系人
		}else{
			// Any requestType other than the user-detail type is treated as a topic-list reply.
			BabyMasterResult babyMasterResult = JsonUtil.fromJson(result, BabyMasterResult.class);
			// A reply is accepted only when it parses and resultCode is 100; anything else takes
			// the failure branch below.
			if(babyMasterResult != null && babyMasterResult.getResultCode() == 100){
				if(babyMasterResult != null){
					// Page 1 replaces the list, so a refresh, search or category change keeps no
					// old rows; later pages append.
					if(pageNumber == 1){
						topicList.clear();
					}
					TextView tv = (TextView) findViewById(R.id.tv_no_message);
					// allCount 0 shows the empty message, with one text when mineFilter is "1" and
					// another otherwise, then redraws the list.
					if(babyMasterResult.getAllCount() == 0){
						tv.setVisibility(View.VISIBLE);
						if(mineFilter.equals("1")){
							tv.setText("您暂时还没发布");
						}else{
							tv.setText(R.string.babymaster_tv_no_message);
						}
						topicAdapter.notifyDataSetChanged();
					}else{
						tv.setVisibility(View.GONE);
						if(dealTypes == null){
							dealTypes = babyMasterResult.getDealTypeList();
						}
						topicList.addAll(babyMasterResult.getTopicList());
						// Example with pageSize 20 and allCount 45: pages 1 to 3 bring the list to
						// 20, 40 and 45 rows. After page 3 the size reaches allCount, and
						// allLoaded stops further load-more requests.
						if(topicList.size() >= babyMasterResult.getAllCount()){
							allLoaded = true;
						}
						topicAdapter.notifyDataSetChanged();
					}
				}
				// Finish messages are sent only after a pull gesture. After 1000 ms, the handler
				// for the gesture that started this load gets SUCCEED.
				if(currentRefreshLayout != null){
					if(loadingMore){
						new LoadMoreDoneHandler(this).sendEmptyMessageDelayed(0, 1000);
						loadingMore = false;
					}else{
						new RefreshDoneHandler(this).sendEmptyMessageDelayed(0, 1000);
					}
				}
			}else{
				// Same timing as the success path, with FAIL.
				if(currentRefreshLayout != null){
					if(loadingMore){
						new LoadMoreFailHandler(this).sendEmptyMessageDelayed(0, 1000);
						loadingMore = false;
						// The page did not come, so the next load-more asks for it again.
						pageNumber -= 1;
					}else{
						new RefreshFailHandler(this).sendEmptyMessageDelayed(0, 1000);
					}
				}
				// A parsed reply with a non-100 code shows its resultInfo. A null parse result
				// shows nothing.
				if(babyMasterResult != null){
					ToastUtil.showToast(babyMasterResult.getResultInfo());
				}
			}
		}
	}
	
	/**
	 * The reply goes to ContactsCallback, not to onRequstComplete. The ids come from SessionStore
	 * and the application rather than this activity's getters.
	 */
	private void loadContacts(Context context) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", SessionStore.getInstance(this).getUserId());
			object.put("sessionId", SessionStore.getInstance(this).getSessionId());
			object.put("clientId", CCApplication.getInstance().getClientId());
			new ContactsListTask(object, new ContactsCallback(this, context), context).execute("/getContactsList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * On resultCode 100, stores the raw JSON in the application and replaces the cached
	 * loginResult; otherwise only shows resultInfo. The local variable shadows the field, hence
	 * this.loginResult.
	 */
	private void handleLoginResult(String result) {
		LoginResult loginResult = JsonUtil.fromJson(result, LoginResult.class);
		if (loginResult.getResultCode() == 100) {
			CCApplication.getInstance().setLoginJson(result);
			this.loginResult = loginResult;
		} else {
			ToastUtil.showToast(loginResult.getResultInfo());
		}
	}
	
	@Override
	public void onRequstCancelled() {
		this.finish();
	}
	
	/**
	 * Every reload from page one comes through here: refresh gesture, category pick, search
	 * button, clearing the search box and returning from publishing. Resetting allLoaded
	 * re-enables load-more.
	 */
	final void refreshTopics(){
		pageNumber = 1;
		allLoaded = false;
		loadTopics(searchTitle);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.currentRefreshLayout = pullToRefreshLayout;
		new Handler().postDelayed(new RefreshDelayRunnable(this), 1000);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.currentRefreshLayout = pullToRefreshLayout;
		loadingMore = true;
		if(allLoaded){
			ToastUtil.showToast(getString(R.string.no_more_data));
			new NoMoreDataHandler(this, pullToRefreshLayout).sendEmptyMessageDelayed(0, 1000);
			loadingMore = false;
		}else{
			pageNumber += 1;
			loadTopics(searchTitle);
		}
	}

	// 标题下拉列表：全部物品与我的发布
	static class SpinnerLayoutListener implements SpinnerButton.ViewCreatedListener {
		private final BabyMastersActivty activity;

		SpinnerLayoutListener(BabyMastersActivty activity) {
			this.activity = activity;
		}

		/**
		 * Receives the inflated spinner layout. The order of the names fixes the positions that
		 * CategoryItemClickListener maps to mineFilter.
		 */
		public void onViewCreated(View v) {
			activity.categoryListView = (ListView) v.findViewById(R.id.spinner_lv);
			activity.categoryNames = new ArrayList<String>();
			activity.categoryNames.add("全部物品");
			activity.categoryNames.add("我的发布");
			activity.dealTypeAdapter = new DealTypeAdapter(activity, activity.categoryNames);
			activity.categoryListView.setAdapter(activity.dealTypeAdapter);
		}
	}

	// 切换全部物品与我的发布，从第一页重新加载
	static class CategoryItemClickListener implements AdapterView.OnItemClickListener {
		private final BabyMastersActivty activity;
		private final Drawable arrow;

		CategoryItemClickListener(BabyMastersActivty activity, Drawable arrow) {
			this.activity = activity;
			this.arrow = arrow;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.titleSpinner.dismiss();
			activity.titleSpinner.setText(activity.categoryNames.get(position));
			activity.titleSpinner.setCompoundDrawables(null, null, arrow, null);
			// Only position 1 sends "1"; position 0 sends "0".
			activity.mineFilter = position == 1 ? "1" : "0";
			activity.refreshTopics();
		}
	}

	/**
	 * 发布宝贝：被禁言、未登录或未通过认证时提示，否则打开发布界面，发布后回到第一页。
	 * 认证状态的判断与社区首页的发布相同
	 */
	static class SubmitClickListener implements View.OnClickListener {
		private final BabyMastersActivty activity;

		SubmitClickListener(BabyMastersActivty activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			LoginResult user = activity.loginResult;
			// The intent's inhibitStatus extra is checked first, so it takes precedence over login
			// and certification state.
			if (activity.getIntent().getBooleanExtra("inhibitStatus", false)) {
				activity.showForbiddenDialog();
			} else if ("false".equals(SessionStore.get(activity).getLoginFlag()) || user == null) {
				activity.showLoginDialog();
			} else {
				// If mustWaitForCertification holds, checkTeacherStatus runs and branches again on
				// teacher status "2".
				if (user.mustWaitForCertification()) {
					activity.checkTeacherStatus();
				} else if (user.mustCompleteProfile()) {
					activity.showCertDialog();
				} else {
					Bundle bundle = new Bundle();
					// dealTypes is still null here if neither the intent nor a topic reply has
					// supplied it.
					bundle.putSerializable("dealtype", activity.dealTypes);
					activity.openActivityForResult(PublishBabyMasterActivity.class, 2855, bundle);
				}
			}
		}
	}

	// 按名称搜索
	static class SearchClickListener implements View.OnClickListener {
		private final BabyMastersActivty activity;

		SearchClickListener(BabyMastersActivty activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// The trimmed text becomes the term, so an all-blank box searches with "" just like
			// the first load.
			activity.searchTitle = activity.searchEditText.getText().toString().trim();
			activity.refreshTopics();
		}
	}

	// 清空搜索词后恢复全部宝贝
	static class SearchTextWatcher implements TextWatcher {
		private final BabyMastersActivty activity;

		SearchTextWatcher(BabyMastersActivty activity) {
			this.activity = activity;
		}

		public void afterTextChanged(Editable s) {
			// Reloads only when the box is blank after trimming while a non-empty term is active.
			// For example, after searching "car", deleting all text triggers one refresh, and
			// typing again triggers none.
			if (s.toString().trim().length() == 0 && activity.searchTitle.length() > 0) {
				activity.searchTitle = "";
				activity.refreshTopics();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	// 打开宝贝详情页，返回时删除已删掉的宝贝
	static class TopicItemClickListener implements AdapterView.OnItemClickListener {
		private final BabyMastersActivty activity;

		TopicItemClickListener(BabyMastersActivty activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stored so a deletion reported under 2854 removes this same row.
			activity.selectedPosition = position;
			TopicList topic = activity.topicList.get(position);
			Intent intent = WebviewActivity.topicIntent(activity, WebviewActivity.class,
					topic.getTopicId(), topic.getTopicTopic());
			intent.putExtra("isBabyMaster", true);
			activity.startActivityForResult(intent, 2854);
		}
	}

	/**
	 * The constructor ignores the activity, so all behaviour comes from DismissListener, as in the
	 * three classes below.
	 */
	static class LoginDialogLaterListener extends DismissListener {
		LoginDialogLaterListener(BabyMastersActivty activity) {
		}
	}

	static class ForbiddenDialogListener extends DismissListener {
		ForbiddenDialogListener(BabyMastersActivty activity) {
		}
	}

	static class TeacherDialogLaterListener extends DismissListener {
		TeacherDialogLaterListener(BabyMastersActivty activity) {
		}
	}

	static class CertDialogLaterListener extends DismissListener {
		CertDialogLaterListener(BabyMastersActivty activity) {
		}
	}

	// 去登录，登录后重新取用户详情
	static class LoginDialogLoginListener implements DialogInterface.OnClickListener {
		private final BabyMastersActivty activity;

		LoginDialogLoginListener(BabyMastersActivty activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The login screen returns under loginRequestCode, which triggers loadUserDetail.
			activity.startActivityForResult(new Intent(activity, LoginActivity.class), activity.loginRequestCode);
		}
	}

	// 老师去完成身份认证，返回后重新取用户详情
	static class TeacherDialogEditListener implements DialogInterface.OnClickListener {
		private final BabyMastersActivty activity;

		TeacherDialogEditListener(BabyMastersActivty activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent intent = new Intent(activity, IdentificationActivity.class);
			intent.putExtra("roleCode", "0");
			activity.startActivityForResult(intent, activity.editRequestCode);
		}
	}

	// 去完善资料，返回后重新取用户详情
	static class CertDialogEditListener implements DialogInterface.OnClickListener {
		private final BabyMastersActivty activity;

		CertDialogEditListener(BabyMastersActivty activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activity.startActivityForResult(new Intent(activity, ProfileActivity.class), activity.editRequestCode);
		}
	}

	// 取回的通讯录存入本地
	static class ContactsCallback extends ContactsListCallback {
		ContactsCallback(BabyMastersActivty activity, Context context) {
			// Passes null as the first super argument and drops the activity; everything else
			// comes from ContactsListCallback.
			super(null, context);
		}
	}

	static class RefreshDelayRunnable implements Runnable {
		private final BabyMastersActivty activity;

		RefreshDelayRunnable(BabyMastersActivty activity) {
			this.activity = activity;
		}

		/**
		 * Runs after the 1000 ms delay posted by onRefresh.
		 */
		public void run() {
			activity.refreshTopics();
		}
	}

	static class NoMoreDataHandler extends PullFinishHandler {
		NoMoreDataHandler(BabyMastersActivty activity, PullToRefreshLayout layout) {
			// Uses the layout handed in by onLoadMore, which is the same object onLoadMore just
			// stored in currentRefreshLayout.
			super(layout, true, PullToRefreshLayout.SUCCEED);
		}
	}

	/**
	 * The finish handlers differ only in the second argument, true for load-more and false for
	 * refresh, and in SUCCEED or FAIL. Each reads currentRefreshLayout when constructed.
	 */
	static class LoadMoreDoneHandler extends PullFinishHandler {
		LoadMoreDoneHandler(BabyMastersActivty activity) {
			super(activity.currentRefreshLayout, true, PullToRefreshLayout.SUCCEED);
		}
	}

	static class RefreshDoneHandler extends PullFinishHandler {
		RefreshDoneHandler(BabyMastersActivty activity) {
			super(activity.currentRefreshLayout, false, PullToRefreshLayout.SUCCEED);
		}
	}

	static class LoadMoreFailHandler extends PullFinishHandler {
		LoadMoreFailHandler(BabyMastersActivty activity) {
			super(activity.currentRefreshLayout, true, PullToRefreshLayout.FAIL);
		}
	}

	static class RefreshFailHandler extends PullFinishHandler {
		RefreshFailHandler(BabyMastersActivty activity) {
			super(activity.currentRefreshLayout, false, PullToRefreshLayout.FAIL);
		}
	}
}
