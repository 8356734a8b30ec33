package com.hx.wwy.bean;

/**
 * @Description 活动回顾实体类
 */
public class ReviewList {

}
