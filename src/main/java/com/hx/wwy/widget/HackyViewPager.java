/*
 * Wraps both of ViewPager's touch entry points in a catch for IllegalArgumentException. A caught
 * event returns false, so it counts as neither intercepted nor handled.
 */
package com.hx.wwy.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for pages that zoom with two fingers (PhotoView). ViewPager can throw
 * IllegalArgumentException ("pointerIndex out of range") when a pointer goes away during a
 * pinch; such an event is dropped here instead of closing the app.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// Exceptions of other types still propagate.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// The same guard covers events the pager handles itself, such as a drag during a
			// pinch.
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
