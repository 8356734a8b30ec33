/*
 * Same class drop-down as NoticeClassAdapter, with a separate name for use in the contacts title
 * bar.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.bean.ClassesResult;

import java.util.List;

/**
 * 通讯录标题栏下拉的班级列表，与通知页的班级下拉（NoticeClassAdapter）同一套实现
 */
public class ContactSpinnerPopAdapter extends NoticeClassAdapter {

	public ContactSpinnerPopAdapter(Context context, List<ClassesResult> classList) {
		super(context, classList);
	}
}
