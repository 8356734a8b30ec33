/*
 * Adds Pullable to the full-height list so that PullToRefreshLayout can ask whether the list shows
 * its top or its end.
 */
package com.hx.wwy.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ListView that measures to the full height of all its rows, so it shows every row inside a
 * ScrollView (that measuring is MeasureListViewForScrollView's). As the content of a
 * PullToRefreshLayout it is laid out at the layout's height and scrolls as usual; it can be pulled
 * down at its first row and pulled up at its last.
 */
public class MeasureListView extends MeasureListViewForScrollView implements Pullable {

	public MeasureListView(Context context) {
		super(context);
	}

	public MeasureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasureListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		// An empty list, or one with no rows laid out yet, can be pulled either way.
		if (getCount() == 0 || getChildCount() == 0) {
			return true;
		}
		// At the top only when row 0 is visible and not scrolled partly above the top edge.
		// canPullUp checks the last row's bottom against the height in the same way.
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0 || getChildCount() == 0) {
			return true;
		}
		return getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight();
	}
}
