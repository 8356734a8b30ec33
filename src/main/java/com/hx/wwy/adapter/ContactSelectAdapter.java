/*
 * Recipient picker: checkStates holds one flag per row, the group row included. The constructor
 * pre-checks members by userId and then derives the group flag. Toggling the group row sets every
 * flag, while toggling a member refreshes the group flag through updateGroupState. getCheckValue
 * and getSelectedId turn the flags into what the caller sends: the group ID when the whole group
 * is checked, otherwise the userIds of the checked members.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.bean.ContactList;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择接收人的列表：第一行是整个班组（群组），其后是成员。勾选群组一行即选中全部成员，
 * 成员全部选中时群组一行也随之选中。勾选状态与列表一一对应，群组一行也在其中。
 */
public class ContactSelectAdapter extends ArrayAdapter<ContactList> {

	private final int resource;

	private final LayoutInflater inflater;

	/**
	 * Index i holds the state of item i. The list is built once in the constructor, so the item
	 * count must stay fixed afterwards.
	 */
	private final List<Boolean> checkStates = new ArrayList<Boolean>();

	/**
	 * False by default, so rows show no checkbox and ignore taps.
	 */
	private boolean selectable;

	public ContactSelectAdapter(Context context, int resource, List<ContactList> objects) {
		this(context, resource, objects, null);
	}

	/**
	 * @param selected 之前选中的成员，按userId勾选；为null时不勾选
	 */
	public ContactSelectAdapter(Context context, int resource, List<ContactList> objects,
			ArrayList<ContactList> selected) {
		super(context, resource, objects);
		this.resource = resource;
		inflater = LayoutInflater.from(context);
		for (int i = 0; i < getCount(); i++) {
			checkStates.add(false);
			if (selected != null && !getItem(i).getIsGroup()) {
				for (ContactList contact : selected) {
					// Matched by userId rather than by object, so selections made on an earlier
					// screen carry over.
					if (!contact.getIsGroup() && getItem(i).getUserId().equals(contact.getUserId())) {
						checkStates.set(i, true);
						break;
					}
				}
			}
		}
		updateGroupState();
	}

	/**
	 * 之前选的是整个班级：全部勾选
	 */
	public void setSelectedClassName(String selectedClassName) {
		// Checks every row, the group row included, so getCheckValue then returns "1".
		for (int i = 0; i < checkStates.size(); i++) {
			checkStates.set(i, true);
		}
		notifyDataSetChanged();
	}

	/**
	 * 可选时每行显示勾选框，点一行切换它的勾选
	 */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
		notifyDataSetChanged();
	}

	public List<Boolean> getCheckStates() {
		return checkStates;
	}

	/**
	 * @return "1"：选了整个班组；"0"：只选了部分成员或没有选
	 */
	public String getCheckValue() {
		return isGroupChecked() ? "1" : "0";
	}

	/**
	 * @return 选了整个班组时为群组ID，否则为选中成员的userId，以逗号分隔
	 */
	public String getSelectedId() {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < getCount(); i++) {
			ContactList item = getItem(i);
			if (item.getIsGroup()) {
				// A checked group row wins outright, and its ID is returned even if members were
				// appended before it. If members u1 and u3 are checked and the group is not, the
				// result is "u1,u3".
				if (checkStates.get(i)) {
					return item.getGroupId();
				}
			} else if (checkStates.get(i)) {
				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append(item.getUserId());
			}
		}
		return ids.toString();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		ContactList item = getItem(position);
		TextView header = (TextView) convertView.findViewById(R.id.choose_contact_header_tv);
		TextView name = (TextView) convertView.findViewById(R.id.choose_contact_name_tv);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.choose_contact_cb);
		String letter = item.getHeader();
		if (position == 0 || letter != null && !letter.equals(getItem(position - 1).getHeader())) {
			header.setVisibility(View.VISIBLE);
			header.setText(letter);
		} else {
			header.setVisibility(View.GONE);
		}
		name.setText(item.getIsGroup() ? item.getGroupName() : item.getUserName());
		check.setVisibility(selectable ? View.VISIBLE : View.GONE);
		check.setChecked(checkStates.get(position));
		// When rows are not selectable the listener is cleared, so recycled rows cannot toggle.
		convertView.setOnClickListener(selectable ? new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle(position);
			}
		} : null);
		return convertView;
	}

	private void toggle(int position) {
		boolean checked = !checkStates.get(position);
		if (getItem(position).getIsGroup()) {
			for (int i = 0; i < checkStates.size(); i++) {
				// The group row sets every flag, its own included, to its new state.
				checkStates.set(i, checked);
			}
		} else {
			checkStates.set(position, checked);
			updateGroupState();
		}
		notifyDataSetChanged();
	}

	/**
	 * 群组一行随成员：成员全部选中（且至少有一个成员）时选中
	 */
	private void updateGroupState() {
		int members = 0;
		boolean all = true;
		for (int i = 0; i < getCount(); i++) {
			if (!getItem(i).getIsGroup()) {
				members++;
				all &= checkStates.get(i);
			}
		}
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getIsGroup()) {
				// With no members the group stays unchecked. With 3 members all checked it becomes
				// true, and with 2 of 3 checked it becomes false.
				checkStates.set(i, members > 0 && all);
			}
		}
	}

	/**
	 * Reads only the first group row; a list without a group row counts as unchecked.
	 */
	private boolean isGroupChecked() {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getIsGroup()) {
				return checkStates.get(i);
			}
		}
		return false;
	}
}
