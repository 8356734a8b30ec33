/*
 * Baby-market items drawn entirely by EducationAdapter. Only the constructor passes its arguments
 * through.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.bean.TopicList;

import java.util.List;

/**
 * 宝贝集市的宝贝列表，行的样式与EducationAdapter相同
 */
public class TopicAdapter2 extends EducationAdapter {

	public TopicAdapter2(Context context, List<TopicList> topics) {
		super(context, topics);
	}
}
