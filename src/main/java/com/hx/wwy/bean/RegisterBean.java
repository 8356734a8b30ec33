/*
 * Registration response carrying the new user's id, session id and role code on top of BaseBean;
 * it mirrors the first three fields of LoginResult but holds no profile data.
 */
package com.hx.wwy.bean;

/**
 * @Description 注册结果实体类
 */
public class RegisterBean extends BaseBean {

	/**
	 * 用户ID
	 */
	private String userId;
	/**
	 * 会话ID
	 */
	private String sessionId;
	/**
	 * 角色代码
	 */
	private String roleCode;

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

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

}
