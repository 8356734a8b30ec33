/*
 * Root of the reply beans: every reply carries an int resultCode and a resultInfo message. Being
 * Serializable lets subclasses be put into Intent extras.
 */
package com.hx.wwy.bean;

import java.io.Serializable;

/**
 * @Description 服务器返回结果的基类，每个返回都带有 resultCode 和 resultInfo（100 为成功）
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 返回码
	 */
	private int resultCode;
	/**
	 * 返回信息
	 */
	private String resultInfo;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}

}
