/*
 * Ties a clear icon's visibility to whether an EditText holds text. afterTextChanged shows or
 * hides the icon on every edit. setEditeTextClearListener sets the starting state and makes a tap
 * on the icon empty the field. Until that setter runs, clearIcon is null and edits change nothing.
 */
package com.hx.wwy.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Watches an input field and drives its clear icon: the icon shows while the field holds text,
 * and a tap on it empties the field. Add it with addTextChangedListener, then hand it the field
 * and icon through setEditeTextClearListener.
 */
public class TextFilter implements TextWatcher {
	private EditText editText;
	private ImageView clearIcon;

	public TextFilter() {
	}

	public TextFilter(EditText editText) {
		this.editText = editText;
	}

	public void setEditeTextClearListener(EditText editText, ImageView clearIcon) {
		this.editText = editText;
		this.clearIcon = clearIcon;
		showIcon(editText.length() > 0);
		clearIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which then hides the icon.
				TextFilter.this.editText.setText("");
			}
		});
	}

	private void showIcon(boolean show) {
		if (clearIcon != null) {
			// INVISIBLE keeps the icon's space, so the layout does not shift as text comes and
			// goes.
			clearIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		showIcon(s.length() > 0);
	}
}
