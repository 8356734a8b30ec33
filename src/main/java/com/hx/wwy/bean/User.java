package com.hx.wwy.bean;

/**
 * @Description 陌生人用户实体类
 */
public class User {

}
