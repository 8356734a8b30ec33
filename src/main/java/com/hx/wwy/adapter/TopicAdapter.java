/*
 * Parent-school topics drawn entirely by EducationAdapter. Only the constructor passes its
 * arguments through.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.bean.TopicList;

import java.util.List;

/**
 * 家长学堂的话题列表，行的样式与EducationAdapter相同
 */
public class TopicAdapter extends EducationAdapter {

	public TopicAdapter(Context context, List<TopicList> topics) {
		super(context, topics);
	}
}
