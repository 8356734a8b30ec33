/*
 * Student picker on TextListAdapter whose row text joins the student's name with the grade and
 * class.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.bean.StudentResult;

import java.util.List;

/**
 * 学生列表
 */
public class StudentListAdapter extends TextListAdapter<StudentResult> {

	public StudentListAdapter(List<StudentResult> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(StudentResult item) {
		// Null grade or class counts as empty. With both missing only the name shows. Otherwise
		// two spaces separate them, so "S", "G1" and "C2" give "S  G1C2".
		String classes = (item.getGradeName() == null ? "" : item.getGradeName())
				+ (item.getClassesName() == null ? "" : item.getClassesName());
		return classes.length() == 0 ? item.getStudentName() : item.getStudentName() + "  " + classes;
	}
}
