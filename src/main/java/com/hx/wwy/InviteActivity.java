/*
 * Invite-a-friend screen. It loads the user's invite link and past invites from /getInviteList,
 * lets the user copy the link to the clipboard, and fetches share content from /getShare to open a
 * ShareSDK OnekeyShare dialog. Both requests go through HttpPostRequestAsyncTask with this
 * activity as listener. The action field inherited from BaseActivity records which request was
 * sent last, so onRequstComplete knows whether to parse an InviteResult or a ShareResult. An empty
 * invite list inflates a ViewStub placeholder that shows the server's points text.
 */
package com.hx.wwy;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.hx.wwy.adapter.InviteRecordAdapter;
import com.hx.wwy.asynctask.HttpPostRequestAsyncTask;
import com.hx.wwy.bean.InviteRecordBean;
import com.hx.wwy.bean.InviteResult;
import com.hx.wwy.bean.ShareResult;
import com.hx.wwy.listener.HttpRequestAsyncTaskListener;
import com.hx.wwy.util.DataUtil;
import com.hx.wwy.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友
 *
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener, HttpRequestAsyncTaskListener {
    private ArrayList<InviteRecordBean> mlistData;
    private ListView mListView;
    private Button mBtnCopy;
    private Button mBtnInvite;
    private TextView mInviteURL;
    /**
     * Inflated placeholder for the no-invites case; it stays null until showNodata first inflates
     * the stub.
     */
    private View NodataView;

    private final String GET_INVITE_DATA = "/getInviteList";
    private final String GET_INVITE_URL = "/getShare";
    /**
     * Values for the inherited action field that tell the two responses apart.
     */
    private final int GETINVITE_ACTION = 11;
    private final int GETURL_ACTION = 21;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invite_layout);
        initView();
        initEvents();
        // initData runs last, after the click listeners are attached, and starts the invite list
        // request.
        initData();
    }

    /** 显示没有数据的界面  
     * @param points 成功邀请用户获得的积分
     */
    private void showNodata(String points){

       // A ViewStub can be inflated only once, so later calls just make the existing view visible.
       // The points text is therefore set only on the first call.
       if(NodataView!=null)
       {
           NodataView.setVisibility(View.VISIBLE);
       }else{
           ViewStub stub = (ViewStub)findViewById(R.id.no_invite_layout);
           NodataView = stub.inflate();
           TextView tv_noinvitedata2 = (TextView)NodataView.findViewById(R.id.tv_noinvitedata2);
               tv_noinvitedata2.setText(points);
       }
   }

    /** 显示正常页面  */
    private void showNormal(){

        // Does nothing if the placeholder was never inflated.
        if(NodataView!=null)
        {
            NodataView.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void initView() {
        super.initView();

        mListView = (ListView)findViewById(R.id.id_lst_invite);

        mInviteURL = (TextView) findViewById(R.id.id_tv_inviteURL);

        mBtnCopy = (Button) findViewById(R.id.id_btn_copy);
        mBtnInvite = (Button) findViewById(R.id.id_btn_invite);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        title_tv.setText("邀请好友");
        getData();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mBtnCopy.setOnClickListener(this);
        mBtnInvite.setOnClickListener(this);
    }



    /**
     *  获取数据
     */
    private void getData(){
        JSONObject json = new JSONObject();
        try {
            json.put("userId", getUserId());
            json.put("clientId", deviceId);
            json.put("sessionId", getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // action has to be set before execute so the response is parsed as an InviteResult.
        action = GETINVITE_ACTION;
        new HttpPostRequestAsyncTask(json, InviteActivity.this, InviteActivity.this).execute(GET_INVITE_DATA);

    }

    /**
     * 获取分享的URL
     */
    private void getURLData(){
        JSONObject json = new JSONObject();
        try {
            json.put("userId", getUserId());
            json.put("clientId", deviceId);
            json.put("sessionId", getSessionId());
            // The body differs from getData's only by this type field.
            json.put("type", "invite");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        action = GETURL_ACTION;
        new HttpPostRequestAsyncTask(json, InviteActivity.this, InviteActivity.this).execute(GET_INVITE_URL);

    }


    @Override
    public void onRequstComplete(String result) {
        switch (action){
            case GETINVITE_ACTION:
                InviteResult inviteResult = JsonUtils.fromJson(result, InviteResult.class);
                // Only code 100 is processed; any other code toasts the server's resultInfo and
                // leaves the screen as it was.
                if(inviteResult.getResultCode() == 100){
                    Log.d("testPh", inviteResult.getInviteLink());
                    // The link is shown even when the list is empty, so copying works in either
                    // case.
                    mInviteURL.setText(inviteResult.getInviteLink());
                    mlistData = inviteResult.getInviteList();
                    if(mlistData != null && mlistData.size() > 0){

                        InviteRecordAdapter adapter = new InviteRecordAdapter(InviteActivity.this, mlistData);
                        mListView.setAdapter(adapter);
                    }else{
                        // With no invites, the placeholder shows the points string from the
                        // response, and the ListView gets no adapter.
                        showNodata(inviteResult.getPoints());
                    }
                }else{
                    DataUtil.getToast(inviteResult.getResultInfo());
                }
                break;
            case GETURL_ACTION:
                ShareResult ret = JsonUtils.fromJson(result, ShareResult.class);
                // A failed share request ends with no toast.
                if(ret.getResultCode()==100){
                    Log.d("testPh", "i will showahre");
                    showShare(ret);
                }
                break;
        }

    }




    /**
     * 第三方分享
     */
    private void showShare(ShareResult ret){
        Log.d("testPh", "i had showahre");
        // The SDK is initialised on each share, before the dialog is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
                oks.setTitle(ret.getTitle());
        // The same URL serves as both the title link and the shared link.
        oks.setTitleUrl(ret.getUrl());
        oks.setUrl(ret.getUrl());
        oks.setText(ret.getText());
        oks.setImageUrl(ret.getImageUrl());
        oks.show(this);
    }


    /**
     * Cancelled requests are ignored here, whereas IntegralActivity closes on cancel.
     */
    @Override
    public void onRequstCancelled() {

    }

    /**
     * ClipboardManager from android.content and ClipData were added in API 11, hence the NewApi
     * suppression.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_btn_invite:
                Log.d("testPh", "click invite");
                getURLData();
                break;
            case R.id.id_btn_copy:
                Log.d("testPh", "click copy");
                ClipboardManager clipboardManager=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the link text currently displayed, with no label.
                ClipData clipData = ClipData.newPlainText(null, mInviteURL.getText());
                clipboardManager.setPrimaryClip(clipData);
                DataUtil.getToast("分享链接已复制到剪贴板！ ");
                break;
        }
    }

}
