/*
 * Response to a photo change, adding the new photo address to BaseBean's fields.
 */
package com.hx.wwy.bean;

/**
 * @Description 修改头像结果实体类
 */
public class ModifyPhotoResult extends BaseBean {

	/**
	 * 头像地址
	 */
	private String photo;

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

}
