/*
 * Reply to an activity signup: BaseBean's result code and info, plus the user id and session id
 * returned with it.
 */
package com.hx.wwy.bean;

/**
 * @Description 活动报名结果实体类
 */
public class ActiveApplyResult extends BaseBean {

	/**
	 * 用户ID
	 */
	private String userId;
	/**
	 * 会话ID
	 */
	private String sessionId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
