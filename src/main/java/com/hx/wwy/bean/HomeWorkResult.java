package com.hx.wwy.bean;

/**
 * @Description 作业发布结果实体类
 */
public class HomeWorkResult extends BaseBean {

}
