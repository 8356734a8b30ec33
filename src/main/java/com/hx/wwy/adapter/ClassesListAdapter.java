/*
 * Labels each class with the grade and class names joined. For example, "Grade 1" and "Class 3"
 * give "Grade 1Class 3", and without a grade name only the class name shows.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.bean.ClassesResult;

import java.util.List;

/**
 * 班主任所带班级列表（年级+班级）
 */
public class ClassesListAdapter extends TextListAdapter<ClassesResult> {

	public ClassesListAdapter(List<ClassesResult> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(ClassesResult item) {
		return item.getGradeName() == null ? item.getClassesName() : item.getGradeName() + item.getClassesName();
	}
}
