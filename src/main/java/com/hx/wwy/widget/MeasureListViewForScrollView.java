/*
 * A ListView that lays out all of its rows at full height, for use inside a scrolling parent.
 */
package com.hx.wwy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MeasureListViewForScrollView extends ListView {
	 
	public MeasureListViewForScrollView(Context context) {
		super(context);
	}
	public MeasureListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MeasureListViewForScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with the largest possible height so every item is shown inside a ScrollView
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
