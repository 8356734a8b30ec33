/*
 * Serializable wrapper for one homework resource address, with the serial version fixed at 1 so
 * stored forms stay compatible.
 */
package com.hx.wwy.bean;

import java.io.Serializable;

/**
 * @Description 作业资源实体类
 */
public class ResourceForApp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 资源地址
	 */
	private String resourceUrl;

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

}
