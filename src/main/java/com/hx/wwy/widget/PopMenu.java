/*
 * Builds a focusable PopupWindow, 150 dp wide, holding a list of students. Each row is a TextView
 * coloured COLOR_CURRENT when its id matches currentId and COLOR_TEXT otherwise. Callers attach
 * the item listener, show the menu under an anchor, and call dismiss themselves, because nothing
 * in this class closes it on a row tap.
 */
package com.hx.wwy.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.bean.StudentResult;

import java.util.List;

/**
 * A small pop-up list under a view: one row per item, showing its studentName; the row whose
 * studentId equals the given id is marked as the current one.
 */
public class PopMenu {
	private static final int COLOR_CURRENT = 0xFF2A8CE6;
	private static final int COLOR_TEXT = 0xFF333333;

	private final PopupWindow popup;
	private final ListView listView;

	public PopMenu(Context context, List<StudentResult> items, final String currentId) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.widget_pop_menu, null);
		listView = (ListView) view.findViewById(R.id.widget_pop_menu_lv);
		// Resource id 0 is passed because getView inflates every row itself.
		listView.setAdapter(new ArrayAdapter<StudentResult>(context, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused as it is. Text and colour are set on every call, so no
				// colour carries over from an earlier item.
				TextView row = (TextView) (convertView != null ? convertView
						: inflater.inflate(R.layout.widget_pop_menu_item, parent, false));
				StudentResult item = getItem(position);
				row.setText(item.getStudentName());
				// A null currentId marks no row.
				boolean current = currentId != null && currentId.equals(item.getStudentId());
				row.setTextColor(current ? COLOR_CURRENT : COLOR_TEXT);
				return row;
			}
		});
		int width = (int) (150 * context.getResources().getDisplayMetrics().density);
		// The final true makes the window focusable, so it receives key events such as Back.
		popup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the menu close it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View anchor) {
		popup.showAsDropDown(anchor);
	}

	public void dismiss() {
		popup.dismiss();
	}
}
