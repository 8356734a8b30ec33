/*
 * Wraps a PopupWindow built from an inflated layout. setResIdAndViewCreatedListener must run
 * before any tap counts, since performClick leaves the drop-down alone while popup is null. Each
 * tap toggles the drop-down, and it opens only while showAble holds. show sizes the drop-down to
 * the button, or with fillWidth to the full screen width moved left to the screen edge.
 * isPublishMaster only adds hiding the soft keyboard before showing.
 */
package com.hx.wwy.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * A button that opens a drop-down below itself. The drop-down is the layout given to
 * setResIdAndViewCreatedListener; it is inflated there and handed at once to the
 * ViewCreatedListener, so the caller can look up its list right after the call. A tap on the
 * button opens or closes the drop-down; dismiss() closes it, e.g. after an item is picked.
 */
public class SpinnerButton extends Button {

	public interface ViewCreatedListener {
		void onViewCreated(View v);
	}

	private PopupWindow popup;
	private boolean fillWidth;
	private boolean showAble = true;
	private boolean isPublishMaster;

	public SpinnerButton(Context context) {
		super(context);
	}

	public SpinnerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpinnerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The drop-down is as wide as the button. */
	public void setResIdAndViewCreatedListener(int resId, ViewCreatedListener listener) {
		setResIdAndViewCreatedListener(resId, listener, false);
	}

	/** With fillWidth the drop-down spans the whole screen width (title bar menus). */
	public void setResIdAndViewCreatedListener(int resId, ViewCreatedListener listener, boolean fillWidth) {
		// The flag is read in show, so it applies to every later opening, not just the first.
		this.fillWidth = fillWidth;
		// Inflated without a parent, so the layout's root gets no layout params from a container.
		View view = LayoutInflater.from(getContext()).inflate(resId, null);
		// The last argument makes the popup focusable, so it takes key input while it is shown.
		popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the drop-down close it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		if (listener != null) {
			listener.onViewCreated(view);
		}
	}

	/** Whether a tap opens the drop-down (it does until told otherwise). */
	public void showAble(boolean showAble) {
		this.showAble = showAble;
	}

	/** On the publish form the soft keyboard is put away before the drop-down opens over it. */
	public void setIsPublishMaster(boolean isPublishMaster) {
		this.isPublishMaster = isPublishMaster;
	}

	public void dismiss() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	@Override
	public boolean performClick() {
		// The ordinary click listener runs first, whatever then happens to the popup.
		boolean handled = super.performClick();
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		} else if (popup != null && showAble) {
			show();
		}
		return handled;
	}

	private void show() {
		if (isPublishMaster) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
		int xoff = 0;
		if (fillWidth) {
			int[] location = new int[2];
			getLocationOnScreen(location);
			// Negating the button's screen x makes the popup start at the screen's left edge. For
			// example, a button at x=120 gives xoff=-120.
			xoff = -location[0];
			popup.setWidth(getResources().getDisplayMetrics().widthPixels);
		} else {
			popup.setWidth(getWidth());
		}
		popup.showAsDropDown(this, xoff, 0);
	}
}
