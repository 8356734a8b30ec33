/*
 * Watches touches before the list handles them. A down records the row under the finger. A later
 * move that goes left by more than the touch slop, while staying within the slop vertically,
 * becomes a swipe. The up after a swipe shows a PopupWindow with a delete button over that row.
 * While swiping, events no longer reach the list, and delPosition is set only when the button
 * shows, so the listener gets the row the button was shown over.
 */
package com.hx.wwy.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hx.wwy.R;

/**
 * A list whose row, swiped to the left, shows a delete button over its right end. A tap on the
 * button hands the row's position to the DelButtonClickListener; a touch anywhere else in the
 * list hides the button again.
 */
public class SlideListView extends ListView {

	public interface DelButtonClickListener {
		void clickHappend(int position);
	}

	private DelButtonClickListener delListener;
	/**
	 * Built once in the constructor and reused; it is 80dp wide, and its height is set to each
	 * row's height in showDelete.
	 */
	private final PopupWindow popup;
	private final int touchSlop;
	private float downX;
	private float downY;
	private int downPosition;
	private int delPosition;
	private boolean swiping;

	public SlideListView(Context context) {
		this(context, null);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		Button delButton = new Button(context);
		delButton.setText(R.string.widget_delete);
		delButton.setTextColor(Color.WHITE);
		delButton.setBackgroundResource(R.drawable.widget_delete_bg);
		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				if (delListener != null) {
					delListener.clickHappend(delPosition);
				}
			}
		});
		popup = new PopupWindow(delButton, (int) (80 * getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setDelButtonClickListener(DelButtonClickListener listener) {
		delListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (popup.isShowing()) {
				// This touch only hides the button.
				popup.dismiss();
				return false;
			}
			downX = ev.getX();
			downY = ev.getY();
			// Gives INVALID_POSITION when the down lands outside any row, and that keeps a swipe
			// from starting.
			downPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a leftward move counts. For example, with a slop of 16px, a finger going from
			// x=300 to x=280 while staying within 16px vertically starts a swipe.
			if (!swiping && downPosition != INVALID_POSITION && downX - ev.getX() > touchSlop
					&& Math.abs(ev.getY() - downY) < touchSlop) {
				swiping = true;
				// The row gets a cancel, so it neither stays pressed nor counts as a click.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				swiping = false;
				showDelete();
				return true;
			}
			break;
		}
		// Once swiping, every later event is consumed here and never reaches the list, so the list
		// can neither scroll nor click.
		return swiping || super.dispatchTouchEvent(ev);
	}

	private void showDelete() {
		// Converts the adapter position to a child index; a row that has scrolled off screen has
		// no child, and then no button shows.
		View row = getChildAt(downPosition - getFirstVisiblePosition());
		if (row == null) {
			return;
		}
		delPosition = downPosition;
		popup.setHeight(row.getHeight());
		// Anchors the popup below the row, then moves it up by the row's height and right by the
		// row's width less the popup's width, so the button covers the row's right end.
		popup.showAsDropDown(row, row.getWidth() - popup.getWidth(), -row.getHeight());
	}
}
