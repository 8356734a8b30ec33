/*
 * Shows each Contact entry by its class name, using TextListAdapter's text rows.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.bean.Contact;

import java.util.List;

/**
 * 某年级的班级列表
 */
public class ClassListAdapter extends TextListAdapter<Contact> {

	public ClassListAdapter(List<Contact> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(Contact item) {
		return item.getClassesName();
	}
}
