/*
 * Shows the registration red-envelope dialog; tapping its button closes it and posts the reward
 * points with the stored session to the server. A reply with result code 100 opens RedDialog with
 * the same points and role, and any other reply shows the server's message as a toast. Only the
 * four-argument constructor sets the context, points and role that this flow needs.
 */
package com.hx.wwy.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.hx.wwy.CCApplication;
import com.hx.wwy.R;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.wwy.bean.BaseBean;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.SessionStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开红包对话框
 */
public class OpenRedDialog extends AlertDialog implements android.view.View.OnClickListener,RequestListener {

	private String rewardPoints;
	private String roleCode;
	private Context context;
	private final String GETREGISTERPOINTS = "/getRegisterPoints";
	
	public OpenRedDialog(Context context) {
		super(context);
	}

    public OpenRedDialog(Context context,int theme,String rewardPoints,String roleCode) {  
        super(context, theme);
        this.rewardPoints=rewardPoints;
        this.context=context;
        this.roleCode=roleCode;
    }  
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registersuccess);
		Button open_red = (Button) findViewById(R.id.openred_btn);
		open_red.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the request starts, so the follow-up dialog or toast
		// appears once it is gone.
		dismiss();
		getRegisterPoints(rewardPoints);
	}
	
	/**
	 * 注册成员领取红包
	 */
	private void getRegisterPoints(String rewardPoints) {
		// The body holds the stored user and session ids, the client id and the points to claim;
		// if putting a field throws, the fields set so far are still sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId",
					SessionStore.getInstance(context).getString("userId"));
			jsonObject.put("sessionId",
					SessionStore.getInstance(context).getString("sessionId"));
			jsonObject.put("clientId", CCApplication.getInstance().getClientId());
			jsonObject.put("points", rewardPoints);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostTask jsonPostTask = new JsonPostTask(jsonObject, OpenRedDialog.this,
				context);
		jsonPostTask.execute(GETREGISTERPOINTS);
	}

	@Override
	public void onRequstComplete(String result) {
		BaseBean openRedBean = JsonUtil.parse(result, BaseBean.class);
		// Only result code 100 counts as success; the new RedDialog is made non-cancelable, so the
		// back key cannot close it.
		if (openRedBean.getResultCode() == 100) {
			RedDialog redDialog = new RedDialog(context,
					R.style.MyDialogStyleBottom, rewardPoints,roleCode);
			redDialog.setCancelable(false);
			redDialog.show();
		} else {
			ToastUtil.show(openRedBean.getResultInfo());
		}
	}

	@Override
	public void onRequstCancelled() {

	}
}
