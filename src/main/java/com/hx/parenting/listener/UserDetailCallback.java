/*
 * On a reply with result code 100, copies the user's name and photo into the application-wide
 * CCApplication state; other codes and cancellations change nothing.
 */
package com.hx.parenting.listener;

import com.hx.wwy.CCApplication;
import com.hx.wwy.bean.UserDetailResult;
import com.hx.wwy.util.JsonUtil;

/**
 * 群组变化后重新取到的用户详情，更新登录用户的姓名和头像
 */
public class UserDetailCallback implements RequestListener {

	public UserDetailCallback(MyGroupChangeListener listener) {
	}

	@Override
	public void onRequstComplete(String result) {
		UserDetailResult detail = JsonUtil.fromJson(result, UserDetailResult.class);
		if (detail.getResultCode() == 100) {
			CCApplication.getInstance().setNameByIdentification(detail.getName());
			CCApplication.getInstance().setUserIcon(detail.getPhoto());
		}
	}

	@Override
	public void onRequstCancelled() {
	}
}
