/*
 * Behaves exactly like SchoolListAdapter: every row shows the school name through the inherited
 * getText.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.bean.School;

import java.util.List;

/**
 * 学校列表，与SchoolListAdapter相同
 */
public class SchoolAdapter extends SchoolListAdapter {

	public SchoolAdapter(List<School> list, Context context) {
		super(list, context);
	}
}
