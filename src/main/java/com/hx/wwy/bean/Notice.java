package com.hx.wwy.bean;

/**
 * @Description 发布通知结果实体类
 */
public class Notice extends BaseBean {

}
