/*
 * Collects a goods listing (title, price or face-to-face flag, phone, quantity, description,
 * category and pictures), uploads every picture and then posts the listing as JSON. Tapping submit
 * runs checkInput, which also stores the trimmed field values, and then uploadPics starts one
 * upload task per picture. Each completed upload adds its returned address and calls
 * onPicUploaded, which waits for the count to reach the total, joins the addresses with commas and
 * calls submitTopic. A failed upload cancels the progress dialog, and the dialog's cancel listener
 * stops the whole batch. The static nested listeners hold the activity and read and write its
 * package-private fields directly, so those fields are shared state among all of them.
 */
package com.hx.wwy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.parenting.listener.RequestListener;
import com.hx.parenting.listener.UploadListener;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.parenting.asynctask.UploadFileTask;
import com.hx.wwy.adapter.DealTypeAdapter;
import com.hx.wwy.adapter.PicGridAdapter;
import com.hx.wwy.bean.Area;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.bean.DealType;
import com.hx.wwy.listener.DismissListener;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.NetworkUtil;
import com.hx.wwy.util.SlipButton;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.SpinnerButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishBabyMasterActivity extends BaseActivity implements RequestListener {

	private Button submitButton;

	/**
	 * Number of pictures currently chosen. It is set to picPaths.size() after each pick or removal
	 * and compared with 6 to show or hide the add slot.
	 */
	int picCount = 0;
	EditText priceEdit;
	private EditText contactEdit;
	private EditText howMuchEdit;
	private EditText contentEdit;
	SpinnerButton productTypeButton;
	private EditText titleEdit;
	
	private SlipButton faceToFaceSwitch;
	
	/**
	 * Category value sent as "type". It is set only when a row in the category list is tapped.
	 */
	String type;
	

	/**
	 * Categories passed in by the caller under the "dealtype" extra. When this is null, the
	 * category list gets neither an adapter nor a click listener.
	 */
	ArrayList<DealType> dealTypes;
	ListView dealTypeList;
	
	ProgressDialog uploadDialog;

	/**
	 * Number of uploads finished in the current batch. It is reset to 0 before each batch and on
	 * cancel, and compared with picTotal to decide when to post.
	 */
	int uploadedCount = 0;

	/**
	 * Set when the progress dialog is cancelled, either by a failed upload or by the cancel
	 * listener. It stops onPicUploaded from posting an abandoned batch.
	 */
	boolean uploadCancelled;
	private final int areaRequestCode=100;
	
	GridView picGrid;

	PicGridAdapter picAdapter;
	private TextView agreementText;


	ArrayList<String> pickedPics;
	/**
	 * Local paths of the chosen pictures. The picker's returned list replaces this list wholesale,
	 * so later removals edit that returned list.
	 */
	ArrayList<String> picPaths = new ArrayList<String>();
	/**
	 * Server addresses of the uploaded pictures, in the order their completions arrive.
	 */
	ArrayList<String> uploadedUrls = new ArrayList<String>();
	ArrayList<String> pendingPics = new ArrayList<String>();
	RelativeLayout uploadMask;
	private TextView countText;

	private int picTotal;
	private String areaId;
	private String title;
	private String phone;
	private String stuffCount;
	private String price;
	private String content;
	/**
	 * "1" when the face-to-face switch is on and "0" otherwise. It is sent as isFaceToFace and
	 * allows price to stay empty.
	 */
	String faceToFace="0";


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_babymaster_activity);
		initView();
		initData();
		initListener();
		
	}

	@Override
	protected void initView(){
		super.initView();
		//发布有礼视图初始化
		picGrid=(GridView) findViewById(R.id.post_lv);
		submitButton = (Button) findViewById(R.id.identification_submit);
		submitButton.setVisibility(View.VISIBLE);
		uploadMask = (RelativeLayout) findViewById(R.id.upload_img_mask);
		countText = (TextView) findViewById(R.id.count_file);
		productTypeButton=(SpinnerButton)findViewById(R.id.sp_productstype);
		productTypeButton.setIsPublishMaster(true);
		contentEdit=(EditText)findViewById(R.id.publish_babymaster_content);
		howMuchEdit=(EditText)findViewById(R.id.howmuch_edit);
		contactEdit=(EditText)findViewById(R.id.contact_edit);
		priceEdit=(EditText)findViewById(R.id.price_edit);
		titleEdit=(EditText)findViewById(R.id.title_edit);
		faceToFaceSwitch=(SlipButton) findViewById(R.id.isFaceToFace_btn);
		agreementText=(TextView) findViewById(R.id.wuweiyunxieyi_text);
		
	}
	private void initData() {
		titleText.setText(R.string.publishbabymaster_title);
		areaId = CCApplication.getInstance().getUser().getAreaId();
		Bundle bundle = getIntent().getExtras();
		dealTypes = (ArrayList<DealType>) bundle.getSerializable("dealtype");

		// The category ListView lives inside the dropdown's own layout, so it can only be looked
		// up once SpinnerButton reports that view created.
		productTypeButton.setResIdAndViewCreatedListener(R.layout.posttype_layout, new BabyTypeViewCreatedListener(this));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// The strip starts one slot wide, holding just the add button: 104 dp converted to pixels,
		// so 208 px at density 2. The 100 dp columns leave room for the spacing.
		int picWidth = (int) (104 * density);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(picWidth, LinearLayout.LayoutParams.FILL_PARENT);

		picGrid.setLayoutParams(param);
		picGrid.setColumnWidth((int) (100 * density));
		picGrid.setHorizontalSpacing(5);
		picGrid.setStretchMode(GridView.NO_STRETCH);

		ArrayList<String> pics = new ArrayList<String>();

		picAdapter = new PicGridAdapter(this, pics);
		picGrid.setAdapter(picAdapter);
		picAdapter.setOnPicRemoveListener(picListener);
	}

	/**
	 * Field initializers run at construction, before onCreate, so this listener already exists
	 * when initData hands it to the adapter.
	 */
	public PicGridAdapter.OnPicRemoveListener picListener = new BabyPicListener(this);

	@Override
	protected void initListener() {
		super.initListener();
		faceToFaceSwitch.setOnChangedListener(new BabyFaceToFaceToggleListener(this));
		submitButton.setOnClickListener(new BabySubmitClickListener(this));
		// Row clicks are wired only when categories were supplied, matching the condition under
		// which BabyTypeViewCreatedListener fills the list.
		if(dealTypes!=null)
		dealTypeList.setOnItemClickListener(new BabyItemClickListener(this));
		
		agreementText.setOnClickListener(new BabyAgreementClickListener(this));
	}
	/**
	 * 隐藏键盘的
	 */
	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(PublishBabyMasterActivity.INPUT_METHOD_SERVICE);

		// With nothing focused, or no window token, there is no keyboard window to close.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	//上传图片
	final void uploadPics() {

		if (NetworkUtil.isNetworkAvailable(PublishBabyMasterActivity.this)) {
			// With no pictures, nothing is uploaded and nothing is posted. checkInput already
			// refuses an empty picture list, so submit never reaches that case.
			if (picPaths.size() > 0) {
				uploadMask.setVisibility(View.VISIBLE);
				countText.setText("正在上传...");
				// This list is shared with the cancel listener so that a cancel can stop every
				// task in this batch.
				final ArrayList<UploadFileTask> uploadList = new ArrayList<UploadFileTask>();
				picTotal = picPaths.size();
				uploadDialog = new ProgressDialog(PublishBabyMasterActivity.this);
				uploadDialog.setCanceledOnTouchOutside(false);
				// Back presses and outside touches cannot close the dialog. It ends only through
				// dismiss before posting or through cancel() after a failed upload.
				uploadDialog.setCancelable(false);
				uploadDialog.setOnCancelListener(new BabyUploadCancelListener(this,	uploadList));
				uploadDialog.show();
				uploadDialog.setContentView(R.layout.progress_bar);
				uploadDialog.getWindow().setGravity(Gravity.CENTER);
				uploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
				Log.i("alreadyChoosePic", picPaths.size() + "");
				// Cleared so that addresses from an earlier, abandoned batch are not joined into
				// this one.
				this.uploadedUrls.clear();
				for (int i = 0; i < picPaths.size(); i++) {
					HashMap<String, String> para = new HashMap<String, String>();
					para.put("userId", getUserId());
					para.put("clientId", clientId);
					para.put("sessionId", getSessionId());
					// Each picture gets its own task and its own parameter map, carrying its path
					// under "files" and busiCode "forum".
					para.put("files", picPaths.get(i));
					para.put("busiCode", "forum");
					UploadFileTask uploadTask = new UploadFileTask(PublishBabyMasterActivity.this, para, new BabyUploadCompleteListener(this));
					uploadList.add(uploadTask);
					uploadTask.execute("https://appserv.example/uploadFile");
				}

			}

		} else {
			ToastUtil.show("暂时无网络");
		}

	}
	final void onPicUploaded() {
		uploadedCount++;
		countText.setText("正在上传" + uploadedCount + "/" + picTotal + "张");
		// Posting happens once, on the last completion. For three pictures the label reads "1/3",
		// "2/3", "3/3", and only the third call posts.
		if (picTotal == uploadedCount) {
			StringBuffer sb = new StringBuffer();
			// Joins the addresses with commas and no trailing separator: ["a","b","c"] becomes
			// "a,b,c", and a single address stays "a".
			for (int i = 0; i < uploadedUrls.size(); i++) {
				if (i == uploadedUrls.size() - 1) {
					sb.append(uploadedUrls.get(i)).append("");
				} else {
					sb.append(uploadedUrls.get(i)).append(",");
				}
			}
			if (!uploadCancelled) {

				uploadDialog.dismiss();
				submitTopic(sb.toString());

			} else {
				// A cancelled batch posts nothing, and the count is reset so a later submit starts
				// from zero.
				uploadedCount = 0;
			}
			uploadedUrls.clear();
		}
	}

	final boolean checkInput() {
		// Besides validating, this stores the trimmed values in fields that submitTopic sends
		// later, so it must run before every post.
		content = contentEdit.getText().toString().trim();
		stuffCount = howMuchEdit.getText().toString().trim();
		phone = contactEdit.getText().toString().trim();
		price = priceEdit.getText().toString().trim();
		title = titleEdit.getText().toString().trim();
			// The checks run in order and only the first failing one is shown. True is returned
			// only when every check passes.
			if (title.equals("")) {
			ToastUtil.show("请用"+getResources().getString(R.string.babymaster_productdetail_hint));
		} else if (price.equals("")&&faceToFace.equals("0")) {
			ToastUtil.show("请输入价格或选择面议");
		} else if (phone.equals("")) {
			ToastUtil.show("请输入联系电话");
		} else if (stuffCount.equals("")) {
			ToastUtil.show("请输入物品数量");
		} else if (content.length() > 10000) {
			ToastUtil.show(getResources().getString(R.string.max_post_content));
		} else if(productTypeButton.getText().toString().equals(getResources().getString(R.string.productstype))){
			ToastUtil.show("请选择"+getResources().getString(R.string.productstype));
		}else if (picPaths.size()<=0) {
			ToastUtil.show("请上传相关宝贝图片");
		}
		else {
			return true;
		}
		return false;

	}
	
	final static String DEALTOPIC="/addDealTopic";
	/**
	 * picUrls is the comma-joined list built by onPicUploaded, and the other values come from the
	 * last checkInput call. The upload mask is hidden first, and the server's reply arrives in
	 * onRequstComplete.
	 */
	private void submitTopic(String picUrls) {
		uploadMask.setVisibility(View.INVISIBLE);
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", getUserId());
			jo.put("title", title);
			jo.put("content", content);
			jo.put("sessionId", getSessionId());
			jo.put("clientId", clientId);
			jo.put("type", type);
			jo.put("pics", picUrls);
			jo.put("isFaceToFace", faceToFace);
			jo.put("price", price);
			jo.put("stuffCount", stuffCount);
			jo.put("phone", phone);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostTask task = new JsonPostTask(jo, PublishBabyMasterActivity.this,
				PublishBabyMasterActivity.this);
		task.execute(DEALTOPIC);
	}

	@Override
	public void onBackPressed() {
		// Back always asks for confirmation instead of closing at once.
		confirmDiscard();
	}

	private void confirmDiscard() {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("你确定要放弃编辑吗?").setPositiveButton("确定", new BabyDiscardConfirmListener(this))
				.setNegativeButton("取消", new BabyDiscardCancelListener(this)).create();
		// The dialog is not cancelable, so one of the two buttons must be chosen.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Picture picker result: the full new selection arrives under "pic_paths". For
			// example, 3 paths at density 2 give a strip of 4 × 104 × 2 = 832 px and 4 columns,
			// the extra one holding the add slot.
			case 11:
				pickedPics = data.getExtras().getStringArrayList("pic_paths");
				picPaths = pickedPics;
				picCount = picPaths.size();
				// Six or more pictures hide the add slot.
				if (picCount >= 6) {
					picAdapter.setAddVisible(false);
				}
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int picWidth = (int) (dm.density * ((picPaths.size() + 1) * 104));
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(picWidth, LinearLayout.LayoutParams.FILL_PARENT);
				picGrid.setLayoutParams(param);
				picGrid.setNumColumns(picPaths.size() + 1);
				picAdapter.setData(picPaths);
				break;
		// Area picker result: the chosen Area's id replaces the one read from the user at start.
		case areaRequestCode:
			Bundle bundle=data.getExtras();
			Area area=(Area)bundle.getSerializable("area");
			bundle.getString("text");
			areaId=area.getAreaId();
			break;
			}
		}

	}

	public void onRequstComplete(String jsonStr){
		// The reply is parsed into BaseBean only for its result code and message.
		BaseBean bean=JsonUtil.fromJson(jsonStr, BaseBean.class);
		// Result code 100 means success. On a failure
		// the form stays open with what was entered, so the user can mend it and send again.
		if(bean.getResultCode()==100){
			ToastUtil.show(getString(R.string.publish_success));
			setResult(RESULT_OK);
			finish();
		}else{
			ToastUtil.show(bean.getResultInfo());
			return;
		}
		finish();
	}
	/**
	 * Nothing is done when the post task is cancelled.
	 */
	@Override
	public void onRequstCancelled() {
		
	}


	// 宝贝类型下拉列表
	static class BabyTypeViewCreatedListener implements SpinnerButton.ViewCreatedListener {
		private final PublishBabyMasterActivity activity;

		BabyTypeViewCreatedListener(PublishBabyMasterActivity activity) {
			this.activity = activity;
		}

		/**
		 * Fills the list with category names in the same order as dealTypes, so a row position
		 * indexes dealTypes directly.
		 */
		public void onViewCreated(View v) {
			activity.dealTypeList = (ListView) v.findViewById(R.id.spinner_lv);
			if (activity.dealTypes != null) {
				ArrayList<String> names = new ArrayList<String>();
				for (DealType dealType : activity.dealTypes) {
					names.add(dealType.getTypeName());
				}
				activity.dealTypeList.setAdapter(new DealTypeAdapter(activity, names));
			}
		}
	}

	// 选定宝贝类型
	static class BabyItemClickListener implements AdapterView.OnItemClickListener {
		private final PublishBabyMasterActivity activity;

		BabyItemClickListener(PublishBabyMasterActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position maps straight to dealTypes because the adapter was built from that same
			// list, in order.
			DealType dealType = activity.dealTypes.get(position);
			// The value goes into the request. The name replaces the placeholder text, and that
			// change is what checkInput looks for.
			activity.type = dealType.getTypeValue();
			activity.productTypeButton.setText(dealType.getTypeName());
			activity.productTypeButton.dismiss();
		}
	}

	// 删除一张已选图片，图片条随之缩短
	static class BabyPicListener implements PicGridAdapter.OnPicRemoveListener {
		private final PublishBabyMasterActivity activity;

		BabyPicListener(PublishBabyMasterActivity activity) {
			this.activity = activity;
		}

		public void onPicRemove(int position) {
			// Removes the picture by index from the live list the adapter shows, then recomputes
			// the count and the strip. Removing one of 6 leaves 5, brings the add slot back and
			// makes the strip 6 × 104 dp wide.
			activity.picPaths.remove(position);
			activity.picCount = activity.picPaths.size();
			if (activity.picCount < 6) {
				activity.picAdapter.setAddVisible(true);
			}
			float density = activity.getResources().getDisplayMetrics().density;
			activity.picGrid.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (density * ((activity.picCount + 1) * 104)), LinearLayout.LayoutParams.FILL_PARENT));
			activity.picGrid.setNumColumns(activity.picCount + 1);
			activity.picAdapter.setData(activity.picPaths);
		}
	}

	// 面议开关："1"为面议，此时可不填价格
	static class BabyFaceToFaceToggleListener implements SlipButton.OnChangedListener {
		private final PublishBabyMasterActivity activity;

		BabyFaceToFaceToggleListener(PublishBabyMasterActivity activity) {
			this.activity = activity;
		}

		public void OnChanged(boolean checkState) {
			// Only the string flag changes; checkInput and submitTopic read it later.
			activity.faceToFace = checkState ? "1" : "0";
		}
	}

	// 发布：检查输入后先上传图片，全部上传完再提交
	static class BabySubmitClickListener implements View.OnClickListener {
		private final PublishBabyMasterActivity activity;

		BabySubmitClickListener(PublishBabyMasterActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// The keyboard is closed first so it does not cover the toasts or the upload mask.
			activity.hideKeyboard();
			if (activity.checkInput()) {
				// Both are reset before each batch so that an earlier cancel or a partial count
				// does not carry over.
				activity.uploadCancelled = false;
				activity.uploadedCount = 0;
				activity.uploadPics();
			}
		}
	}

	// 用户服务协议
	static class BabyAgreementClickListener implements View.OnClickListener {
		private final PublishBabyMasterActivity activity;

		BabyAgreementClickListener(PublishBabyMasterActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// Opens the user agreement page in the app's web view screen.
			Intent intent = new Intent(activity, BaseWebviewActivity.class);
			intent.putExtra("url", "http://appserv.example/app/14000/gotoUserProtocol");
			activity.startActivity(intent);
		}
	}

	static class BabyDiscardConfirmListener implements DialogInterface.OnClickListener {
		private final PublishBabyMasterActivity activity;

		BabyDiscardConfirmListener(PublishBabyMasterActivity activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Confirming discards the form by closing the screen without setting a result.
			dialog.dismiss();
			activity.finish();
		}
	}

	static class BabyDiscardCancelListener extends DismissListener {
		BabyDiscardCancelListener(PublishBabyMasterActivity activity) {
		}
	}

	// 取消上传：停止所有上传任务，已上传的地址不再提交
	static class BabyUploadCancelListener implements DialogInterface.OnCancelListener {
		private final PublishBabyMasterActivity activity;
		private final ArrayList<UploadFileTask> tasks;

		BabyUploadCancelListener(PublishBabyMasterActivity activity, ArrayList<UploadFileTask> tasks) {
			this.activity = activity;
			this.tasks = tasks;
		}

		public void onCancel(DialogInterface dialog) {
			// The flag is set first so that a completion arriving afterwards does not post.
			activity.uploadCancelled = true;
			for (UploadFileTask task : tasks) {
				// cancel(true) asks each task to stop and may interrupt an upload in progress. The
				// list is emptied afterwards, along with the collected addresses and the count.
				task.cancel(true);
			}
			tasks.clear();
			activity.uploadedUrls.clear();
			activity.uploadedCount = 0;
			activity.uploadMask.setVisibility(View.INVISIBLE);
		}
	}

	// 一张图片上传完成
	static class BabyUploadCompleteListener implements UploadListener {
		private final PublishBabyMasterActivity activity;

		BabyUploadCompleteListener(PublishBabyMasterActivity activity) {
			this.activity = activity;
		}

		public void onUploadComplete(String result, String url) {
			// A null address means the upload failed. Cancelling the dialog runs
			// BabyUploadCancelListener, which ends the whole batch.
			if (url == null) {// 上传失败：与取消一样结束这一批
				activity.uploadDialog.cancel();
				return;
			}
			// The address is recorded before onPicUploaded counts it, so the join on the last
			// completion includes it.
			activity.uploadedUrls.add(url);
			activity.onPicUploaded();
		}
	}
}
