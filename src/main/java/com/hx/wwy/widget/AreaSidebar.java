/*
 * Only supplies Sidebar with its labels, A to Z and then "#", 27 in all; everything else is left
 * to Sidebar.
 */
package com.hx.wwy.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The A-Z index bar beside the city list: as Sidebar, with only the letters and "#" that city
 * headers take. The list's adapter gives the headers as a SectionIndexer.
 */
public class AreaSidebar extends Sidebar {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public AreaSidebar(Context context) {
		this(context, null);
	}

	public AreaSidebar(Context context, AttributeSet attrs) {
		// Both constructors end in this call, so every instance uses LETTERS.
		super(context, attrs, LETTERS);
	}
}
