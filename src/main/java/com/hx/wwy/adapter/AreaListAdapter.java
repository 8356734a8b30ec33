/*
 * Lists Area items by name and implements SectionIndexer over their header values, so a
 * fast-scroll index can jump between letter groups.
 */
package com.hx.wwy.adapter;

import android.content.Context;

import android.widget.SectionIndexer;

import com.hx.wwy.bean.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区列表；按拼音首字母排好的列表以首字母分节，供索引栏跳转
 */
public class AreaListAdapter extends TextListAdapter<Area> implements SectionIndexer {

	public AreaListAdapter(List<Area> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(Area item) {
		return item.getAreaName();
	}

	@Override
	public Object[] getSections() {
		// Sections are the distinct non-null headers in list order, rebuilt on every call. For
		// example, headers A, A, B, null, C give [A, B, C].
		ArrayList<String> sections = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			String header = getItem(i).getHeader();
			if (header != null && !sections.contains(header)) {
				sections.add(header);
			}
		}
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		Object[] sections = getSections();
		// An out-of-range section maps to the top of the list.
		if (section < 0 || section >= sections.length) {
			return 0;
		}
		for (int i = 0; i < getCount(); i++) {
			if (sections[section].equals(getItem(i).getHeader())) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		String header = getItem(position).getHeader();
		Object[] sections = getSections();
		for (int i = 0; i < sections.length; i++) {
			// A row whose header is null or not among the sections falls back to section 0.
			if (sections[i].equals(header)) {
				return i;
			}
		}
		return 0;
	}
}
