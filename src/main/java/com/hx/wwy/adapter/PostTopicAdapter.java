/*
 * Forum category posts drawn entirely by EducationAdapter. This subclass only passes the context
 * and topic list through.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.bean.TopicList;

import java.util.List;

/**
 * 论坛分类的帖子列表，行的样式与EducationAdapter相同
 */
public class PostTopicAdapter extends EducationAdapter {

	public PostTopicAdapter(Context context, List<TopicList> topics) {
		super(context, topics);
	}
}
