/*
 * Reuses MineChildAdapter's binding with personal_info_gv_item, which must carry the same icon,
 * name and class view ids.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import com.hx.wwy.R;
import com.hx.wwy.bean.StudentResult;

import java.util.List;

/**
 * 个人资料页的孩子网格：头像、姓名与班级，点击换孩子的头像
 */
public class PersonalInfoGvAdapter extends MineChildAdapter {

	public PersonalInfoGvAdapter(Context context, List<StudentResult> children) {
		super(context, children, R.layout.personal_info_gv_item);
	}
}
