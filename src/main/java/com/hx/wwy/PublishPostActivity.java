/*
 * Lets the user compose a forum post or question from a title, a body and up to six pictures, then
 * publishes it. Pictures come back from SelectImageActivity through onActivityResult into
 * alreadyChoosePic, and the grid adapter redraws from that list. On submit, isCheckInput validates
 * the fields. With no pictures the text is posted at once. Otherwise each picture gets its own
 * ImageUploadAsyncTask, uploadSuccess counts the finished ones, joins their results with commas
 * and posts them with the text. The server reply reaches onRequstComplete, which shows a toast and
 * closes the screen.
 */
package com.hx.wwy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.wwy.adapter.PublishPicAdapter;
import com.hx.wwy.asynctask.HttpForPublishAsyncTask;
import com.hx.wwy.asynctask.ImageUploadAsyncTask;
import com.hx.wwy.bean.TopicList;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.listener.ImageUploadAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;
import com.hx.wwy.widget.MeasureGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishPostActivity extends BaseActivity implements View.OnClickListener, HttpRequestAsyncTaskListener {
    /**
     * Paths of the attached pictures. After a pick it is the very list the picker returned, shared
     * with toUploadImageList, so deletions through the adapter change both. The picker intent, the
     * adapter and the upload loop all read it.
     */
    private ArrayList<String> alreadyChoosePic = new ArrayList<String>();
    private MeasureGridView post_gv;
    private EditText publish_post_title;
    private EditText publish_post_content;
    private PublishPicAdapter publishPicAdapter;
    private ArrayList<String> toUploadImageList;
    private TextView count_file;
    private RelativeLayout upload_img_mask;
    private ProgressDialog pd;

    private String postContent;
    private String postTitle;
    private boolean isCancelled;
    /**
     * Set to the picture count when an upload batch starts; uploadSuccess compares uploadCount
     * against it to detect the last completion.
     */
    private int picFileCount;// 待上传的图片个数
    /**
     * Kept in step with alreadyChoosePic so the add tile can be hidden at PICCOUNTMAX and shown
     * again below it.
     */
    private int imageNum = 0;// 发布帖子选择图片个数
    private String publishType;
    /**
     * Completed uploads in the current batch; reset to 0 on cancel and after a cancelled batch
     * finishes.
     */
    private int uploadCount = 0;
    /**
     * Entries are added in the order the upload callbacks arrive, not in the order of
     * alreadyChoosePic.
     */
    private ArrayList<String> uploadResult = new ArrayList<String>();// 上传图片到服务器返回结果
    /**
     * Limits applied by isCheckInput (title and body length) and by the add-tile logic (picture
     * count).
     */
    private static final int TITLELENGTH = 30;
    private static final int CONTENTLENGTH = 10000;
    private static final int PICCOUNTMAX = 6;

    /**
     * Selectors for submitPostWithPicText: only PUBLISHWITHPIC adds the "pics" field.
     */
    private static final int PUBLISHWITHTEXT = 11;
    private static final int PUBLISHWITHPIC = 22;
    private static final int UPLOAD_SUCCESS = 1;

    /**
     * PUBLISHPOST is handed to HttpForPublishAsyncTask.execute; UPLOADPIC is appended to the
     * upload host for each picture task.
     */
    private static final String PUBLISHPOST = "/addTopicText";
    private static final String UPLOADPIC = "/uploadFile";
    /**
     * Request code for the picture picker, matched in onActivityResult.
     */
    private static final int PUBLISHPOSTREQ = 11;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the selection as it was. Otherwise "pic_paths" replaces it; for
        // example, 6 returned paths give imageNum 6, which is not below 6, so the add tile is
        // hidden.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
            case PUBLISHPOSTREQ:
                toUploadImageList = data.getExtras().getStringArrayList("pic_paths");
                alreadyChoosePic = toUploadImageList;
                imageNum = alreadyChoosePic.size();
                if (imageNum >= PICCOUNTMAX) {
                    publishPicAdapter.setAddImgVisibile(false);
                }
                publishPicAdapter.setNoticeData(alreadyChoosePic);
                break;

            }
        }
    }

    /**
     * The adapter starts from an empty list and is filled later by setNoticeData; the listener
     * routes grid taps back into this activity.
     */
    public void initData() {
        ArrayList<String> strings = new ArrayList<String>();
        publishPicAdapter = new PublishPicAdapter(this, strings);
        post_gv.setAdapter(publishPicAdapter);
        publishPicAdapter.setListener(chooseActivityListener);
    }

    public PublishPicAdapter.toChooseActivityListener chooseActivityListener = new PublishPicAdapter.toChooseActivityListener() {

        @Override
        public void onItemClickListener(int position) {
            // Opens the viewer at the tapped index only once the picker has returned at least one
            // path.
            if (toUploadImageList.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("clickPosition", position);
                bundle.putStringArrayList("url_array", alreadyChoosePic);
                newActivity(ImageViewerActivity.class, bundle);
            }
        }

        @Override
        public void onClickListener(ImageView iv) {
            // 点击选择图片
            Intent intent = new Intent(PublishPostActivity.this, SelectImageActivity.class);
            intent.putExtra("imageNum", 0);
            intent.putStringArrayListExtra("choosePic", alreadyChoosePic);
            startActivityForResult(intent, PUBLISHPOSTREQ);
        }

        @Override
        public void onDeleteListener(int position) {
            // Example: with 6 pictures, deleting one drops imageNum to 5, which is below 6, so the
            // add tile reappears.
            alreadyChoosePic.remove(position);
            imageNum--;
            if (imageNum < PICCOUNTMAX) {
                publishPicAdapter.setAddImgVisibile(true);
            }
            publishPicAdapter.setNoticeData(alreadyChoosePic);

        }
    };

    /**
     * With caseNum PUBLISHWITHPIC (22), "pics" is added with the joined upload results. Any other
     * value (callers pass PUBLISHWITHTEXT) sends only the text fields. A JSONException is only logged, and the
     * request still goes out with the fields put so far.
     */
    protected void submitPostWithPicText(StringBuffer imageUri, int caseNum) {
        // Hides the upload mask for both paths: the direct text post and the end of an upload
        // batch.
        upload_img_mask.setVisibility(View.INVISIBLE);
        JSONObject json = new JSONObject();
        try {
            json.put("userId", getUserId());
            json.put("sessionId", getSessionId());
            switch (caseNum) {
            case PUBLISHWITHPIC:
                json.put("pics", imageUri);
                break;
            }
            json.put("topicType", publishType);
            // "type" is read from the launching intent's extras, separately from publishType,
            // which is sent as "topicType".
            json.put("type", getIntent().getExtras().getString("type"));
            json.put("clientId", deviceId);
            json.put("content", postContent);
            json.put("topic", postTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This activity is the listener, so the server reply arrives in onRequstComplete.
        new HttpForPublishAsyncTask(json, this, this).execute(PUBLISHPOST);
    }

    @Override
    public void initView() {
        super.initView();
        // "2" titles the screen 提问 (question); any other value titles it 发帖 (post).
        publishType = getIntent().getExtras().getString("publishType");
        post_gv = (MeasureGridView) findViewById(R.id.post_lv);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(publishType.equals("2") ? "提问" : "发帖");
        publish_post_content = (EditText) findViewById(R.id.publish_post_content);
        publish_post_title = (EditText) findViewById(R.id.publish_post_title);
        count_file = (TextView) findViewById(R.id.count_file);
        upload_img_mask = (RelativeLayout) findViewById(R.id.upload_img_mask);
        // The shared title-bar button is shown, relabelled 发布 and routed to this activity's
        // onClick.
        Button identification_submit = (Button) findViewById(R.id.identification_submit);
        identification_submit.setVisibility(View.VISIBLE);
        identification_submit.setText("发布");
        identification_submit.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_post_activity);
        // initView must run first, because initData attaches the adapter to post_gv, which
        // initView looks up.
        initView();
        initData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        // The title arrow hides the keyboard and asks for confirmation, the same as the back key.
        title_arrow_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                showDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.identification_submit:
            hideKeyBoard();
            if (isCheckInput()) {
                // With no pictures the text goes straight out with a null imageUri. Otherwise
                // isCancelled is cleared so that a completed batch is allowed to submit.
                if (alreadyChoosePic.size() == 0) {
                    submitPostWithPicText(null, PUBLISHWITHTEXT);
                } else {
                    isCancelled = false;
                    uploadImage();
                }
            }
            break;
        }
    }

    private void hideKeyBoard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view or window token there is no keyboard to hide, and the call is
        // skipped.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 上传图片到服务器
     */
    private void uploadImage() {

        if (alreadyChoosePic.size() > 0) {
            upload_img_mask.setVisibility(View.VISIBLE);
            count_file.setText("正在上传...");

            // Holds this batch's tasks so the cancel listener can stop each one.
            final ArrayList<ImageUploadAsyncTask> list = new ArrayList<ImageUploadAsyncTask>();
            picFileCount = alreadyChoosePic.size();
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            // Neither the back key nor an outside touch closes this dialog.
            pd.setCancelable(false);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Marks the batch cancelled so uploadSuccess will not submit, stops any task
                    // still running, and resets the counters so a later attempt starts from zero.
                    isCancelled = true;
                    for (int i = 0; i < list.size(); i++) {
                        if (!list.get(i).isCancelled()) {
                            list.get(i).cancel(true);
                        }
                    }
                    list.clear();
                    uploadResult.clear();
                    uploadCount = 0;
                }
            });
            pd.show();
            // Set after show() so the custom layout replaces the content the progress dialog
            // builds when it is first shown.
            pd.setContentView(R.layout.progress_bar);
            pd.getWindow().setGravity(Gravity.CENTER);
            pd.getWindow().setBackgroundDrawableResource(R.color.transparent);

            Log.i("alreadyChoosePic", alreadyChoosePic.size() + "");

            uploadResult.clear();
            // All tasks start at once, one per picture. Each map carries the session fields, one
            // path under "files" and "forum" as busiCode.
            for (int i = 0; i < alreadyChoosePic.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userId", getUserId());
                map.put("clientId", deviceId);
                map.put("sessionId", getSessionId());
                map.put("files", alreadyChoosePic.get(i));
                map.put("busiCode", "forum");
                ImageUploadAsyncTask uploadTask = new ImageUploadAsyncTask(PublishPostActivity.this,
                        map, new ImageUploadAsyncTaskListener() {
                            @Override
                            public void onImageUploadComplete(String result) {
                                Log.i("a", result.toString());
                                // Drops two characters from each end of the raw result; a
                                // 10-character result keeps characters 2 to 7. The result must
                                // have at least four characters, or substring throws.
                                String buffer = result.substring(2, result.length() - 2);
                                Log.i("buffer", buffer);
                                uploadResult.add(buffer);
                                uploadSuccess();
                            }

                            @Override
                            public void onImageUploadCancelled() {
                                // A cancelled task closes the dialog and mask and resets the
                                // counters, but it does not set isCancelled.
                                pd.dismiss();
                                upload_img_mask.setVisibility(View.INVISIBLE);
                                uploadCount = 0;
                                uploadResult.clear();
                            }
                        });
                list.add(uploadTask);
                uploadTask.execute("http://upload.example" + UPLOADPIC);
            }
        }
    }

    /**
     * Example: with three pictures, the third call makes uploadCount 3, which equals picFileCount,
     * and results a, b, c are joined to "a,b,c".
     */
    private void uploadSuccess() {
        uploadCount++;
        count_file.setText("正在上传" + uploadCount + "/" + picFileCount + "张");
        if (picFileCount == uploadCount) {
            StringBuffer uploadBuffer = new StringBuffer();
            for (int i = 0; i < uploadResult.size(); i++) {
                // The last entry gets no trailing comma.
                if (i == uploadResult.size() - 1) {
                    uploadBuffer.append(uploadResult.get(i)).append("");
                } else {
                    uploadBuffer.append(uploadResult.get(i)).append(",");
                }
            }
            // A batch cancelled through the dialog submits nothing; only the counter is reset.
            if (!isCancelled) {
                pd.dismiss();
                submitPostWithPicText(uploadBuffer, PUBLISHWITHPIC);
            } else {
                uploadCount = 0;
            }
            // Cleared either way, so the next batch starts with no leftover results.
            uploadResult.clear();
        }
    }

    /**
     * Checks stop at the first failure, in this order: title over 30 characters, empty title, body
     * over 10000, then an empty body only when there are no pictures. An empty body with two
     * pictures passes. Also stores postTitle and postContent for submitPostWithPicText.
     */
    private boolean isCheckInput() {
        boolean isOk = false;
        postContent = publish_post_content.getText().toString();
        postTitle = publish_post_title.getText().toString();

        if (postTitle.length() > TITLELENGTH) {
            DataUtil.getToast(getResources().getString(R.string.max_post_title));
        } else if (TextUtils.isEmpty(postTitle)) {
            DataUtil.getToast(getResources().getString(R.string.empty_post_title));
        } else if (postContent.length() > CONTENTLENGTH) {
            DataUtil.getToast(getResources().getString(R.string.max_post_content));
        } else if (TextUtils.isEmpty(postContent) && alreadyChoosePic.size() <= 0) {
            DataUtil.getToast(getResources().getString(R.string.empty_post_content));
        } else {
            isOk = true;
        }
        return isOk;
    }

    @Override
    public void onBackPressed() {
        // The back key never closes the screen directly; it goes through the confirmation dialog.
        showDialog();
    }

    private void showDialog() {
        // The dialog cannot be dismissed by back, so the user must choose: 确定 finishes the
        // activity and 取消 keeps editing.
        Dialog dialog = new android.app.AlertDialog.Builder(PublishPostActivity.this).setTitle("提示")
                .setMessage("你确定要放弃编辑吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onRequstComplete(String result) {
        Log.i("PublishPost", result);
        TopicList topicList = JsonUtils.fromJson(result, TopicList.class);
        // 100 is the success code. Only success sets RESULT_OK; in every case finish() below
        // closes the screen, so a failed publish also leaves it.
        if (topicList.getResultCode() == 100) {
            // 发布图文帖成功
            DataUtil.getToast(getString(R.string.publish_success));
            if (publishType.equals("2")) {
                setResult(RESULT_OK);
                finish();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // 发布图文帖失败
            DataUtil.getToast(getString(R.string.publish_error));
        }
        finish();
    }

    /**
     * A cancelled publish request is ignored.
     */
    @Override
    public void onRequstCancelled() {

    }

}
