/*
 * Contact list: each row shows a group or a member with a name and an avatar. A letter header
 * appears above the first row of each run of equal header values. The adapter also acts as a
 * SectionIndexer built from the distinct headers in list order, so an index bar can map a letter
 * to its first row and a row back to its letter. Headers are compared only with the row before, so
 * the list must already be sorted by header for each letter to appear once.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.bean.Contact;
import com.hx.wwy.bean.ContactList;
import com.hx.wwy.widget.Sidebar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表：群组一行在前，成员按拼音首字母排好；每组首字母只在该组第一行显示。
 * 作为SectionIndexer把首字母交给Sidebar，点字母跳到该组第一行。
 */
public class ContactAdapter extends ArrayAdapter<ContactList> implements SectionIndexer {

	/**
	 * Row layout supplied by the caller and inflated for each new row.
	 */
	private final int resource;

	private final LayoutInflater inflater;

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.defaulticon).showImageOnFail(R.drawable.defaulticon)
			.showImageOnLoading(R.drawable.defaulticon).cacheInMemory(true).cacheOnDisc(true).build();

	/**
	 * @param sidebar 显示首字母的索引条，列表由调用方交给它
	 * @param contact 列表所属的班组
	 */
	public ContactAdapter(Context context, int resource, List<ContactList> objects, Sidebar sidebar,
			Contact contact) {
		super(context, resource, objects);
		this.resource = resource;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		ContactList item = getItem(position);
		TextView header = (TextView) convertView.findViewById(R.id.contact_header_tv);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.contact_avatar_iv);
		TextView name = (TextView) convertView.findViewById(R.id.contact_name_tv);
		String letter = item.getHeader();
		// Row 0 always shows its header, and later rows show one only when it differs from the
		// previous row's. Headers A, A, B therefore appear on rows 0 and 2, and a null header
		// after row 0 stays hidden.
		if (position == 0 || letter != null && !letter.equals(getItem(position - 1).getHeader())) {
			header.setVisibility(View.VISIBLE);
			header.setText(letter);
		} else {
			header.setVisibility(View.GONE);
		}
		if (item.getIsGroup()) {
			name.setText(item.getGroupName());
			// Group rows use the fixed default icon rather than a loaded photo.
			avatar.setImageResource(R.drawable.defaulticon);
		} else {
			name.setText(item.getUserName());
			ImageLoader.getInstance().displayImage(item.getPhoto(), avatar, options);
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		List<String> sections = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			String letter = getItem(i).getHeader();
			if (!sections.contains(letter)) {
				sections.add(letter);
			}
		}
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		Object[] sections = getSections();
		if (section < 0 || section >= sections.length) {
			// Out-of-range sections go to the top of the list.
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
		Object[] sections = getSections();
		String letter = getItem(position).getHeader();
		for (int i = 0; i < sections.length; i++) {
			if (sections[i].equals(letter)) {
				return i;
			}
		}
		return 0;
	}
}
