/*
 * Shows a contact passed in the intent and opens a single chat with them on request.
 */
package com.hx.wwy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.wwy.bean.ContactList;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 联系人详情：头像、姓名和手机号，“发消息”打开与该联系人的单聊
 */
public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView photoIv;
	private TextView nameTv;
	private TextView phoneTv;
	private Button chatBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail_activity);
		initView();
		initData();
		initEvents();
	}

	@Override
	protected void initView() {
		super.initView();
		photoIv = (ImageView) findViewById(R.id.contact_detail_photo_iv);
		nameTv = (TextView) findViewById(R.id.contact_detail_name_tv);
		phoneTv = (TextView) findViewById(R.id.contact_detail_phone_tv);
		chatBtn = (Button) findViewById(R.id.contact_detail_chat_btn);
	}

	private void initData() {
		title_tv.setText("详细资料");
		// The "contactList" extra is required here; the same extras are later handed to
		// ChatActivity unchanged.
		ContactList contact = (ContactList) getIntent().getSerializableExtra("contactList");
		nameTv.setText(contact.getUserName());
		phoneTv.setText(contact.getPhone());
		// The photo is loaded with the inherited mOptions display settings.
		ImageLoader.getInstance().displayImage(contact.getPhoto(), photoIv, mOptions);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		chatBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.contact_detail_chat_btn) {
			// 联系人列表传来的单聊参数（chatType、contactList）原样交给聊天页
			newActivity(ChatActivity.class, getIntent().getExtras());
		}
	}
}
