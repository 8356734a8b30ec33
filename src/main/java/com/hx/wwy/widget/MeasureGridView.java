/*
 * Replaces the height spec with an AT_MOST spec of the largest encodable size. GridView then
 * measures every row and reports their total as its height, whatever height limit the parent set.
 */
package com.hx.wwy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that measures to the full height of all its rows, so it shows every cell inside a
 * ScrollView instead of scrolling on its own.
 */
public class MeasureGridView extends GridView {

	public MeasureGridView(Context context) {
		super(context);
	}

	public MeasureGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasureGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size that fits the size bits of a MeasureSpec, so every row is measured.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		// The width spec is passed through unchanged, so columns are still worked out from the
		// parent's width.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
