package com.hx.wwy.bean;

/**
 * @Description 测评结果实体类
 */
public class TestResultDto {

}
