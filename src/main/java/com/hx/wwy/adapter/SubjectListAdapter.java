/*
 * Gives TextListAdapter each SubjectResult's subject name as that item's text, and passes the list
 * and context unchanged to its constructor.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.bean.SubjectResult;

import java.util.List;

/**
 * 科目列表
 */
public class SubjectListAdapter extends TextListAdapter<SubjectResult> {

	public SubjectListAdapter(List<SubjectResult> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(SubjectResult item) {
		return item.getSubjectName();
	}
}
