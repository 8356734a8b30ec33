package com.hx.wwy.bean;

import java.io.Serializable;

/**
 * @Description 话题分类实体类
 */
public class DealType implements Serializable {

	private static final long serialVersionUID = 1L;

}
